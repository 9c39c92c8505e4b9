// Stand-in for NeoForge's PacketDistributor: server-to-client sending over the stand-in connection.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // The payload is handled at once in-process rather than sent over a network.
        NetworkRegistry.sendToClient(player, payload);
    }
}
