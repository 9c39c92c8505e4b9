/*
 * A single-stacking, common-rarity item whose only custom behaviour is showing the shield block
 * pose while it is in use.
 */
package com.callevan.apeescape.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Rarity;

public class StunClubItem extends Item {
	public StunClubItem(Properties properties) {
		super(properties.stacksTo(1).rarity(Rarity.COMMON));
	}

	// Use for drawing the item like a shield.
	@Override
	public ItemUseAnimation getUseAnimation(ItemStack stack) {
		return ItemUseAnimation.BLOCK;
	}
}
