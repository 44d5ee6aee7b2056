/*
 * Mod entry point: the constructor hands each deferred register to the mod event bus, so blocks,
 * block items, block entity types, entity types and sound events are created when that bus fires
 * registration. It also adds a listener that registers the turret rotation payload;
 * ModBlocks.ITEMS is filled by the same calls that fill ModBlocks.BLOCKS.
 */
package com.example.turrets;

import com.example.turrets.client.registry.ModBlockEntities;
import com.example.turrets.client.registry.ModBlocks;
import com.example.turrets.client.registry.ModEntities;
import com.example.turrets.client.registry.ModSounds;
import com.example.turrets.network.TurretRotationPacket;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod(Main.MODID)
public class Main {
    /**
     * Namespace of every id the mod registers, from blocks and sounds to the payload type and the
     * laser damage type.
     */
    public static final String MODID = "turrets";

    // Whether the Spore mod is loaded: the UV searchlight cleans only then
    public static final boolean SPORE_MOD_LOADED = ModList.get().isLoaded("spore");

    public Main(IEventBus modEventBus) {
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlocks.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, Main::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar version "1" is the payload protocol version, and playToClient means
        // TurretRotationPacket.handle runs on the receiving client.
        event.registrar("1").playToClient(TurretRotationPacket.TYPE, TurretRotationPacket.STREAM_CODEC, TurretRotationPacket::handle);
    }
}
