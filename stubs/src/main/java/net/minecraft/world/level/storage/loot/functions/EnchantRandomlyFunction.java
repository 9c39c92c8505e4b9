// Stand-in for Minecraft 1.21.11's EnchantRandomlyFunction: a random enchantment of the set at a random level (the mod uses it on books).
package net.minecraft.world.level.storage.loot.functions;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.storage.loot.LootContext;

public record EnchantRandomlyFunction(HolderSet<Enchantment> options) implements LootItemFunction {
    public static Builder randomEnchantment() { return new Builder(); }

    @Override public ItemStack apply(ItemStack stack, LootContext ctx) {
        List<Holder<Enchantment>> all = options.contents();
        if (all.isEmpty()) return stack;
        Holder<Enchantment> pick = all.get(ctx.getRandom().nextInt(all.size()));
        int level = 1 + ctx.getRandom().nextInt(Math.max(1, pick.value().maxLevel()));
        // Always yields a new enchanted book; Minecraft enchants a non-book stack in place and
        // picks a level between the enchantment's minimum and maximum.
        return EnchantmentHelper.createBook(new EnchantmentInstance(pick, level));
    }

    public static class Builder implements LootItemFunction.Builder {
        private HolderSet<Enchantment> options = () -> List.of();

        public Builder withOneOf(HolderSet<Enchantment> options) { this.options = options; return this; }
        @Override public LootItemFunction build() { return new EnchantRandomlyFunction(options); }
    }
}
