/*
 * Defines the red pipotron as a close-range brawler variant of PipotronEntity. It supplies its
 * colour key, a drop roll, ability timings, combat spacing, its own attribute set and damage for
 * three special attacks. Unlike the blue variant's level-gated list, the drop here is one stack
 * from one random roll and does not depend on who caught the pipotron. createRedPipotronAttributes
 * is a static builder, separate from the instance overrides.
 */
package com.callevan.apeescape.entity;

import com.callevan.apeescape.registry.ModEnchantments;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;

public class PipotronRedEntity extends PipotronEntity {

    public PipotronRedEntity(EntityType<? extends PipotronRedEntity> type, Level level) {
        super(type, level);
    }

    @Override public String getPipotronColor() { return "red"; }

    // Red: 50% Guardian's Nightmare book, 35% head, otherwise nothing.
    @Override
    public ItemStack getDropItem() {
        // The bands are cumulative: below 0.50 gives the book, 0.50 up to 0.85 gives the head
        // (35%), and the remaining 15% gives nothing. For example, r = 0.9 returns
        // ItemStack.EMPTY.
        float r = random.nextFloat();
        if (r < 0.50f) {
            ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
            // Resolving through this level's registry access throws if Guardian's Nightmare is not
            // registered. Otherwise the book stores that single enchantment at level 1.
            Registry<Enchantment> enchReg = this.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            Holder.Reference<Enchantment> ench = enchReg.getOrThrow(ModEnchantments.GUARDIANS_NIGHTMARE);
            ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
            mutable.set(ench, 1);
            book.set(DataComponents.STORED_ENCHANTMENTS, mutable.toImmutable());
            return book;
        } else if (r < 0.85f) {
            return new ItemStack(ModItems.PIPOTRON_RED_HEAD.get(), 1);
        }
        return ItemStack.EMPTY;
    }

    // -------------------------------------------------------------------------
    // Abilities
    // -------------------------------------------------------------------------

    @Override
    protected float getBetweenAttackTeleportChance() { return 0.20f; }

    @Override
    protected int getRockCyclePeriod() { return 55; }

    @Override
    protected int getRockLungeTicks() { return 10; }

    @Override
    protected float getRockLungeSpeed() { return 0.30f; }

    // -- Combat tuning: brawler -------------------------------------------
    // Fastest swing rate of the pipotrons and tight melee range.

    @Override
    protected float getAttackSpeedScale() { return 0.70f; }

    @Override
    protected float getFightPreferredMin() { return 3.0f; }

    @Override
    protected float getFightPreferredMax() { return 5.5f; }

    // -- Backing stats ------------------------------------------------------
    // 130 max health, 16 attack damage, 90% knockback resistance.

    public static AttributeSupplier.Builder createRedPipotronAttributes() {
        // Starts from the generic mob attribute set and overrides five values. Two of them are not
        // in the note above: movement speed 0.56 and follow range 32.
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH,       130.0d)
            .add(Attributes.ATTACK_DAMAGE,     16.0d)
            .add(Attributes.MOVEMENT_SPEED,    0.56d)
            .add(Attributes.FOLLOW_RANGE,     32.0d)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.90d);
    }

    // -- Special attack damage ----------------------------------------------

    @Override protected float getDarkThrusterDamage() { return 11.0f; }
    /**
     * Of the three special attacks, the seance hits hardest at 14, above the dark thruster's 11
     * and the vortex drop's 8.
     */
    @Override protected float getSeanceDamage()       { return 14.0f; }
    @Override protected float getVortexDropDamage()   { return 8.0f; }

}
