/*
 * Draws the held slingback's current ammo icon and remaining count near the bottom-right corner.
 * render checks the main hand first and then the off hand, asks the item for the ammo type, its
 * icon and whether it is infinite, then counts matching items across the inventory.
 */
package com.callevan.apeescape.client.hud;

import com.callevan.apeescape.Config;
import com.callevan.apeescape.item.SlingbackItem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * HUD layer that shows the selected ammo and remaining count in the bottom-right corner.
 */
public final class SlingbackHudLayer {
    private SlingbackHudLayer() {}

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.options.hideGui) return;
        if (mc.screen != null) return; // don't draw over GUI

        // Determine held slingback ammo type
        ItemStack slingStack = ItemStack.EMPTY;
        ItemStack main = player.getMainHandItem();
        if (main.getItem() instanceof SlingbackItem) {
            slingStack = main;
        } else {
            ItemStack off = player.getOffhandItem();
            if (off.getItem() instanceof SlingbackItem) {
                slingStack = off;
            }
        }
        // Returns when neither hand holds a slingback, since slingStack stays EMPTY.
        if (!(slingStack.getItem() instanceof SlingbackItem sling)) return;

        var ammo = sling.getCurrentAmmoType(slingStack);
        ItemStack iconStack = sling.getHudAmmoIconStack(ammo);
        boolean isInfinite = sling.isInfiniteAmmo(ammo);

        // -1 is never shown, because infinite ammo displays the infinity sign instead.
        int count = -1;
        if (!isInfinite) {
            count = player.getInventory().countItem(iconStack.getItem());
        }

        // Position using configurable offsets from bottom-right
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        // The offsets are subtracted from the scaled size, so larger config values move the icon
        // left and up.
        int x = screenW - Config.SLINGBACK_OFFSET_RIGHT.getAsInt();
        int y = screenH - Config.SLINGBACK_OFFSET_BOTTOM.getAsInt();

        g.renderItem(iconStack, x, y);
        String text = isInfinite ? "\u221E" : String.valueOf(count); // infinity sign or count
        // Alpha 0xA0 draws the infinity sign partly transparent, while counts are opaque white.
        int col = isInfinite ? 0xA0FFFFFF : 0xFFFFFFFF;
        // The text starts 5 or 7 pixels left of the icon and 6 pixels below its top, with a drop
        // shadow.
        g.drawString(mc.font, text, x - (isInfinite ? 5 : 7), y + 6, col, true);
    }
}
