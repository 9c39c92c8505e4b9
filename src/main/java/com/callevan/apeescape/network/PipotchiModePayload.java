/*
 * Sent from client to server: asks to toggle a Pipotchi's mode and names the entity by id. The
 * handler finds the entity in the sender's level and checks that the sender is the owner. It then
 * sets mode 1 when the current mode is 0, and mode 0 for any other mode except 2; mode 2 is left
 * unchanged. No mode value travels in the packet, so the server's current mode alone decides the
 * result.
 */
package com.callevan.apeescape.network;

import com.callevan.apeescape.entity.PipotchiEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PipotchiModePayload(int entityId) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "pipotchi_mode");
    public static final CustomPacketPayload.Type<PipotchiModePayload> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * The only thing encoded is the entity id, written as a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PipotchiModePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PipotchiModePayload::entityId,
            PipotchiModePayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final PipotchiModePayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // An unknown or absent id yields null, which fails the instanceof check, so the
                // request is ignored.
                Entity entity = player.level().getEntity(payload.entityId());
                if (entity instanceof PipotchiEntity pipotchi) {
                    // Only allow the owner to control their Pipotchi
                    if (pipotchi.getOwnerUUID() != null && pipotchi.getOwnerUUID().equals(player.getUUID())) {
                        // Mode 2 cannot be toggled; otherwise flip between modes 0 and 1
                        byte currentMode = pipotchi.getMode();
                        // Returning early here keeps mode 2 from being overwritten by the toggle
                        // below.
                        if (currentMode == 2) return;

                        // Example: mode 0 becomes 1 and mode 1 becomes 0. Any other value except
                        // 2, such as 3, also becomes 0, because only 0 maps to 1.
                        byte newMode = currentMode == 0
                                ? (byte) 1
                                : (byte) 0;

                        pipotchi.setMode(newMode);
                    }
                }
            }
        });
    }
}
