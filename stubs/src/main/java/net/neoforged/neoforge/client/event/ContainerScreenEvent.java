// Stand-in for NeoForge's ContainerScreenEvent: only the members this mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public abstract class ContainerScreenEvent extends net.neoforged.bus.api.Event {
    public abstract static class Render extends ContainerScreenEvent {
        /** Posted after the labels are drawn, inside the screen's translated pose. */
        public static class Foreground extends Render {
            public Foreground(AbstractContainerScreen<?> screen, GuiGraphics guiGraphics, int mouseX, int mouseY) {}
        }
    }
}
