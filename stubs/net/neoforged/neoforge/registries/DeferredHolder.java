// NeoForge 21.1 stand-in.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, valueName));
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Throws IllegalStateException where NeoForge throws NullPointerException, and looks the
        // value up on each call instead of caching it.
        return (T) BuiltInRegistries.REGISTRY.get(key.registry()).getOptional(key.location())
                .orElseThrow(() -> new IllegalStateException("Trying to access unbound value: " + key));
    }

    public ResourceLocation getId() {
        return key.location();
    }
}
