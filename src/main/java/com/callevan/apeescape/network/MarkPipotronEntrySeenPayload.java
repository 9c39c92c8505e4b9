/*
 * Handles the client's notice that its Pipotron entry has been read. The server records the read
 * flag, fetches the player's mission tag, and pushes that tag into an open LabMenu on the server
 * side. It then replies with a LabMissionUpdatePayload so the client menu and the timer HUD get
 * the same tag. The packet has no fields of its own; the player is taken from the context.
 */
package com.callevan.apeescape.network;

import com.callevan.apeescape.menu.LabMenu;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.mission.ProtagonistLevel;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C→S: marks the player's Pipotron entry as read.
 *
 * <p>The server refreshes the open {@link LabMenu} and replies with a {@link LabMissionUpdatePayload}.
 */
public record MarkPipotronEntrySeenPayload() implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "mark_pipotron_seen");
    public static final Type<MarkPipotronEntrySeenPayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, MarkPipotronEntrySeenPayload> STREAM_CODEC =
        StreamCodec.unit(new MarkPipotronEntrySeenPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(MarkPipotronEntrySeenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            // This runs before getOrCreateMissionTag, so the tag fetched next can already include
            // the read state.
            ProtagonistLevel.setPipotronEntryRead(sp);
            var newTag = MissionManager.getOrCreateMissionTag(sp);
            var menu = sp.containerMenu;
            // This updates only the server-side menu instance. The client's copy is refreshed by
            // the reply on the next line.
            if (menu instanceof LabMenu lm) lm.updateMissionTag(newTag);
            // The reply goes back on the sending player's connection, where
            // LabMissionUpdatePayload.handle applies it.
            context.reply(new LabMissionUpdatePayload(newTag));
        });
    }
}
