/*
 * Carries a world position and a dimension name from server to client and hands them to
 * MonkeyRadarTargeting for storage. The codec writes three doubles and one UTF-8 string in record
 * order. The client handler rebuilds a Vec3 from the three coordinates before storing it together
 * with the dimension string.
 */
package com.callevan.apeescape.network;

import com.callevan.apeescape.client.MonkeyRadarTargeting;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server -> Client: stores the Pipotchi's position and dimension for the monkey radar. */
public record PipotchiRadarPositionPayload(double x, double y, double z, String dimension)
        implements CustomPacketPayload {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "pipotchi_radar_pos");
    public static final CustomPacketPayload.Type<PipotchiRadarPositionPayload> TYPE =
            new CustomPacketPayload.Type<>(ID);

    /**
     * The coordinates travel as full doubles, so the stored position is exact and is not rounded
     * to a block.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PipotchiRadarPositionPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.DOUBLE, PipotchiRadarPositionPayload::x,
            ByteBufCodecs.DOUBLE, PipotchiRadarPositionPayload::y,
            ByteBufCodecs.DOUBLE, PipotchiRadarPositionPayload::z,
            ByteBufCodecs.STRING_UTF8, PipotchiRadarPositionPayload::dimension,
            PipotchiRadarPositionPayload::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final PipotchiRadarPositionPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // The stored position is only set when the receiving player's level is client-side.
            if (context.player().level().isClientSide()) {
                // The dimension string is passed on exactly as received; this payload does not
                // check it against any known dimension.
                MonkeyRadarTargeting.setStoredPipotchiPosition(
                        new Vec3(payload.x(), payload.y(), payload.z()),
                        payload.dimension());
            }
        });
    }
}
