/*
 * Supplies the blue pipotron's colour key, capture loot and combat numbers as overrides on
 * PipotronEntity. Each capture rolls the entity's random source once, and the catcher's
 * progression level picks the loot table. Only a server-side player has that level looked up.
 */
package com.callevan.apeescape.entity;

import com.callevan.apeescape.mission.ProtagonistLevel;
import com.callevan.apeescape.registry.ModEnchantments;
import com.callevan.apeescape.registry.ModItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;

public class PipotronBlueEntity extends PipotronEntity {

    public PipotronBlueEntity(EntityType<? extends PipotronBlueEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public String getPipotronColor() { return "blue"; }

    // Blue: below level 25, 35% head; at level 25+, 50% Animal Snatcher book,
    // 35% head, otherwise nothing.
    @Override
    public List<ItemStack> getCaptureDrops(@Nullable Player catcher) {
        // A null catcher or a non-server player counts as level 0, so they only ever get the
        // low-level head roll.
        int playerLevel = (catcher instanceof ServerPlayer sp) ? ProtagonistLevel.getLevel(sp) : 0;
        // One roll decides the whole drop and the thresholds are cumulative. For example, r = 0.6
        // at level 25+ misses the book band below 0.50 and lands in the head band below 0.85.
        float r = random.nextFloat();
        if (playerLevel >= 25) {
            if (r < 0.50f) {
                ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
                // lookupOrThrow and getOrThrow throw if the enchantment registry or the Animal
                // Snatcher entry is absent, so a plain book is never returned.
                Registry<Enchantment> enchReg = this.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
                Holder.Reference<Enchantment> ench = enchReg.getOrThrow(ModEnchantments.ANIMAL_SNATCHER);
                // Starting from an empty set means the book stores only Animal Snatcher, at level
                // 1.
                ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
                mutable.set(ench, 1);
                book.set(DataComponents.STORED_ENCHANTMENTS, mutable.toImmutable());
                return List.of(book);
            } else if (r < 0.85f) {
                return List.of(new ItemStack(ModItems.PIPOTRON_BLUE_HEAD.get(), 1));
            }
        } else {
            if (r < 0.35f) {
                return List.of(new ItemStack(ModItems.PIPOTRON_BLUE_HEAD.get(), 1));
            }
        }
        // Rolls past every band give an empty list, meaning no drop.
        return List.of();
    }

    // -- Combat tuning ---------------------------------------------------
    // Slowest swing rate of the pipotrons; sits at defensive range
    // (4-6 blocks).

    @Override
    protected float getAttackSpeedScale() { return 0.48f; }

    @Override
    protected float getFightPreferredMin() { return 4.0f; }

    @Override
    protected float getFightPreferredMax() { return 6.0f; }
}
