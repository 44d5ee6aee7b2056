/*
 * Contract for a turret's ownership, a whitelist and three target-class switches, plus NBT hooks
 * for saving, loading and applying settings that arrive in a packet. Whitelist entries are player
 * names, not UUIDs like the owner. TurretBlock calls setOwner through this interface when a player
 * places the block.
 */
package com.example.turrets.blockentity;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * A turret's configuration: its owner, the players it spares and what it targets.
 */
public interface TurretConfig {
    UUID getOwner();

    void setOwner(UUID owner);

    List<String> getPlayerWhitelist();

    boolean isPlayerInWhitelist(String playerName);

    void addPlayerToWhitelist(String playerName);

    void removePlayerFromWhitelist(String playerName);

    boolean isTargetHostile();

    void setTargetHostile(boolean target);

    boolean isTargetNeutral();

    void setTargetNeutral(boolean target);

    boolean isTargetPlayers();

    void setTargetPlayers(boolean target);

    void saveConfigToNBT(CompoundTag tag);

    void loadConfigFromNBT(CompoundTag tag);

    CompoundTag getConfigAsNBT();

    void loadConfigFromPacket(CompoundTag configData);
}
