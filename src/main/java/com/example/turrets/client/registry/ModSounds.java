/*
 * Registers the grenade and laser firing sounds as sound events with the ids turrets:grenade_fire
 * and turrets:laser_fire, which the mod's sounds.json must map to audio.
 */
package com.example.turrets.client.registry;

import com.example.turrets.Main;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, Main.MODID);

    public static final DeferredHolder<SoundEvent, SoundEvent> GRENADE_FIRE = register("grenade_fire");
    public static final DeferredHolder<SoundEvent, SoundEvent> LASER_FIRE = register("laser_fire");

    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // Variable range makes the audible distance scale with the volume the sound is played at,
        // instead of being fixed.
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(Main.MODID, name)));
    }
}
