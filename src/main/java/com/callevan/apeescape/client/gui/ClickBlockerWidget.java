/*
 * An unlabeled widget that draws and narrates nothing. Placed over other controls, it reports
 * clicks inside its bounds as handled, so the widgets under it do not get them.
 */
package com.callevan.apeescape.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Invisible widget that swallows every click over its area while visible. */
public class ClickBlockerWidget extends AbstractWidget {

    public ClickBlockerWidget(int x, int y, int width, int height) {
        super(x, y, width, height, Component.empty());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Returning true marks the click as consumed. When the widget is hidden or the pointer is
        // outside it, false lets the click pass on.
        return visible && isMouseOver(event.x(), event.y());
    }

    @Override
    protected void renderWidget(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
