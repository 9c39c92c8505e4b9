package com.callevan.apeescape.network;

import com.callevan.apeescape.util.PipotchiHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent from the client to the server with the current state of the jump key.
 *
 * <p>Only handled while the player has the Yellow or Sky Blue Shorts buff. On the rising edge of
 * the key, if the player has the Yellow Shorts buff, is airborne and not in fluid, climbing,
 * gliding or flying, and hasn't used the double jump yet, the server marks the double jump as used
 * and sets {@code apeescape_pending_double_jump = true}.
 *
 * @param wantsClimbUp {@code true} if the jump key is currently held
 */
public record ClimbInputPayload(boolean wantsClimbUp) implements CustomPacketPayload {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "climb_input");
    public static final CustomPacketPayload.Type<ClimbInputPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, ClimbInputPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, ClimbInputPayload::wantsClimbUp, ClimbInputPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ClimbInputPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            boolean hasYellow = PipotchiHelper.hasYellowShortsBuff(player);
            boolean hasSkyBlue = PipotchiHelper.hasSkyBlueShortsBuff(player);
            if (!hasYellow && !hasSkyBlue) return; // neither shorts buff is active

            CompoundTag tag = player.getPersistentData();
            boolean wasDown = tag.getBoolean("apeescape_jump_key_down").orElse(false);
            boolean jumpDown = payload.wantsClimbUp();
            tag.putBoolean("apeescape_jump_key_down", jumpDown);

            // Only Yellow Shorts grants the double jump.
            if (hasYellow
                    && jumpDown
                    && !wasDown
                    && !player.onGround()
                    && !player.isInWater()
                    && !player.isInLava()
                    && !player.onClimbable()
                    && !player.isFallFlying()
                    && !player.getAbilities().flying
                    && !tag.getBoolean("apeescape_double_jump_used").orElse(false)) {

                tag.putBoolean("apeescape_double_jump_used", true);
                tag.putBoolean("apeescape_pending_double_jump", true);
            }
        });
    }
}
