/*
 * Carries a horizontal dash direction from the client to the server as two floats and, on receipt,
 * hands it to PipotchiAbilities.tryBlueDash for the sending player. The codec rebuilds the record
 * through its constructor, and handle defers the dash with enqueueWork rather than running it as
 * the packet arrives.
 */
package com.callevan.apeescape.network;

import com.callevan.apeescape.util.PipotchiAbilities;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent from the client to the server to trigger the Blue Shorts dash.
 *
 * @param dirX X component of the dash direction
 * @param dirZ Z component of the dash direction
 */
public record BlueDashPayload(float dirX, float dirZ) implements CustomPacketPayload {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "blue_dash");
    public static final CustomPacketPayload.Type<BlueDashPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    /**
     * Writes dirX then dirZ as two floats and reads them back in that same order into the
     * constructor; a direction of (0.6, -0.8) travels as 0.6 followed by -0.8.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlueDashPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.FLOAT, BlueDashPayload::dirX,
        ByteBufCodecs.FLOAT, BlueDashPayload::dirZ,
        BlueDashPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(BlueDashPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The pattern match skips the dash whenever the context's player is not a
            // ServerPlayer, so the ability only runs on the server side.
            if (context.player() instanceof ServerPlayer player) {
                PipotchiAbilities.tryBlueDash(player, payload.dirX(), payload.dirZ());
            }
        });
    }
}
