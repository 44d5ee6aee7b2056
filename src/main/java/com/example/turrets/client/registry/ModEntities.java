/*
 * Registers the grenade and bullet projectile entity types in the MISC category with small square
 * hitboxes, 0.25 blocks wide and tall for the grenade and 0.1 for the bullet.
 */
package com.example.turrets.client.registry;

import com.example.turrets.Main;
import com.example.turrets.entity.BulletProjectile;
import com.example.turrets.entity.GrenadeProjectile;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, Main.MODID);

    /**
     * Both factories are projectile constructors taking (EntityType, Level), the shape
     * EntityType.Builder.of expects, and each build call repeats its registry name.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GrenadeProjectile>> GRENADE = ENTITY_TYPES.register("grenade",
            () -> EntityType.Builder.<GrenadeProjectile>of(GrenadeProjectile::new, MobCategory.MISC).sized(0.25f, 0.25f).build("grenade"));
    public static final DeferredHolder<EntityType<?>, EntityType<BulletProjectile>> BULLET = ENTITY_TYPES.register("bullet",
            () -> EntityType.Builder.<BulletProjectile>of(BulletProjectile::new, MobCategory.MISC).sized(0.1f, 0.1f).build("bullet"));
}
