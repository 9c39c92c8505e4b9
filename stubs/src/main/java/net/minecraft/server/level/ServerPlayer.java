// Stand-in for Minecraft 1.21.11's ServerPlayer: only the members this mod calls.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.StandInClient;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    private int containerCounter;

    /** A player in the given level (the server is the level's). */
    public ServerPlayer(ServerLevel level) {
        super(level);
        connection = new ServerGamePacketListenerImpl(this);
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    /** Creates the provider's menu with the next container id and keeps it as the open menu; the connected client opens it from the extra data. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        if (containerMenu == null) return OptionalInt.empty();
        if (this == NetworkRegistry.connectedPlayer()) StandInClient.openMenu(containerMenu.getType(), containerCounter, provider.getDisplayName(), extraData);
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
        if (this == NetworkRegistry.connectedPlayer()) StandInClient.closeMenu();
    }

    public void onUpdateAbilities() {}
}
