package com.callevan.apeescape.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.callevan.apeescape.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Where a lava rescue may set the player down. */
class RescueSpotFinderTest {

    @Test
    void nearestLedgeWithFloorAndHeadroomOrNothing() {
        ServerLevel level = TestWorld.level();
        // Lava fills x from -8 to 4, so the nearest floor beside it is x 5, within radius 6.
        for (int x = -8; x <= 4; x++) for (int z = -8; z <= 8; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.LAVA.defaultBlockState(), 3);
        BlockPos center = new BlockPos(0, 64, 0);
        // Five blocks from the centre, along x.
        assertEquals(new BlockPos(5, 64, 0), RescueSpotFinder.findNearestSafeSpot(level, center, 6));

        // no headroom on the nearest spot and fire on the next: the one after
        level.setBlock(new BlockPos(5, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(5, 64, -1), Blocks.FIRE.defaultBlockState(), 3);
        assertEquals(new BlockPos(5, 64, 1), RescueSpotFinder.findNearestSafeSpot(level, center, 6));

        // Radius 4 reaches only as far as x 4, all lava, so no spot is found.
        assertNull(RescueSpotFinder.findNearestSafeSpot(level, center, 4)); // only lava in reach
    }
}
