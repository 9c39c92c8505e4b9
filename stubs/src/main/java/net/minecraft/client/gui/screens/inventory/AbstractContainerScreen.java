// Stand-in for Minecraft 1.21.11's AbstractContainerScreen: centred image, slots drawn with their items, labels, NeoForge's foreground event.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176, imageHeight = 166;
    protected int titleLabelX = 8, titleLabelY = 6;
    protected int leftPos, topPos;
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { renderBg(graphics, partialTick, mouseX, mouseY); }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { renderContents(graphics, mouseX, mouseY, partialTick); }

    public void renderContents(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        hoveredSlot = null;
        renderSlots(graphics, mouseX, mouseY);
        renderLabels(graphics, mouseX, mouseY);
        NeoForge.EVENT_BUS.post(new ContainerScreenEvent.Render.Foreground(this, graphics, mouseX, mouseY));
        graphics.pose().popMatrix();
    }

    protected void renderSlots(GuiGraphics graphics, int mouseX, int mouseY) {
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            if (slot.hasItem()) {
                graphics.renderItem(slot.getItem(), slot.x, slot.y);
                graphics.renderItemDecorations(font, slot.getItem(), slot.x, slot.y);
            }
            int x = mouseX - leftPos, y = mouseY - topPos;
            // A slot counts as hovered only inside its 16 by 16 square; Minecraft's isHovering
            // also takes a one-pixel border round it.
            if (x >= slot.x && y >= slot.y && x < slot.x + 16 && y < slot.y + 16) hoveredSlot = slot;
        }
    }

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Only the title is drawn; Minecraft also draws the player inventory label.
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
    }

    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // Shows just the hover name; Minecraft shows the full item tooltip, and none while an item
        // is carried.
        if (hoveredSlot != null && hoveredSlot.hasItem()) graphics.setTooltipForNextFrame(font, hoveredSlot.getItem().getHoverName(), mouseX, mouseY);
    }
}
