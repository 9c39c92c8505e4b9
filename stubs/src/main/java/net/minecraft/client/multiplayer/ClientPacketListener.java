// Stand-in for Minecraft 1.21.11's ClientPacketListener: payloads go to the server through NeoForge's client distributor.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class ClientPacketListener {
    public void send(CustomPacketPayload payload) { ClientPacketDistributor.sendToServer(payload); }
}
