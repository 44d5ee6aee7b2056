// Minecraft 1.21.1 stand-in.
package net.minecraft.core;

import java.util.stream.IntStream;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public record BlockPos(int x, int y, int z) {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public static BlockPos containing(Vec3 pos) {
        return new BlockPos(Mth.floor(pos.x), Mth.floor(pos.y), Mth.floor(pos.z));
    }

    /**
     * Each position here is a new BlockPos, unlike Minecraft, which reuses one mutable position
     * that callers must copy.
     */
    public static Iterable<BlockPos> betweenClosed(int x1, int y1, int z1, int x2, int y2, int z2) {
        return () -> IntStream.rangeClosed(x1, x2).boxed()
                .flatMap(x -> IntStream.rangeClosed(y1, y2).boxed()
                        .flatMap(y -> IntStream.rangeClosed(z1, z2).mapToObj(z -> new BlockPos(x, y, z))))
                .iterator();
    }

    public BlockPos offset(int x, int y, int z) {
        return new BlockPos(this.x + x, this.y + y, this.z + z);
    }
}
