/*
 * A thrown projectile carrying a damage value that is set after construction. An entity hit deals
 * that damage as a thrown source credited to its owner. Any hit, entity or block, then removes the
 * bullet on the server side.
 */
package com.example.turrets.entity;

import com.example.turrets.client.registry.ModEntities;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The machine gun turret's bullet: hurts what it hits, credited to its owner, and is gone on any hit.
 */
public class BulletProjectile extends ThrowableProjectile {
    /**
     * This stays zero until setDamage is called, so an unset bullet still hits but deals no
     * damage.
     */
    private float damage = 0.0f;

    public BulletProjectile(EntityType<? extends BulletProjectile> type, Level level) {
        super(type, level);
    }

    public BulletProjectile(Level level, double x, double y, double z) {
        super(ModEntities.BULLET.get(), x, y, z, level);
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        result.getEntity().hurt(damageSources().thrown(this, getOwner()), damage);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // super.onHit dispatches to onHitEntity, so the damage is dealt before the discard.
        if (!level().isClientSide) {
            discard();
        }
    }
}
