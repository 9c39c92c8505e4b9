// Stand-in for Minecraft 1.21.11's BlockPositionSource: only the members this mod calls.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.BlockPos;

public record BlockPositionSource(BlockPos pos) implements PositionSource {}
