// Stand-in for Minecraft 1.21.11's RenderShape: only the members this mod calls.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, MODEL }
