// Stand-in for Minecraft 1.21.11's StructureManager: no structures exist, so every lookup is the invalid start.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) { return StructureStart.INVALID_START; }
}
