/*
 * Registers each custom packet type of the mod with NeoForge's payload registrar so that it can be
 * encoded, decoded and dispatched to its handler. The static register method runs when
 * RegisterPayloadHandlersEvent is posted, and the class annotation subscribes it to that event.
 * Each chained entry binds a payload's TYPE identifier, its STREAM_CODEC and its static handle
 * method. The entry also fixes the direction: playToServer entries are payloads sent by clients,
 * and playToClient entries are payloads sent by the server. A payload type has to be registered
 * here before either side can send it.
 */
package com.callevan.apeescape.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Without this subscription the register method below is never called, and none of the payloads
 * could be sent or received.
 */
@EventBusSubscriber(modid = "apeescape")
public class ModNetwork {

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar uses the same "apeescape" namespace as the payload IDs in this package.
        // Each chained call returns the registrar, so entries can be added anywhere in the chain
        // as long as each TYPE stays distinct.
        event.registrar("apeescape")
            .playToServer(SwitchAmmoPayload.TYPE, SwitchAmmoPayload.STREAM_CODEC, SwitchAmmoPayload::handle)
            .playToServer(BananarangRightClickPayload.TYPE, BananarangRightClickPayload.STREAM_CODEC, BananarangRightClickPayload::handle)
            .playToServer(ElectroMagnetRightClickPayload.TYPE, ElectroMagnetRightClickPayload.STREAM_CODEC, ElectroMagnetRightClickPayload::handle)
            .playToClient(MonkeyCapturePayload.TYPE, MonkeyCapturePayload.STREAM_CODEC, MonkeyCapturePayload::handle)
            .playToClient(ComboSyncPayload.TYPE, ComboSyncPayload.STREAM_CODEC, ComboSyncPayload::handle)
            .playToServer(PipotchiModePayload.TYPE, PipotchiModePayload.STREAM_CODEC, PipotchiModePayload::handle)
            .playToServer(PipotchiHoldPayload.TYPE, PipotchiHoldPayload.STREAM_CODEC, PipotchiHoldPayload::handle)
            .playToServer(PipotchiOpenMenuPayload.TYPE, PipotchiOpenMenuPayload.STREAM_CODEC, PipotchiOpenMenuPayload::handle)
            .playToServer(DoubleJumpPayload.TYPE, DoubleJumpPayload.STREAM_CODEC, DoubleJumpPayload::handle)
            .playToServer(ClimbInputPayload.TYPE, ClimbInputPayload.STREAM_CODEC, ClimbInputPayload::handle)
            .playToServer(TradeShortsPayload.TYPE, TradeShortsPayload.STREAM_CODEC, TradeShortsPayload::handle)
            .playToClient(YellowShortsBuffPayload.TYPE, YellowShortsBuffPayload.STREAM_CODEC, YellowShortsBuffPayload::handle)
            .playToClient(SkyBlueShortsBuffPayload.TYPE, SkyBlueShortsBuffPayload.STREAM_CODEC, SkyBlueShortsBuffPayload::handle)
            .playToClient(BlueShortsBuffPayload.TYPE, BlueShortsBuffPayload.STREAM_CODEC, BlueShortsBuffPayload::handle)
            .playToServer(BlueDashPayload.TYPE, BlueDashPayload.STREAM_CODEC, BlueDashPayload::handle)
            .playToServer(WhiteTntBombPayload.TYPE, WhiteTntBombPayload.STREAM_CODEC, WhiteTntBombPayload::handle)
            .playToServer(GreenSonarPayload.TYPE, GreenSonarPayload.STREAM_CODEC, GreenSonarPayload::handle)
            .playToClient(LabMissionUpdatePayload.TYPE, LabMissionUpdatePayload.STREAM_CODEC, LabMissionUpdatePayload::handle)
            .playToClient(LabFeedbackPayload.TYPE, LabFeedbackPayload.STREAM_CODEC, LabFeedbackPayload::handle)
            .playToServer(MarkPipotronEntrySeenPayload.TYPE, MarkPipotronEntrySeenPayload.STREAM_CODEC, MarkPipotronEntrySeenPayload::handle)
            .playToClient(PipotchiRadarPositionPayload.TYPE, PipotchiRadarPositionPayload.STREAM_CODEC, PipotchiRadarPositionPayload::handle);
    }
}
