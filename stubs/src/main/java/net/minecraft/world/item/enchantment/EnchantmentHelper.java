// Stand-in for Minecraft 1.21.11's EnchantmentHelper: only the members this mod calls; reads the stack's enchantments.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EnchantmentHelper {
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }
    public static int getTagEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        // This matches getItemEnchantmentLevel here, while under NeoForge the item lookup can be
        // overridden by the item and only this method reads the enchantments component alone.
        return getItemEnchantmentLevel(enchantment, stack);
    }
    /** An enchanted book storing the enchantment. */
    public static ItemStack createBook(EnchantmentInstance instance) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        ItemEnchantments.Mutable stored = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        stored.set(instance.enchantment(), instance.level());
        book.set(DataComponents.STORED_ENCHANTMENTS, stored.toImmutable());
        return book;
    }
}
