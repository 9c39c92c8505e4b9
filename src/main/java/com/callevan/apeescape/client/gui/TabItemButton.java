/*
 * A clickable tab widget that draws a tab background, then either one centered texture icon or a
 * row of overlapping item icons, and runs a supplied Runnable when clicked. The constructor chosen
 * sets exactly one of items and iconTexture, and renderWidget branches on whether iconTexture is
 * null. The nav, cancel and back factories fix that content: a compass and map, the cancel
 * texture, or a bundle.
 */
package com.callevan.apeescape.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class TabItemButton extends AbstractWidget {
    private static final Identifier TAB_BG = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/tab.png");
    private static final Identifier CANCEL_ICON = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/cancel.png");

    private final ItemStack[] items;
    private final Identifier iconTexture;
    private final Runnable onPress;

    public TabItemButton(int x, int y, int width, int height, ItemStack[] items, Component tooltipLabel, Runnable onPress) {
        super(x, y, width, height, tooltipLabel);
        this.items = items;
        this.iconTexture = null;
        this.onPress = onPress;
        // The tooltip reuses the label, which is also the widget message used for narration.
        setTooltip(Tooltip.create(tooltipLabel));
    }

    public TabItemButton(int x, int y, int width, int height, Identifier iconTexture, Component tooltipLabel, Runnable onPress) {
        super(x, y, width, height, tooltipLabel);
        this.items = null;
        this.iconTexture = iconTexture;
        this.onPress = onPress;
        setTooltip(Tooltip.create(tooltipLabel));
    }

    public static TabItemButton nav(int x, int y, int width, int height, Component tooltip, Runnable onPress) {
        return new TabItemButton(x, y, width, height, new ItemStack[]{new ItemStack(Items.COMPASS), new ItemStack(Items.MAP)}, tooltip, onPress);
    }

    public static TabItemButton cancel(int x, int y, int width, int height, Component tooltip, Runnable onPress) {
        return new TabItemButton(x, y, width, height, CANCEL_ICON, tooltip, onPress);
    }

    public static TabItemButton back(int x, int y, int width, int height, Component tooltip, Runnable onPress) {
        return new TabItemButton(x, y, width, height, new ItemStack[]{new ItemStack(Items.BUNDLE)}, tooltip, onPress);
    }

    @Override
    protected void renderWidget(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Render tab background texture
        gfx.blit(RenderPipelines.GUI_TEXTURED, TAB_BG, getX(), getY(), 0, 0, width, height, width, height);

        if (iconTexture != null) {
            // Render a centered icon texture
            int iconSize = Math.min(width, height) - 4;
            int ix = getX() + (width - iconSize) / 2;
            int iy = getY() + (height - iconSize) / 2;
            gfx.blit(RenderPipelines.GUI_TEXTURED, iconTexture, ix, iy, 0, 0, iconSize, iconSize, iconSize, iconSize);
        } else {
            // A negative pad makes multiple items overlap. With two items, totalW = 32 - 10 = 22
            // and each step is 6 pixels. On a 26-wide tab, startX is x+2, so the items sit at x+2
            // and x+8.
            int pad = (items.length >= 2) ? -10 : 0;
            int totalW = 16 * (items.length) + pad * (items.length - 1);
            int startX = getX() + (width - totalW) / 2;
            // Items are 16 pixels tall, so this centers them vertically.
            int startY = getY() + (height - 16) / 2;

            // Drawing in reverse paints the first item last, after the later items it overlaps.
            for (int i = items.length - 1; i >= 0; i--) {
                gfx.renderItem(items[i], startX + i * (16 + pad), startY);
                gfx.renderItemDecorations(Minecraft.getInstance().font, items[i], startX + i * (16 + pad), startY);
            }
        }
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean consume) {
        // The mouse button and the consume flag are ignored, so any click delivered here runs the
        // callback.
        onPress.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        // Narration uses the message passed in as tooltipLabel.
        defaultButtonNarrationText(output);
    }
}
