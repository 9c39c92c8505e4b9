// Stand-in for Minecraft 1.21.11's MultiPlayerGameMode: a menu button click runs on the connected server player's open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class MultiPlayerGameMode {
    /** What the server does with the button-click packet: the open menu with that id handles the button. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = NetworkRegistry.connectedPlayer();
        if (player == null) throw new IllegalStateException("No server player is connected");
        AbstractContainerMenu menu = player.containerMenu;
        if (menu != null && menu.containerId == containerId && menu.stillValid(player) && menu.clickMenuButton(player, buttonId)) menu.broadcastChanges();
    }
}
