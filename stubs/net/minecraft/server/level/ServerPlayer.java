// Minecraft 1.21.1 stand-in.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    /** Stand-in for the player's network connection: the client-side player its packets reach, or null. */
    public Player connection;

    public ServerPlayer(Level level, GameProfile gameProfile) {
        super(level, BlockPos.ZERO, 0.0f, gameProfile);
    }
}
