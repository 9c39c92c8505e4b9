// Stand-in for Minecraft 1.21.11's ServerGamePacketListenerImpl: a player's connection; payloads go through PacketDistributor.
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void send(CustomPacketPayload payload) { PacketDistributor.sendToPlayer(player, payload); }
}
