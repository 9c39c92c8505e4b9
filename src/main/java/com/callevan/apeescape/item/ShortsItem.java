/*
 * A plain item whose only change is a stack limit of 64.
 */
package com.callevan.apeescape.item;

import net.minecraft.world.item.Item;

public class ShortsItem extends Item {
    public ShortsItem(Properties properties) {
        super(properties.stacksTo(64));
    }
}
