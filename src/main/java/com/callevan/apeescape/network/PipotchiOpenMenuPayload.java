/*
 * Sent from client to server: asks to open a Pipotchi's menu for the sending player. The handler
 * finds the entity by id in the sender's level. It calls openMenu only when the entity is a
 * Pipotchi, the sender's UUID equals its owner UUID, and its mode is not 2. If any check fails,
 * the request is dropped without a reply to the client.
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

public record PipotchiOpenMenuPayload(int entityId) implements CustomPacketPayload {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "pipotchi_open_menu");
    public static final CustomPacketPayload.Type<PipotchiOpenMenuPayload> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * The wire form is just the entity id, written as a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PipotchiOpenMenuPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, PipotchiOpenMenuPayload::entityId,
                    PipotchiOpenMenuPayload::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final PipotchiOpenMenuPayload payload, final IPayloadContext context) {
        // The work is queued so the entity lookup and the menu opening run on the server thread
        // rather than the network thread.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                Entity entity = player.level().getEntity(payload.entityId());
                // An id that does not resolve, or that resolves to another kind of entity, ends
                // the handler here.
                if (entity instanceof PipotchiEntity pipotchi) {
                    // Only allow the actual owner to open the menu
                    if (pipotchi.getOwnerUUID() != null && pipotchi.getOwnerUUID().equals(player.getUUID())) {
                        // The menu is not available in mode 2
                        if (pipotchi.getMode() != 2) {
                            pipotchi.openMenu(player);
                        }
                    }
                }
            }
        });
    }
}
