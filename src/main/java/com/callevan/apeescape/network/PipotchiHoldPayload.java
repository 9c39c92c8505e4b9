/*
 * Sent from client to server: reports whether the player is holding the jump input for one
 * Pipotchi, identified by its network entity id. On the server thread, the handler looks up that
 * entity in the sender's level. It passes the flag to the Pipotchi only when the sender is not in
 * instabuild mode and is the Pipotchi's owner.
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

public record PipotchiHoldPayload(int entityId, boolean isHolding) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "pipotchi_hold");
    public static final CustomPacketPayload.Type<PipotchiHoldPayload> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * On the wire, the entity id is written as a variable-length int, followed by a single
     * boolean.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PipotchiHoldPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PipotchiHoldPayload::entityId,
            ByteBufCodecs.BOOL, PipotchiHoldPayload::isHolding,
            PipotchiHoldPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final PipotchiHoldPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // Players with instabuild abilities (creative mode) leave here, so the hold flag
                // is never applied for them.
                if (player.getAbilities().instabuild) return; // Creative bypass
                // getEntity returns null for an id that is not present in the sender's current
                // level. The instanceof check below then rejects it, just as it rejects any entity
                // that is not a Pipotchi.
                Entity entity = player.level().getEntity(payload.entityId());
                if (entity instanceof PipotchiEntity pipotchi) {
                    // Only allow the owner to control their Pipotchi
                    if (pipotchi.getOwnerUUID() != null && pipotchi.getOwnerUUID().equals(player.getUUID())) {
                        pipotchi.setPlayerHoldingJump(payload.isHolding());
                    }
                }
            }
        });
    }
}
