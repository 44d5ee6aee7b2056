// Minecraft 1.21.1 stand-in: the stand-in world holds no fluids.
package net.minecraft.world.level.material;

public class FluidState {
    public boolean isEmpty() {
        return true;
    }
}
