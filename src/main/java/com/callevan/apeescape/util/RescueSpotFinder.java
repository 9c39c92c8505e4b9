package com.callevan.apeescape.util;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Finds where the Pipotchi can set down a player it rescues from lava. */
public final class RescueSpotFinder {
    private RescueSpotFinder() {
    }

    /**
     * The nearest feet position within {@code radius} of {@code center} with a solid, non-lava floor
     * and two free blocks above (no lava or fire), or null if there is none.
     */
    @Nullable
    public static BlockPos findNearestSafeSpot(ServerLevel level, BlockPos center, int radius) {
        BlockPos best = null;
        double bestDist = (double) radius * radius + 1;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    double dist = dx * dx + dy * dy + dz * dz;
                    if (dist >= bestDist) continue;
                    BlockPos feet = center.offset(dx, dy, dz);
                    if (isSafe(level, feet)) {
                        best = feet;
                        bestDist = dist;
                    }
                }
            }
        }
        return best;
    }

    private static boolean isSafe(ServerLevel level, BlockPos feet) {
        BlockPos floor = feet.below();
        return level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)
                && !level.getFluidState(floor).is(FluidTags.LAVA)
                && isFree(level, feet) && isFree(level, feet.above());
    }

    private static boolean isFree(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getCollisionShape(level, pos).isEmpty()
                && !state.is(Blocks.FIRE) && !state.is(Blocks.SOUL_FIRE)
                && !level.getFluidState(pos).is(FluidTags.LAVA);
    }
}
