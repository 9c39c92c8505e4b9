package com.callevan.apeescape.item;

import net.minecraft.world.item.Item;

/** Reward item handed out for protagonist levels. */
public class PipoCircuit extends Item {
    public PipoCircuit(Properties properties) {
        super(properties);
    }
}
