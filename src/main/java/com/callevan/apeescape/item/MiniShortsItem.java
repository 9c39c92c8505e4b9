package com.callevan.apeescape.item;

import net.minecraft.world.item.Item;

/** Small shorts for the Pipotchi's shorts slot; the colour sets the Pipotchi's variant. */
public class MiniShortsItem extends Item {
    public MiniShortsItem(Properties properties) {
        super(properties.stacksTo(64));
    }
}
