// Stand-in for Minecraft 1.21.11's Checkbox: a press toggles it and reports the new value.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Checkbox extends AbstractButton {
    private static final int BOX_SIZE = 17;
    private boolean selected;
    private final OnValueChange onValueChange;

    Checkbox(int x, int y, Component message, Font font, boolean selected, OnValueChange onValueChange) {
        super(x, y, BOX_SIZE + 4 + font.width(message), BOX_SIZE, message);
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    public static Builder builder(Component message, Font font) { return new Builder(message, font); }

    public boolean selected() { return selected; }

    @Override
    public void onPress() {
        selected = !selected;
        onValueChange.onValueChange(this, selected);
    }

    @Override
    protected void renderContents(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Hover and focus never pick the highlighted checkbox sprites that Minecraft uses.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(selected ? "widget/checkbox_selected" : "widget/checkbox"), getX(), getY(), BOX_SIZE, BOX_SIZE);
        graphics.drawString(Minecraft.getInstance().font, getMessage(), getX() + BOX_SIZE + 4, getY() + (height - 8) / 2, 0xFFE0E0E0, true);
    }

    public interface OnValueChange { void onValueChange(Checkbox checkbox, boolean value); }

    public static class Builder {
        private final Component message;
        private final Font font;
        private int x, y;
        private boolean selected;
        private OnValueChange onValueChange = (checkbox, value) -> {};
        private Tooltip tooltip;

        Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder onValueChange(OnValueChange onValueChange) {
            this.onValueChange = onValueChange;
            return this;
        }

        public Builder tooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Checkbox build() {
            Checkbox checkbox = new Checkbox(x, y, message, font, selected, onValueChange);
            checkbox.setTooltip(tooltip);
            return checkbox;
        }
    }
}
