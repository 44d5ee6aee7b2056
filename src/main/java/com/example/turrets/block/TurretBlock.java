/*
 * One generic block class serves every turret and the searchlight, each instance getting from
 * ModBlocks a supplier of its block entity type and a static ticker method. The type is resolved
 * lazily, so the block can exist before its block entity type is built. Placement and right-click
 * pick out the three concrete turret block entities by instanceof, and any other block entity is
 * left alone by the attack-mode code.
 */
package com.example.turrets.block;

import com.example.turrets.blockentity.GrenadeTurretBlockEntity;
import com.example.turrets.blockentity.LaserTurretBlockEntity;
import com.example.turrets.blockentity.MachineGunTurretBlockEntity;
import com.example.turrets.blockentity.TurretConfig;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The block of each turret and of the UV searchlight: makes its block entity from the registered type,
 * ticks it, records who placed it and cycles a turret's attack mode on right-click.
 */
public class TurretBlock<E extends BlockEntity> extends Block implements EntityBlock {
    /**
     * The block entity type is built from this block in ModBlockEntities, so the block holds only
     * a supplier; it is resolved when a block entity is created or a ticker is requested.
     */
    private final Supplier<BlockEntityType<E>> type;
    private final BlockEntityTicker<E> ticker;

    public TurretBlock(Properties properties, Supplier<BlockEntityType<E>> type, BlockEntityTicker<E> ticker) {
        super(properties);
        this.type = type;
        this.ticker = ticker;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Only this block's own type gets the ticker, and any other type gets null, meaning no
        // ticking; the unchecked cast holds because T equals E whenever the two types match.
        return blockEntityType == type.get() ? (BlockEntityTicker<T>) ticker : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only players become owners; any other placer leaves the block entity untouched.
        if (!(placer instanceof Player player)) {
            return;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        String name = player.getName().getString();
        // The UUID is set through the shared TurretConfig interface, but the display name is set
        // per class below, since setOwnerName is not part of TurretConfig.
        if (blockEntity instanceof TurretConfig turret) {
            turret.setOwner(player.getUUID());
        }
        if (blockEntity instanceof GrenadeTurretBlockEntity turret) {
            turret.setOwnerName(name);
        } else if (blockEntity instanceof LaserTurretBlockEntity turret) {
            turret.setOwnerName(name);
        } else if (blockEntity instanceof MachineGunTurretBlockEntity turret) {
            turret.setOwnerName(name);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The mode changes on the server only; the client just answers SUCCESS so the hand swings
        // without cycling the mode a second time.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        int mode;
        if (blockEntity instanceof GrenadeTurretBlockEntity turret) {
            turret.cycleAttackMode();
            mode = turret.getAttackMode();
        } else if (blockEntity instanceof LaserTurretBlockEntity turret) {
            turret.cycleAttackMode();
            mode = turret.getAttackMode();
        } else if (blockEntity instanceof MachineGunTurretBlockEntity turret) {
            turret.cycleAttackMode();
            mode = turret.getAttackMode();
        } else {
            // A block entity that is none of the three turrets, such as the UV searchlight's,
            // makes the click fall through.
            return InteractionResult.PASS;
        }
        // The true flag shows the text in the action bar above the hotbar instead of chat; the
        // mode is the raw number getAttackMode returns after cycling.
        player.displayClientMessage(Component.literal("Attack mode: " + mode), true);
        return InteractionResult.SUCCESS;
    }
}
