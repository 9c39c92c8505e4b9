package com.callevan.apeescape.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/** Ricochet ammo for the Slingback. */
public class RicochetItem extends Item {
    public RicochetItem(Properties properties) {
        super(properties
            .stacksTo(64) // Ricochet pellets stack to 64
            .rarity(Rarity.COMMON));
    }
}
