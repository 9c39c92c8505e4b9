/*
 * Item decorator that overlays a small gadget icon on any stack with stored enchantments. The
 * gadget is chosen from the first stored enchantment that matches one of six mod enchantments. The
 * icon is drawn scaled inside a pushed pose, and the method returns false.
 */
package com.callevan.apeescape.client;

import com.callevan.apeescape.registry.ModEnchantments;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.client.IItemDecorator;

public class EnchantmentBookDecorator implements IItemDecorator {

	private EnchantmentBookDecorator() {}

	public static final EnchantmentBookDecorator INSTANCE = new EnchantmentBookDecorator();

	@Override
	public boolean render(GuiGraphics graphics, Font font, ItemStack stack, int xOffset, int yOffset) {
		Item gadget = getGadgetItem(stack);
		// Stacks without stored enchantments, or without a matching one, get no overlay.
		if (gadget == null) return false;

		// Small gadget icon in the lower-right corner of the slot
		float scale = 0.625F;
		// At scale 0.625 the 16-pixel icon becomes 10 pixels, so an offset of 6 places it from 6
		// to 16, in the lower-right of the slot.
		int iconX = xOffset + 6;
		int iconY = yOffset + 6;
		// Pushing and popping the pose keeps the translate and scale from affecting anything drawn
		// after this.
		graphics.pose().pushMatrix();
		graphics.pose().translate(iconX, iconY);
		graphics.pose().scale(scale, scale);
		graphics.renderItem(new ItemStack(gadget), 0, 0);
		graphics.pose().popMatrix();
		return false;
	}

	private static Item getGadgetItem(ItemStack stack) {
		ItemEnchantments stored = stack.get(DataComponents.STORED_ENCHANTMENTS);
		if (stored == null || stored.isEmpty()) return null;

		// When several stored enchantments match, the entry set's iteration order decides which
		// gadget is shown.
		for (var entry : stored.entrySet()) {
			Holder<Enchantment> enchHolder = entry.getKey();
			if (enchHolder.is(ModEnchantments.ANIMAL_SNATCHER))
				return ModItems.TIME_NET.get();
			else if (enchHolder.is(ModEnchantments.GUARDIANS_NIGHTMARE))
				return ModItems.WATER_NET.get();
			else if (enchHolder.is(ModEnchantments.STINKIER_ODOR))
				return ModItems.BANANARANG.get();
			else if (enchHolder.is(ModEnchantments.MUCH_STINKIER_ODOR))
				return ModItems.BANANARANG.get();
			else if (enchHolder.is(ModEnchantments.WALL_CRUSHER))
				return ModItems.MEGA_PUNCH.get();
			else if (enchHolder.is(ModEnchantments.PEEL_PLOW))
				return ModItems.SUPER_HOOP.get();
		}
		return null;
	}
}
