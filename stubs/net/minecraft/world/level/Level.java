// Minecraft 1.21.1 stand-in: a server or client world of block states, block entities and entities; unknown
// positions are air; a tick runs each block entity's ticker and each entity. Sounds and explosions do nothing.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class Level {
    public final boolean isClientSide;
    private final MinecraftServer server;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final DamageSources damageSources = new DamageSources(registryAccess);
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    /** A server level when given its server; a client level (isClientSide) when server is null. */
    public Level(MinecraftServer server) {
        this.server = server;
        this.isClientSide = server == null;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * The flags are ignored here, unlike Minecraft, which uses them to choose neighbour updates
     * and client sync.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (getBlockState(pos) == state) {
            return false;
        }
        blockEntities.remove(pos);
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            blockEntity.setLevel(this);
            blockEntities.put(pos, blockEntity);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always sets air and ignores isMoving, unlike Minecraft, which puts the position's fluid
        // block there.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        // Drops nothing, unlike Minecraft, which drops the block's items when dropBlock is true.
        return removeBlock(pos, false);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return entities.stream()
                .filter(entity -> type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area))
                .map(type::cast).toList();
    }

    public List<Entity> getEntities(Entity except, AABB area) {
        return getEntitiesOfClass(Entity.class, area).stream().filter(entity -> entity != except).toList();
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (blockEntities.get(blockEntity.getBlockPos()) == blockEntity) {
                tickBlockEntity(blockEntity);
            }
        }
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = blockEntity.getBlockState();
        BlockEntityTicker<T> ticker = ((EntityBlock) state.getBlock()).getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }

    public enum ExplosionInteraction {
        NONE
    }
}
