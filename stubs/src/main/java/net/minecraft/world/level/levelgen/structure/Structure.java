// Stand-in for Minecraft 1.21.11's Structure: only the type (no world generation).
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
