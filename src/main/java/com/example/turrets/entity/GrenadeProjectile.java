/*
 * Grenade projectile whose damage and radius are set after construction. On impact, on the server
 * only, it collects the living entities within a sphere of explosionRadius around the hit point,
 * hurts each one with an explosion source credited to its owner, makes the explosion there and
 * removes itself.
 */
package com.example.turrets.entity;

import com.example.turrets.client.registry.ModEntities;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The grenade turret's grenade: arcs under gravity and, on impact, hurts the living entities within its
 * explosion radius, then explodes without breaking blocks.
 */
public class GrenadeProjectile extends ThrowableProjectile {
    /**
     * Both stay zero until set. With a radius of 0, only an entity at distance 0 from the impact
     * point passes the distance check.
     */
    private float damage = 0.0f;
    private float explosionRadius = 0.0f;

    public GrenadeProjectile(EntityType<? extends GrenadeProjectile> type, Level level) {
        super(type, level);
    }

    public GrenadeProjectile(Level level, double x, double y, double z) {
        super(ModEntities.GRENADE.get(), x, y, z, level);
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setExplosionRadius(float explosionRadius) {
        this.explosionRadius = explosionRadius;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // The client copy runs only super.onHit; all damage, the explosion and the discard happen
        // on the server.
        if (level().isClientSide) {
            return;
        }
        Vec3 center = result.getLocation();
        // A box reaching r blocks each way from the hit point gathers candidates, and the
        // squared-distance check keeps only those inside the sphere. With r 3, an entity 3 blocks
        // away along x and 1 along z is in the box, but its 10 exceeds 9, so it is left out.
        AABB area = new AABB(center.x, center.y, center.z, center.x, center.y, center.z).inflate(explosionRadius);
        for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, area)) {
            if (entity.distanceToSqr(center) <= explosionRadius * explosionRadius) {
                entity.hurt(damageSources().explosion(this, getOwner()), damage);
            }
        }
        // The explosion comes after the hurts above, at the same point and radius, with
        // interaction NONE.
        level().explode(this, center.x, center.y, center.z, explosionRadius, Level.ExplosionInteraction.NONE);
        discard();
    }
}
