package com.callevan.apeescape.item;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;

/** Cosmetic worn in the head slot; its effects are keyed by item where they apply. */
public class CosmeticHeadItem extends Item {
    public CosmeticHeadItem(Properties properties) {
        super(properties.stacksTo(1).equippable(EquipmentSlot.HEAD));
    }
}
