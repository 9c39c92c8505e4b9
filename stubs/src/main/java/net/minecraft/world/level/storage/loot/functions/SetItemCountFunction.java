// Stand-in for Minecraft 1.21.11's SetItemCountFunction: sets the stack's count from a number provider.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public record SetItemCountFunction(NumberProvider value) implements LootItemFunction {
    public static LootItemFunction.Builder setCount(NumberProvider value) { return () -> new SetItemCountFunction(value); }

    @Override public ItemStack apply(ItemStack stack, LootContext ctx) {
        stack.setCount(value.getInt(ctx));
        return stack;
    }
}
