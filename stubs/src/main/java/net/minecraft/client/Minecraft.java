// Stand-in for Minecraft 1.21.11's Minecraft: the client singleton with its player, level, options, screen, font and connection.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final MultiPlayerGameMode gameMode;
    private final Window window = new Window(427, 240);
    private final ClientPacketListener connection = new ClientPacketListener();
    private final EntityRenderDispatcher entityRenderDispatcher;

    public Minecraft(EntityRenderDispatcher entityRenderDispatcher) {
        this.entityRenderDispatcher = entityRenderDispatcher;
        this.gameMode = new MultiPlayerGameMode();
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }
    public ClientPacketListener getConnection() { return connection; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    /** Opens (initialises) the screen at the window's GUI-scaled size; null closes it. */
    public void setScreen(Screen screen) {
        // Unlike Minecraft's, the old screen gets no removed() call, and null only clears the
        // field, where Minecraft opens a title or death screen instead.
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
