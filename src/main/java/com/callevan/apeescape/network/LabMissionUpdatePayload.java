/*
 * Sends a player's mission CompoundTag from the server to the client. There it refreshes both the
 * open LabMenu and the cached tag that TimerMissionHudLayer reads. The tag travels whole through
 * the COMPOUND_TAG codec, and MarkPipotronEntrySeenPayload sends one of these back as its reply.
 */
package com.callevan.apeescape.network;

import com.callevan.apeescape.client.hud.TimerMissionHudLayer;
import com.callevan.apeescape.menu.LabMenu;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S→C: push an updated mission tag to the open lab menu and the timer HUD. */
public record LabMissionUpdatePayload(CompoundTag missionTag) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "lab_mission_update");
    public static final Type<LabMissionUpdatePayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, LabMissionUpdatePayload> STREAM_CODEC =
        StreamCodec.composite(ByteBufCodecs.COMPOUND_TAG, LabMissionUpdatePayload::missionTag, LabMissionUpdatePayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(LabMissionUpdatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The update applies only when the receiving player's level is client-side; on a
            // server-side level the handler returns without doing anything.
            if (!context.player().level().isClientSide()) return;
            var menu = context.player().containerMenu;
            // The menu is updated only if a LabMenu is currently open. With any other menu, or
            // none at all, the tag still reaches the HUD cache on the next line.
            if (menu instanceof LabMenu lm) lm.updateMissionTag(payload.missionTag());
            TimerMissionHudLayer.setCachedMissionTag(payload.missionTag());  // Kept fresh for the HUD layer too.
        });
    }
}
