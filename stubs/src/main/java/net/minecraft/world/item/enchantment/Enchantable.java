// Stand-in for Minecraft 1.21.11's Enchantable component: the item's enchantability.
package net.minecraft.world.item.enchantment;

public record Enchantable(int value) {
}
