package com.callevan.apeescape.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent from the client to the server when the player presses or releases right-click while holding
 * the Electro Magnet. Sets or clears the {@code ElectroMagnetActive} NBT flag on the player.
 *
 * @param isHolding true if the right-click key is currently held
 */
public record ElectroMagnetRightClickPayload(boolean isHolding) implements CustomPacketPayload {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "electromagnet_rightclick");
    public static final CustomPacketPayload.Type<ElectroMagnetRightClickPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, ElectroMagnetRightClickPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, ElectroMagnetRightClickPayload::isHolding,
        ElectroMagnetRightClickPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ElectroMagnetRightClickPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            player.getPersistentData().putBoolean("ElectroMagnetActive", payload.isHolding());
            // When the magnet is released, grant a short window of fall-damage immunity.
            if (!payload.isHolding() && player.level() != null) {
                long end = player.level().getGameTime() + 20L; // 20 ticks
                player.getPersistentData().putLong("ElectroMagnetPullFallImmunityEnd", end);
            }
        });
    }
}
