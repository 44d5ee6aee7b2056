// Minecraft 1.21.1 stand-in: each tick, the first living entity (not its owner) or non-air block on
// its path goes to onHit; then it moves, slows by drag and falls by gravity.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    private static final double STEP = 0.1;

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public void tick() {
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        HitResult hit = findHit(from, motion);
        if (hit != null) {
            onHit(hit);
        }
        setPos(from.x + motion.x, from.y + motion.y, from.z + motion.z);
        // Drag is always 0.99 here, while Minecraft uses 0.8 in water.
        setDeltaMovement(motion.scale(0.99).add(0.0, -getDefaultGravity(), 0.0));
    }

    private HitResult findHit(Vec3 from, Vec3 motion) {
        Vec3 to = from.add(motion);
        var nearby = level().getEntities(this, new AABB(from.x, from.y, from.z, to.x, to.y, to.z).inflate(1.0));
        int steps = Math.max(1, (int) Math.ceil(motion.length() / STEP));
        for (int i = 1; i <= steps; i++) {
            Vec3 point = from.add(motion.scale((double) i / steps));
            for (Entity entity : nearby) {
                // Only living entities count here and never the owner; Minecraft also hits other
                // entities, and the owner once the projectile has left it.
                if (entity instanceof LivingEntity && entity.isAlive() && entity != getOwner()
                        && entity.getBoundingBox().inflate(0.3).contains(point)) {
                    return new EntityHitResult(entity);
                }
            }
            BlockPos pos = BlockPos.containing(point);
            if (!level().getBlockState(pos).isAir()) {
                return new BlockHitResult(point, pos);
            }
        }
        return null;
    }
}
