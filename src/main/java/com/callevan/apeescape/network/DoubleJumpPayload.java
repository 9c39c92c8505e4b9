package com.callevan.apeescape.network;

import com.callevan.apeescape.util.PipotchiHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent from the client to the server to request the Yellow Shorts double jump.
 *
 * <p>Granted, as in {@link ClimbInputPayload}, only while the player has the Yellow Shorts buff, is
 * airborne and not in fluid, climbing, gliding or flying, and hasn't used the double jump yet.
 */
public record DoubleJumpPayload() implements CustomPacketPayload {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "double_jump");
    public static final CustomPacketPayload.Type<DoubleJumpPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, DoubleJumpPayload> STREAM_CODEC =
        StreamCodec.unit(new DoubleJumpPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(DoubleJumpPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            CompoundTag tag = player.getPersistentData();
            if (PipotchiHelper.hasYellowShortsBuff(player)
                    && !player.onGround()
                    && !player.isInWater()
                    && !player.isInLava()
                    && !player.onClimbable()
                    && !player.isFallFlying()
                    && !player.getAbilities().flying
                    && !tag.getBooleanOr(PipotchiHelper.NBT_DOUBLE_JUMP_USED, false)) {
                tag.putBoolean(PipotchiHelper.NBT_DOUBLE_JUMP_USED, true);
                tag.putBoolean(PipotchiHelper.NBT_PENDING_DOUBLE_JUMP, true);
            }
        });
    }
}
