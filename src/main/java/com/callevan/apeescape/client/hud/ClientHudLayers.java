/*
 * Registers the mod's HUD overlays as NeoForge GUI layers, on the client only. Each layer pairs an
 * Identifier in the "apeescape" namespace with a static render method from a sibling HUD class.
 * Most layers are stacked above everything registered before them. The combo layer is anchored
 * directly above the vanilla selected-item-name layer, and the mission-completed layer directly
 * above the timer-mission layer.
 */
package com.callevan.apeescape.client.hud;

import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(value = Dist.CLIENT, modid = "apeescape")
public final class ClientHudLayers {
    /**
     * Each name is distinct, and TIMER_MISSION_LAYER is also used as an anchor when another layer
     * is registered.
     */
    private static final Identifier SLINGBACK_AMMO_LAYER = Identifier.fromNamespaceAndPath("apeescape", "slingback_ammo");
    private static final Identifier MONKEY_CAPTURE_LAYER = Identifier.fromNamespaceAndPath("apeescape", "monkey_capture");
    private static final Identifier PIPOTCHI_HOLD_LAYER = Identifier.fromNamespaceAndPath("apeescape", "pipotchi_hold");
    private static final Identifier COMBO_LAYER = Identifier.fromNamespaceAndPath("apeescape", "combo");
    private static final Identifier TIMER_MISSION_LAYER = Identifier.fromNamespaceAndPath("apeescape", "timer_mission");
    private static final Identifier MISSION_COMPLETED_LAYER = Identifier.fromNamespaceAndPath("apeescape", "mission_completed");
    private static final Identifier PIPOTCHI_GUIDE_LAYER = Identifier.fromNamespaceAndPath("apeescape", "pipotchi_guide");
    private static final Identifier MONKEY_RADAR_LAYER = Identifier.fromNamespaceAndPath("apeescape", "monkey_radar");
    private static final Identifier MISSION_TRACKER_LAYER = Identifier.fromNamespaceAndPath("apeescape", "mission_tracker");

    @SubscribeEvent
    public static void registerLayers(RegisterGuiLayersEvent event) {
        // registerAboveAll puts a layer on top of every layer registered so far, so the order of
        // these calls is the draw order: later layers paint over earlier ones.
        event.registerAboveAll(SLINGBACK_AMMO_LAYER, SlingbackHudLayer::render);
        event.registerAboveAll(MONKEY_CAPTURE_LAYER, MonkeyCaptureOverlay::render);
        event.registerAboveAll(MONKEY_RADAR_LAYER, MonkeyRadarHudLayer::render);
        event.registerAboveAll(PIPOTCHI_HOLD_LAYER, PipotchiHudLayer::render);
        event.registerAbove(VanillaGuiLayers.SELECTED_ITEM_NAME, COMBO_LAYER, ComboOverlay::render);
        event.registerAboveAll(MISSION_TRACKER_LAYER, MissionTrackerHudLayer::render);
        event.registerAboveAll(PIPOTCHI_GUIDE_LAYER, PipotchiGuideHudLayer::render);
        event.registerAboveAll(TIMER_MISSION_LAYER, TimerMissionHudLayer::render);
        // This layer is positioned relative to TIMER_MISSION_LAYER, so it depends on that layer
        // already being registered, and this call stays after it.
        event.registerAbove(TIMER_MISSION_LAYER, MISSION_COMPLETED_LAYER, MissionCompletedOverlay::render);
    }
}
