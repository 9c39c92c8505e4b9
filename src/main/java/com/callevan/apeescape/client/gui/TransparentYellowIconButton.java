/*
 * Reuses the parent's yellow panel but draws a square icon in place of the text label, keeping the
 * label as the tooltip.
 */
package com.callevan.apeescape.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** See-through yellow button showing a centered icon; the label shows as its tooltip. */
public class TransparentYellowIconButton extends TransparentYellowButton {
    private final Identifier icon;

    public TransparentYellowIconButton(int x, int y, int width, int height, Identifier icon, Component label, OnPress onPress) {
        super(x, y, width, height, label, onPress);
        this.icon = icon;
        setTooltip(Tooltip.create(label));
    }

    @Override
    protected void renderContents(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        renderPanel(gfx);
        // The icon is the largest square that fits with a 2-pixel margin on the shorter side. For
        // example, a 40×20 button gets a 16-pixel icon at offset (12, 2) from its corner.
        int iconSize = Math.min(width, height) - 4;
        int ix = getX() + (width - iconSize) / 2;
        int iy = getY() + (height - iconSize) / 2;
        gfx.blit(RenderPipelines.GUI_TEXTURED, icon, ix, iy, 0, 0, iconSize, iconSize, iconSize, iconSize);
    }
}
