// Stand-in for Minecraft 1.21.11's Rarity: only the members this mod calls.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON
}
