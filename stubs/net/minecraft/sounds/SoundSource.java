// Minecraft 1.21.1 stand-in.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS
}
