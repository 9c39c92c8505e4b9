/*
 * Syncs the Yellow Shorts buff flag from server to client as a single boolean. On the main thread,
 * the client handler writes the flag into PipotchiHelper's client state. Each packet sets the
 * value outright rather than toggling it.
 */
package com.callevan.apeescape.network;

import com.callevan.apeescape.util.PipotchiHelper;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sent from server to client to sync the Yellow Shorts buff state. */
public record YellowShortsBuffPayload(boolean active) implements CustomPacketPayload {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "yellow_shorts_buff");
    public static final CustomPacketPayload.Type<YellowShortsBuffPayload> TYPE =
            new CustomPacketPayload.Type<>(ID);

    /**
     * The whole wire format is this one boolean, encoded as a single byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, YellowShortsBuffPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, YellowShortsBuffPayload::active,
                    YellowShortsBuffPayload::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final YellowShortsBuffPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // The setter is only reached when the receiving player's level is client-side.
            if (context.player().level().isClientSide()) {
                PipotchiHelper.setClientYellowShortsBuffActive(payload.active());
            }
        });
    }
}
