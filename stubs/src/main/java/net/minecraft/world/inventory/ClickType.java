// Stand-in for Minecraft 1.21.11's ClickType: only the members this mod calls.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE
}
