// Stand-in for Minecraft 1.21.11's TooltipFlag: only the members this mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {
}
