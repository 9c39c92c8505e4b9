/*
 * Sent from client to server: asks to trade a number of monkey shorts for experience through
 * MissionManager. The server clamps the requested amount and performs the trade. If something was
 * traded and the player has a LabMenu open, it refreshes that menu's mission tag, replies with a
 * LabMissionUpdatePayload and broadcasts the menu's full state. A result of exactly zero shows an
 * action-bar message instead.
 */
package com.callevan.apeescape.network;

import com.callevan.apeescape.menu.LabMenu;
import com.callevan.apeescape.mission.MissionManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TradeShortsPayload(int amount) implements CustomPacketPayload {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("apeescape", "trade_shorts");
    public static final CustomPacketPayload.Type<TradeShortsPayload> TYPE =
            new CustomPacketPayload.Type<>(ID);

    /**
     * The amount is sent as a fixed four-byte int, not as a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TradeShortsPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, TradeShortsPayload::amount,
                    TradeShortsPayload::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final TradeShortsPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer serverPlayer) {
                // Clamps the request to the range 1 through 64. For example, 0 or a negative value
                // becomes 1, 200 becomes 64, and 10 stays 10.
                int amount = Math.max(1, Math.min(64, payload.amount()));
                int traded = MissionManager.tradeShortsForXp(serverPlayer, amount);
                // A negative result from tradeShortsForXp matches neither branch, so nothing is
                // sent or shown.
                if (traded > 0) {
                    // Sync mission progress back to the open LabMenu
                    net.minecraft.world.inventory.AbstractContainerMenu menu = serverPlayer.containerMenu;
                    if (menu instanceof LabMenu labMenu) {
                        // The tag is read again after the trade, so the menu and the reply both
                        // carry the post-trade mission state.
                        net.minecraft.nbt.CompoundTag newTag = MissionManager.getOrCreateMissionTag(serverPlayer);
                        labMenu.updateMissionTag(newTag);
                        // reply sends the update back through the connection this request arrived
                        // on, so only the requesting player's client receives it.
                        context.reply(new LabMissionUpdatePayload(newTag));
                        labMenu.broadcastFullState();
                    }
                } else if (traded == 0) {
                    // The true argument shows the text in the action bar above the hotbar instead
                    // of in chat.
                    serverPlayer.displayClientMessage(
                            net.minecraft.network.chat.Component.literal("No monkey shorts to trade!"), true);
                }
            }
        });
    }
}
