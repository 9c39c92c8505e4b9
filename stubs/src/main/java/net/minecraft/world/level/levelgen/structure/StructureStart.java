// Stand-in for Minecraft 1.21.11's StructureStart: only the invalid start (no structures are generated).
package net.minecraft.world.level.levelgen.structure;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart();

    /** A start with pieces; the invalid start has none. */
    public boolean isValid() { return this != INVALID_START; }
}
