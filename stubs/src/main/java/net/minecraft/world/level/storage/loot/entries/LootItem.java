// Stand-in for Minecraft 1.21.11's LootItem: an entry that makes a stack of its item, then applies its functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public record LootItem(Item item, List<LootItemFunction> functions) {
    public static Builder lootTableItem(ItemLike item) { return new Builder(item.asItem()); }

    public ItemStack createItemStack(LootContext ctx) {
        ItemStack stack = new ItemStack(item);
        for (LootItemFunction f : functions) stack = f.apply(stack, ctx);
        return stack;
    }

    public static class Builder {
        private final Item item;
        private final List<LootItemFunction> functions = new ArrayList<>();

        Builder(Item item) { this.item = item; }

        public Builder apply(LootItemFunction.Builder function) { functions.add(function.build()); return this; }
        public LootItem build() { return new LootItem(item, List.copyOf(functions)); }
    }
}
