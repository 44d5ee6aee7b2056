/*
 * Builds laser DamageSources from the turrets:laser key, looking the type up in the level's
 * registry access on every call; getHolderOrThrow throws if no such type is loaded.
 */
package com.example.turrets.util;

import com.example.turrets.Main;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * The mod's damage sources; their types are data-driven (data/turrets/damage_type).
 */
public class ModDamageSources {
    public static final ResourceKey<DamageType> LASER = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath(Main.MODID, "laser"));

    public static DamageSource laser(Level level, Entity direct, Entity attacker) {
        // direct is the entity that delivers the hit and attacker the one credited with it, in
        // DamageSource's (direct, causing) order.
        return new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(LASER), direct, attacker);
    }
}
