// Minecraft 1.21.1 stand-in.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20.0f;
    private DamageSource lastDamageSource;
    private final Set<Holder<MobEffect>> effects = new HashSet<>();

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public float getHealth() {
        return health;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0f;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive()) {
            return false;
        }
        // Takes the full amount here; Minecraft also applies armor, absorption and hurt cooldown.
        health = Math.max(0.0f, health - amount);
        lastDamageSource = source;
        return true;
    }

    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    public boolean addEffect(MobEffectInstance effect) {
        return effects.add(effect.getEffect());
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.contains(effect);
    }
}
