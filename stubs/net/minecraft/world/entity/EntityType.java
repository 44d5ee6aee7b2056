// Minecraft 1.21.1 stand-in.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * Zombie and cow create plain LivingEntity instances here, not Minecraft's Zombie and Cow
     * classes with their AI.
     */
    public static final EntityType<LivingEntity> ZOMBIE = register("zombie", Builder.of(LivingEntity::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<LivingEntity> COW = register("cow", Builder.of(LivingEntity::new, MobCategory.CREATURE).sized(0.9f, 1.4f));
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6f, 1.8f));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private float width = 0.6f;
    private float height = 1.8f;

    private EntityType(EntityFactory<T> factory, MobCategory category) {
        this.factory = factory;
        this.category = category;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), builder.build(id));
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityType<T> type;

        private Builder(EntityType<T> type) {
            this.type = type;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(new EntityType<>(factory, category));
        }

        public Builder<T> sized(float width, float height) {
            type.width = width;
            type.height = height;
            return this;
        }

        /**
         * The id is ignored here; Minecraft uses it to look up the data-fixer type.
         */
        public EntityType<T> build(String id) {
            return type;
        }
    }
}
