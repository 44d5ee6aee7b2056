// Minecraft 1.21.1 stand-in.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registryAccess) {
        this.damageTypes = registryAccess.registryOrThrow(Registries.DAMAGE_TYPE);
    }

    private DamageSource source(String type, Entity directEntity, Entity causingEntity) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(type));
        return new DamageSource(damageTypes.getHolderOrThrow(key), directEntity, causingEntity);
    }

    public DamageSource magic() {
        return source("magic", null, null);
    }

    public DamageSource thrown(Entity projectile, Entity thrower) {
        return source("thrown", projectile, thrower);
    }

    /**
     * Always the explosion type here; Minecraft uses player_explosion when both source and
     * attacker are given.
     */
    public DamageSource explosion(Entity source, Entity attacker) {
        return source("explosion", source, attacker);
    }
}
