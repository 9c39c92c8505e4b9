/*
 * Configures the yellow pipotron variant: its colour key, a drop roll that always yields an item,
 * and combat tuning that favours teleporting at mid range.
 */
package com.callevan.apeescape.entity;

import com.callevan.apeescape.registry.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PipotronYellowEntity extends PipotronEntity {

    public PipotronYellowEntity(EntityType<? extends PipotronYellowEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public String getPipotronColor() { return "yellow"; }

    // Yellow: 35% head, otherwise helmets.
    @Override
    public ItemStack getDropItem() {
        // A roll below 0.35 gives one head. Every other roll falls through to helmets, so this
        // variant never drops nothing.
        if (random.nextFloat() < 0.35f) {
            return new ItemStack(ModItems.PIPOTRON_YELLOW_HEAD.get(), 1);
        }
        // Unlike the head, which is fixed at one, the helmet quantity comes from the inherited
        // getDropCount.
        return new ItemStack(ModItems.PIPOTRON_HELMET.get(), this.getDropCount());
    }

    // -- Combat tuning ---------------------------------------------------
    // Frequent teleports between attacks; fights at 4-6 blocks.

    @Override
    protected float getAttackSpeedScale() { return 0.65f; }

    @Override
    protected float getBetweenAttackTeleportChance() { return 0.45f; }

    @Override
    protected float getFightPreferredMin() { return 4.0f; }

    @Override
    protected float getFightPreferredMax() { return 6.0f; }
}
