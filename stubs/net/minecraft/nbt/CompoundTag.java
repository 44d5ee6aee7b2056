// Minecraft 1.21.1 stand-in: a missing value reads as its type's empty value.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> tags = new HashMap<>();

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void put(String key, Tag value) {
        tags.put(key, value);
    }

    public void putFloat(String key, float value) {
        tags.put(key, value);
    }

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, value);
    }

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public void putUUID(String key, UUID value) {
        tags.put(key, value);
    }

    public float getFloat(String key) {
        return tags.get(key) instanceof Float value ? value : 0.0f;
    }

    public int getInt(String key) {
        return tags.get(key) instanceof Integer value ? value : 0;
    }

    public boolean getBoolean(String key) {
        return tags.get(key) instanceof Boolean value && value;
    }

    public String getString(String key) {
        return tags.get(key) instanceof String value ? value : "";
    }

    /**
     * A missing key gives null here, whereas Minecraft's getUUID throws.
     */
    public UUID getUUID(String key) {
        return (UUID) tags.get(key);
    }

    /**
     * elementType is ignored here; Minecraft gives an empty list when the element types differ.
     */
    public ListTag getList(String key, int elementType) {
        return tags.get(key) instanceof ListTag value ? value : new ListTag();
    }
}
