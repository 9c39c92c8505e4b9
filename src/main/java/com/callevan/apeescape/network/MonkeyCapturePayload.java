/*
 * Sent from server to client: carries a captured monkey's name and an icon color string, and shows
 * both in the capture overlay. The codec writes the two strings as UTF-8 in record order and reads
 * them back into the constructor in that same order.
 */
package com.callevan.apeescape.network;

import com.callevan.apeescape.client.hud.MonkeyCaptureOverlay;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MonkeyCapturePayload(String monkeyName, String iconColor) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "monkey_capture");
    public static final CustomPacketPayload.Type<MonkeyCapturePayload> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * Field order in the composite is the wire order, and both sides decode by position, so
     * reordering or adding a field changes the format.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MonkeyCapturePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, MonkeyCapturePayload::monkeyName,
            ByteBufCodecs.STRING_UTF8, MonkeyCapturePayload::iconColor,
            MonkeyCapturePayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final MonkeyCapturePayload payload, final IPayloadContext context) {
        // Queues the overlay call onto the main thread instead of running it on the network
        // thread.
        context.enqueueWork(() -> {
            // The overlay is only updated when the receiving player's level is client-side.
            if (context.player().level().isClientSide()) {
                MonkeyCaptureOverlay.showCapture(payload.monkeyName(), payload.iconColor());
            }
        });
    }
}
