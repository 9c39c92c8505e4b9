/*
 * Carries a client's right-click press or release for a thrown bananarang to the server and
 * applies it there. The codec writes the entity id as a var-int followed by one boolean, and
 * decodes them in that order into the record. On the server, handle moves to the main thread and
 * looks the id up in the sender's own level. It forwards the flag to setPlayerHoldingRightClick
 * only when the entity is a BananarangEntity owned by that same player and still alive; every
 * other outcome is logged and dropped.
 */
package com.callevan.apeescape.network;

import com.callevan.apeescape.ApeEscape;
import com.callevan.apeescape.entity.BananarangEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent from the client to the server when the player presses or releases right-click while their
 * bananarang is out. Only applied if the sending player owns the bananarang and it is alive.
 *
 * @param entityId the bananarang entity's network ID
 * @param isHolding true if the right-click key is currently held
 */
public record BananarangRightClickPayload(int entityId, boolean isHolding) implements CustomPacketPayload {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "bananarang_rightclick");
    public static final CustomPacketPayload.Type<BananarangRightClickPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    /**
     * Field order here is the wire order, and both sides decode with this same codec, so adding or
     * reordering fields changes the packet format for client and server together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BananarangRightClickPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT,  BananarangRightClickPayload::entityId,
        ByteBufCodecs.BOOL,     BananarangRightClickPayload::isHolding,
        BananarangRightClickPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(BananarangRightClickPayload payload, IPayloadContext context) {
        // The entity lookup and the flag change run inside enqueueWork, so they happen on the main
        // game thread and not on the network thread that decoded the packet.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                ApeEscape.LOGGER.warn("[BananarangRightClickPayload] Player is not a ServerPlayer: {}", context.player() != null ? context.player().getClass().getName() : "null");
                return;
            }
            // The id is resolved only in the sending player's current level, so a bananarang in
            // another level is not found through this id.
            Entity entity = player.level().getEntity(payload.entityId());
            ApeEscape.LOGGER.debug("[BananarangRightClickPayload] Entity lookup: entityId={}, found={}, type={}", payload.entityId(), entity != null, entity != null ? entity.getClass().getSimpleName() : "null");
            if (entity instanceof BananarangEntity bananarang) {
                ApeEscape.LOGGER.debug("[BananarangRightClickPayload] Bananarang found: owner={}, isAlive={}, owner==player={}", bananarang.getOwner() != null, bananarang.isAlive(), bananarang.getOwner() == player);
                // The owner is compared by reference with the sending ServerPlayer, so a packet
                // naming another player's bananarang, or one that is no longer alive, changes
                // nothing.
                if (bananarang.getOwner() == player && bananarang.isAlive()) {
                    // Logged at info level, so every accepted press and every accepted release
                    // appears in the log.
                    ApeEscape.LOGGER.info("[BananarangRightClickPayload] Setting player holding right-click: {}", payload.isHolding());
                    bananarang.setPlayerHoldingRightClick(payload.isHolding());
                } else {
                    ApeEscape.LOGGER.warn("[BananarangRightClickPayload] Ownership check failed: owner={}, isAlive={}, owner==player={}", bananarang.getOwner() != null, bananarang.isAlive(), bananarang.getOwner() == player);
                }
            } else {
                ApeEscape.LOGGER.warn("[BananarangRightClickPayload] Entity is not a BananarangEntity: {}", entity != null ? entity.getClass().getName() : "null");
            }
        });
    }
}
