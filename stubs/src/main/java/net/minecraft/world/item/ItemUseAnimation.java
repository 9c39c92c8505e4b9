// Stand-in for Minecraft 1.21.11's ItemUseAnimation: only the members this mod calls.
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE, BLOCK, BOW
}
