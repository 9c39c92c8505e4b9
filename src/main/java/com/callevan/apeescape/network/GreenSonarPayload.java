/*
 * Lets the client ask the server to fire the Green Shorts sonar. The packet carries no data, and
 * the server passes the sending player to PipotchiAbilities.tryGreenSonar on the main thread.
 */
package com.callevan.apeescape.network;

import com.callevan.apeescape.util.PipotchiAbilities;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent from the client to the server to trigger the Green Shorts sonar.
 */
public record GreenSonarPayload() implements CustomPacketPayload {

    public static final Identifier ID =
        Identifier.fromNamespaceAndPath("apeescape", "green_sonar");

    public static final CustomPacketPayload.Type<GreenSonarPayload> TYPE =
        new CustomPacketPayload.Type<>(ID);

    /**
     * A unit codec writes no bytes and decodes every packet to this one shared instance, which
     * works because the record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GreenSonarPayload> STREAM_CODEC =
        StreamCodec.unit(new GreenSonarPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(GreenSonarPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Anything other than a server-side player is ignored, and nothing is logged.
            if (context.player() instanceof ServerPlayer player) {
                PipotchiAbilities.tryGreenSonar(player);
            }
        });
    }
}
