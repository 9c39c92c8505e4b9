/*
 * Registers four sound events (capture, alert, stun, alpha_spawn) in the apeescape namespace
 * through a deferred register that register hooks into the mod event bus. Each event's identifier
 * uses the same path as its registry name.
 */
package com.callevan.apeescape.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "apeescape");

    /**
     * Variable range events scale how far the sound carries with its playback volume instead of
     * using a fixed range.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> CAPTURE = SOUND_EVENTS.register(
            "capture",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("apeescape", "capture")));

    public static final DeferredHolder<SoundEvent, SoundEvent> ALERT = SOUND_EVENTS.register(
            "alert",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("apeescape", "alert")));

    public static final DeferredHolder<SoundEvent, SoundEvent> STUN = SOUND_EVENTS.register(
            "stun",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("apeescape", "stun")));

    public static final DeferredHolder<SoundEvent, SoundEvent> ALPHA_SPAWN = SOUND_EVENTS.register(
            "alpha_spawn",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("apeescape", "alpha_spawn")));

    /**
     * Must run while the mod is being constructed, before the registry events fire, or none of
     * these holders will ever resolve.
     */
    public static void register(IEventBus modEventBus) {
        SOUND_EVENTS.register(modEventBus);
    }
}
