package com.callevan.apeescape.network;

import com.callevan.apeescape.item.SlingbackItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent from the client to the server to switch the ammo type of the Slingback held in one hand.
 *
 * @param ammoId the {@link SlingbackItem.AmmoType} id to switch to
 * @param isMainHand true for the Slingback in the main hand, false for the off hand
 */
public record SwitchAmmoPayload(int ammoId, boolean isMainHand) implements CustomPacketPayload {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "switch_ammo");
    public static final CustomPacketPayload.Type<SwitchAmmoPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, SwitchAmmoPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, SwitchAmmoPayload::ammoId,
        ByteBufCodecs.BOOL,    SwitchAmmoPayload::isMainHand,
        SwitchAmmoPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SwitchAmmoPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            ItemStack stack = player.getItemInHand(payload.isMainHand() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
            if (stack.getItem() instanceof SlingbackItem slingback) {
                slingback.switchToAmmoType(stack, player, SlingbackItem.AmmoType.fromId(payload.ammoId()));
            }
        });
    }
}
