/*
 * Makes a monkey variant that keeps the base attributes and goals, adds no goals of its own, drops
 * yellow shorts and reports "unknown" as its icon color.
 */
package com.callevan.apeescape.entity;

import com.callevan.apeescape.registry.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class UnknownMonkeyEntity extends MonkeyEntity {

    public UnknownMonkeyEntity(EntityType<? extends UnknownMonkeyEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createUnknownAttributes() {
        return MonkeyEntity.createAttributes();
    }

    @Override
    public ItemStack getDropItem() {
        return new ItemStack(ModItems.YELLOW_SHORTS.get(), this.getDropCount());
    }

    @Override
    protected void addVariantGoals() {
    }

    @Override
    public String getIconColor() {
        return "unknown";
    }
}
