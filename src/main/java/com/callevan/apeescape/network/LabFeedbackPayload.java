/*
 * Carries one chat Component from the server to the client and hands it to LabScreen.showFeedback
 * on the client's main thread. The message is encoded with
 * ComponentSerialization.TRUSTED_STREAM_CODEC.
 */
package com.callevan.apeescape.network;

import com.callevan.apeescape.client.screen.LabScreen;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S→C: show a feedback message on the lab screen. */
public record LabFeedbackPayload(Component message) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "lab_feedback");
    public static final Type<LabFeedbackPayload> TYPE = new Type<>(ID);
    /**
     * The message is the only field, so the encoded packet is just that one serialized Component.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LabFeedbackPayload> STREAM_CODEC =
        StreamCodec.composite(ComponentSerialization.TRUSTED_STREAM_CODEC, LabFeedbackPayload::message, LabFeedbackPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(LabFeedbackPayload payload, IPayloadContext context) {
        // Queued so the screen call runs on the client main thread rather than the network thread.
        // The handler does not check here whether a lab screen is open.
        context.enqueueWork(() -> LabScreen.showFeedback(payload.message()));
    }
}
