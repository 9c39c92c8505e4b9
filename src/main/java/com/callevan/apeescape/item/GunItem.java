package com.callevan.apeescape.item;

import net.minecraft.world.item.Item;

/**
 * The Gun item; a non-stacking item with no behaviour of its own.
 */
public class GunItem extends Item {

    public GunItem(Properties properties) {
        super(properties.stacksTo(1));
    }
}
