/*
 * Checks that, with Spore left out of the mod list, the searchlight leaves a Spore block and a
 * Spore entity as they were over 1200 ticks.
 */
package com.example.turrets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.example.turrets.example.Example;
import com.example.turrets.example.Example.World;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;

/** A game without the Spore mod (its own JVM, as Surefire runs each test class). */
class NoSporeTest {
    @Test
    void searchlightDoesNothingWithoutSpore() {
        // load(false) only takes effect if no load has run earlier in this JVM. After a load with
        // Spore, the assertion below would fail.
        Example.load(false);
        assertFalse(Main.SPORE_MOD_LOADED);
        World world = World.create();
        world.place("uv_searchlight", BlockPos.ZERO, world.join("Alice", 9, 9));
        // The infested stone sits two blocks east of the searchlight, at its height.
        world.level().setBlock(new BlockPos(2, 0, 0), Example.INFESTED_STONE.get().defaultBlockState(), Block.UPDATE_ALL);
        LivingEntity infector = world.spawn(Example.INFECTOR.get(), 3.5, 3.5);
        // 1200 ticks is twenty times the 60 after which the test with Spore sees the infector
        // killed.
        world.tick(60 * 20);
        assertSame(Example.INFESTED_STONE.get(), world.level().getBlockState(new BlockPos(2, 0, 0)).getBlock());
        assertEquals(20.0f, infector.getHealth());
    }
}
