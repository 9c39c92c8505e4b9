// Stand-in for Minecraft 1.21.11's Orientation: only the members this mod calls.
package net.minecraft.world.level.redstone;

public class Orientation {
}
