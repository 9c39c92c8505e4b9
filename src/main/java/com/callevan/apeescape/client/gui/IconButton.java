/*
 * A Button that drops the normal button look for a full-size texture, with a translucent white
 * overlay while hovered. Its label serves as both the tooltip and the narration text.
 */
package com.callevan.apeescape.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Button drawn as its icon only, with a light highlight while hovered; the label shows as its tooltip. */
public class IconButton extends Button {
    private final Identifier icon;

    public IconButton(int x, int y, int width, int height, Identifier icon, Component label, OnPress onPress) {
        super(x, y, width, height, label, onPress, DEFAULT_NARRATION);
        this.icon = icon;
        setTooltip(Tooltip.create(label));
    }

    @Override
    protected void renderContents(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        if (isHovered()) {
            // 0x40FFFFFF is white at alpha 0x40 (about 25%). It is filled first, so the icon is
            // blitted on top of it.
            gfx.fill(getX(), getY(), getX() + width, getY() + height, 0x40FFFFFF);
        }
        // The whole texture is taken as width×height and drawn at the button's size, so an image
        // of another aspect ratio is stretched to fit.
        gfx.blit(RenderPipelines.GUI_TEXTURED, icon, getX(), getY(), 0, 0, width, height, width, height);
    }
}
