package com.example.turrets.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;

/**
 * Targeting rules shared by the turrets.
 */
public class TargetingUtil {
    // Hostile: the entity type's category is MONSTER
    public static boolean isHostile(LivingEntity entity) {
        return entity.getType().getCategory() == MobCategory.MONSTER;
    }
}
