package com.callevan.apeescape.item;

import com.callevan.apeescape.registry.ModBlocks;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;

/** Places the monkey head block and can also be worn in the head slot. */
public class MonkeyHeadItem extends BlockItem {
    public MonkeyHeadItem(Properties properties) {
        super(ModBlocks.MONKEY_HEAD.get(), properties.equippable(EquipmentSlot.HEAD));
    }
}
