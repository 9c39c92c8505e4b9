/*
 * Marks any item slot holding a stack that has a custom name, drawing a small green bar and dot
 * near the slot's right edge. A single shared instance does the drawing.
 */
package com.callevan.apeescape.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.IItemDecorator;

public class NewItemDecorator implements IItemDecorator {
	public static final NewItemDecorator INSTANCE = new NewItemDecorator();

	private NewItemDecorator() {
	}

	@Override
	public boolean render(GuiGraphics graphics, Font font, ItemStack stack, int x, int y) {
		if (!stack.has(DataComponents.CUSTOM_NAME)) {
			return false;
		}

		// Black is filled first and green one pixel smaller on top, which leaves a shadow edge.
		// The result is a 2x5 bar with a 2x2 dot below it.
		graphics.fill(x + 13, y + 1, x + 13 + 3, y + 1 + 6, 0xFF000000);
		graphics.fill(x + 13, y + 1, x + 13 + 2, y + 1 + 5, 0xFF55FF55);

		graphics.fill(x + 13, y + 8, x + 13 + 3, y + 8 + 3, 0xFF000000);
		graphics.fill(x + 13, y + 8, x + 13 + 2, y + 8 + 2, 0xFF55FF55);

		return true;
	}
}
