// Minecraft 1.21.1 stand-in: the stand-in syncs no entity data, so the builder each entity fills holds nothing.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder {
    }
}
