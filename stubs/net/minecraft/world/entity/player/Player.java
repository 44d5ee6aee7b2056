// Minecraft 1.21.1 stand-in.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    /** Stand-in for the player's screen: the last message shown to the player. */
    public Component lastMessage;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        // The yaw argument is ignored here, unlike Minecraft, which turns the new player to it.
        setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }

    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        this.lastMessage = message;
    }
}
