/*
 * An item that can be enchanted with enchantability 10 and shows the blocking pose while in use;
 * it has no other behaviour of its own.
 */
package com.callevan.apeescape.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.enchantment.Enchantable;

public class TimeNetItem extends Item {

    public TimeNetItem(Properties properties) {
        super(properties.component(DataComponents.ENCHANTABLE, new Enchantable(10)));
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BLOCK;
    }
}
