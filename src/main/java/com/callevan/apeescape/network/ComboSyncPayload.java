package com.callevan.apeescape.network;

import com.callevan.apeescape.client.hud.ComboOverlay;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent from the server to the client to sync a player's combo count.
 *
 * @param combo the current combo count
 * @param decayAtTick the game-time tick at which the combo will expire
 */
public record ComboSyncPayload(int combo, long decayAtTick) implements CustomPacketPayload {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "combo_sync");
    public static final CustomPacketPayload.Type<ComboSyncPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, ComboSyncPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.INT,      ComboSyncPayload::combo,
        ByteBufCodecs.VAR_LONG, ComboSyncPayload::decayAtTick,
        ComboSyncPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ComboSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player().level().isClientSide()) {
                ComboOverlay.setCombo(payload.combo(), payload.decayAtTick());
            }
        });
    }
}
