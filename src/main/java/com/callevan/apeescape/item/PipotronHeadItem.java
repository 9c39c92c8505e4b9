/*
 * A block item that is always equipped into the head armor slot, so the placed block can also be
 * worn as a helmet.
 */
package com.callevan.apeescape.item;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class PipotronHeadItem extends BlockItem {

    public PipotronHeadItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public EquipmentSlot getEquipmentSlot(ItemStack stack) {
        // Every stack of this item reports the head slot, whatever the stack holds.
        return EquipmentSlot.HEAD;
    }
}
