// Minecraft 1.21.1 stand-in: the built-in registries, and damage types read from
// data/<namespace>/damage_type/<path>.json as the game reads a data pack (the game's own are built in).
package net.minecraft.core;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class RegistryAccess implements HolderLookup.Provider {
    private final Registry<DamageType> damageTypes = new Registry<>(Registries.DAMAGE_TYPE, null) {
        @Override
        public DamageType get(ResourceLocation id) {
            // Types are read on first lookup and then cached; the game loads all damage types with
            // the data packs at world load.
            DamageType type = super.get(id);
            if (type == null) {
                type = read(id);
                if (type != null) {
                    Registry.register(this, id, type);
                }
            }
            return type;
        }
    };

    private static DamageType read(ResourceLocation id) {
        String file = "/data/" + id.getNamespace() + "/damage_type/" + id.getPath() + ".json";
        try (InputStream in = RegistryAccess.class.getResourceAsStream(file)) {
            if (in == null) {
                return id.getNamespace().equals("minecraft") ? new DamageType(id.getPath()) : null;
            }
            // Only message_id is read here, and other fields in the file are ignored.
            return new DamageType(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().get("message_id").getAsString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return (Registry<E>) (key.equals(Registries.DAMAGE_TYPE) ? damageTypes : BuiltInRegistries.REGISTRY.get(key.location()));
    }
}
