/*
 * Registers the four TurretBlock blocks and a plain BlockItem for each, all in the mod's
 * namespace. Each block gets a lazy supplier of its block entity type from ModBlockEntities and
 * the static tick method of that block entity class; the searchlight's ticker is serverTick, the
 * turrets' is tick.
 */
package com.example.turrets.client.registry;

import com.example.turrets.Main;
import com.example.turrets.block.TurretBlock;
import com.example.turrets.blockentity.GrenadeTurretBlockEntity;
import com.example.turrets.blockentity.LaserTurretBlockEntity;
import com.example.turrets.blockentity.MachineGunTurretBlockEntity;
import com.example.turrets.blockentity.UVSearchlightBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BlockBehaviour;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    /**
     * Both registers are handed to the mod bus in Main, BLOCKS first.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, Main.MODID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, Main.MODID);

    /**
     * The lambda reads ModBlockEntities' field only when called, so initializing this class does
     * not initialize ModBlockEntities, whose own fields read this class's block holders;
     * GrenadeTurretBlockEntity::tick must match BlockEntityTicker's (level, pos, state, entity)
     * shape.
     */
    public static final DeferredHolder<Block, TurretBlock<GrenadeTurretBlockEntity>> GRENADE_TURRET =
            register("grenade_turret", () -> ModBlockEntities.GRENADE_TURRET.get(), GrenadeTurretBlockEntity::tick);
    public static final DeferredHolder<Block, TurretBlock<LaserTurretBlockEntity>> LASER_TURRET =
            register("laser_turret", () -> ModBlockEntities.LASER_TURRET.get(), LaserTurretBlockEntity::tick);
    public static final DeferredHolder<Block, TurretBlock<MachineGunTurretBlockEntity>> MACHINE_GUN_TURRET =
            register("machine_gun_turret", () -> ModBlockEntities.MACHINE_GUN_TURRET.get(), MachineGunTurretBlockEntity::tick);
    public static final DeferredHolder<Block, TurretBlock<UVSearchlightBlockEntity>> UV_SEARCHLIGHT =
            register("uv_searchlight", () -> ModBlockEntities.UV_SEARCHLIGHT.get(), UVSearchlightBlockEntity::serverTick);

    // Each block is registered with its block item
    private static <E extends BlockEntity> DeferredHolder<Block, TurretBlock<E>> register(String name, Supplier<BlockEntityType<E>> type, BlockEntityTicker<E> ticker) {
        // Properties.of() is left with default settings, none of them customised here.
        DeferredHolder<Block, TurretBlock<E>> block = BLOCKS.register(name, () -> new TurretBlock<>(BlockBehaviour.Properties.of(), type, ticker));
        // The item holder is not kept; block.get() inside the item's supplier runs when items
        // register, after blocks, so the block is bound by then.
        ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }
}
