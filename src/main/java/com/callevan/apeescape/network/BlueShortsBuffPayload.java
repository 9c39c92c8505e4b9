/*
 * Carries one on/off flag for the Blue Shorts buff from the server to the client, where it is
 * stored through PipotchiHelper.setClientBlueShortsBuffActive. The codec writes and reads a single
 * boolean, and handle queues the update with enqueueWork so it is applied later rather than as the
 * packet arrives.
 */
package com.callevan.apeescape.network;

import com.callevan.apeescape.util.PipotchiHelper;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent from the server to the client to update whether the Blue Shorts buff is active.
 *
 * @param active {@code true} if the Blue Shorts buff is active
 */
public record BlueShortsBuffPayload(boolean active) implements CustomPacketPayload {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "blue_shorts_buff");
    public static final CustomPacketPayload.Type<BlueShortsBuffPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, BlueShortsBuffPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, BlueShortsBuffPayload::active, BlueShortsBuffPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(BlueShortsBuffPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The client-side level check means the flag is only recorded when the receiving
            // player's level is client-side, and nothing happens if the payload is handled
            // elsewhere.
            if (context.player().level().isClientSide()) {
                PipotchiHelper.setClientBlueShortsBuffActive(payload.active());
            }
        });
    }
}
