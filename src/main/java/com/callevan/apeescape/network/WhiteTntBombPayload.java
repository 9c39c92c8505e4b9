/*
 * Sent from client to server: asks to fire a White TNT Bomb at a block face. The codec flattens
 * the BlockPos into three ints and the Direction into its 3D data value, and on decode rebuilds
 * both through fromComponents. The handler passes the decoded position and face to
 * PipotchiAbilities.tryWhiteTntBomb for the sending player; the payload itself checks neither
 * value.
 */
package com.callevan.apeescape.network;

import com.callevan.apeescape.util.PipotchiAbilities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> Server: fire a White TNT Bomb at the targeted block. */
public record WhiteTntBombPayload(BlockPos targetBlockPos, Direction hitFace)
        implements CustomPacketPayload {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "white_tnt_bomb");
    public static final CustomPacketPayload.Type<WhiteTntBombPayload> TYPE =
            new CustomPacketPayload.Type<>(ID);

    /**
     * Each coordinate is written as a plain four-byte int, so the position takes twelve bytes
     * before the face.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WhiteTntBombPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, p -> p.targetBlockPos.getX(),
                    ByteBufCodecs.INT, p -> p.targetBlockPos.getY(),
                    ByteBufCodecs.INT, p -> p.targetBlockPos.getZ(),
                    ByteBufCodecs.INT.map(Direction::from3DDataValue, Direction::get3DDataValue),
                        WhiteTntBombPayload::hitFace,
                    (x, y, z, face) -> fromComponents(x, y, z, face)
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final WhiteTntBombPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer serverPlayer) {
                PipotchiAbilities.tryWhiteTntBomb(serverPlayer,
                        payload.targetBlockPos, payload.hitFace);
            }
        });
    }

    /**
     * Wraps the three decoded coordinates in a new BlockPos; only the codec's decoder calls this
     * method.
     */
    private static WhiteTntBombPayload fromComponents(int x, int y, int z, Direction face) {
        return new WhiteTntBombPayload(
                new BlockPos(x, y, z),
                face);
    }
}
