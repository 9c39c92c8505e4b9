/*
 * Draws a Button as a translucent yellow rectangle with a one-pixel, more opaque yellow rim and
 * its label centered in white. renderPanel is separate and protected, so a subclass can reuse the
 * panel and draw other contents on it.
 */
package com.callevan.apeescape.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** See-through yellow button: a translucent yellow panel with a yellow rim and a centered label. */
public class TransparentYellowButton extends Button {
    /**
     * All three colors share the RGB FFD23C and differ only in alpha: 0x50 normally, 0x90 while
     * hovered and 0xE0 for the rim.
     */
    private static final int FILL = 0x50FFD23C;
    private static final int FILL_HOVER = 0x90FFD23C;
    private static final int BORDER = 0xE0FFD23C;

    public TransparentYellowButton(int x, int y, int width, int height, Component label, OnPress onPress) {
        super(x, y, width, height, label, onPress, DEFAULT_NARRATION);
    }

    @Override
    protected void renderContents(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        renderPanel(gfx);
        Font font = Minecraft.getInstance().font;
        // The label is centered by its measured width. (height - 8) / 2 centers an 8-pixel text
        // line vertically; for example, height 20 places it 6 pixels down.
        gfx.drawString(font, getMessage(), getX() + (width - font.width(getMessage())) / 2, getY() + (height - 8) / 2, 0xFFFFFFFF, true);
    }

    protected void renderPanel(GuiGraphics gfx) {
        int x = getX(), y = getY();
        gfx.fill(x, y, x + width, y + height, isHovered() ? FILL_HOVER : FILL);
        // The top and bottom rows span the full width, while the side columns run only from y+1 to
        // y+height-1. The corner pixels are therefore not filled twice, and the translucent rim
        // keeps an even alpha.
        gfx.fill(x, y, x + width, y + 1, BORDER);
        gfx.fill(x, y + height - 1, x + width, y + height, BORDER);
        gfx.fill(x, y + 1, x + 1, y + height - 1, BORDER);
        gfx.fill(x + width - 1, y + 1, x + width, y + height - 1, BORDER);
    }
}
