/*
 * Registers one block entity type per turret and one for the searchlight, each under the same name
 * as its block in ModBlocks and valid only on that block. ModBlocks hands these holders back to
 * each TurretBlock as its type supplier, so the two classes refer to each other. Main must
 * register BLOCK_ENTITY_TYPES on the mod bus for the holders to be bound.
 */
package com.example.turrets.client.registry;

import com.example.turrets.Main;
import com.example.turrets.blockentity.GrenadeTurretBlockEntity;
import com.example.turrets.blockentity.LaserTurretBlockEntity;
import com.example.turrets.blockentity.MachineGunTurretBlockEntity;
import com.example.turrets.blockentity.UVSearchlightBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, Main.MODID);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GrenadeTurretBlockEntity>> GRENADE_TURRET =
            register("grenade_turret", GrenadeTurretBlockEntity::new, ModBlocks.GRENADE_TURRET);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LaserTurretBlockEntity>> LASER_TURRET =
            register("laser_turret", LaserTurretBlockEntity::new, ModBlocks.LASER_TURRET);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MachineGunTurretBlockEntity>> MACHINE_GUN_TURRET =
            register("machine_gun_turret", MachineGunTurretBlockEntity::new, ModBlocks.MACHINE_GUN_TURRET);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<UVSearchlightBlockEntity>> UV_SEARCHLIGHT =
            register("uv_searchlight", UVSearchlightBlockEntity::new, ModBlocks.UV_SEARCHLIGHT);

    /**
     * Takes the block as a supplier because ModBlocks' holders are bound only once block
     * registration has run.
     */
    private static <T extends BlockEntity> DeferredHolder<BlockEntityType<?>, BlockEntityType<T>> register(String name, BlockEntityType.BlockEntitySupplier<T> factory, Supplier<? extends Block> block) {
        // The builder runs only when this register fires, after blocks are registered, so
        // block.get() finds a bound block; build(null) passes no data-fixer type.
        return BLOCK_ENTITY_TYPES.register(name, () -> BlockEntityType.Builder.<T>of(factory, block.get()).build(null));
    }
}
