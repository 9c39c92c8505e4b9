/*
 * Tests that put monkey spawn placement rules through SpawnPlacements.checkSpawnRules with the
 * NATURAL reason. Each test edits blocks around a spot and checks whether that spot is accepted.
 * The cases are a floor and jack o'lantern distance for yellow monkeys, water or lava beneath
 * sky-blue monkeys, a roof over creeper monkeys, and repeated tries for villager monkeys.
 */
package com.callevan.apeescape.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Monkey spawn placement rules, checked as the host checks a natural spawn. */
class MonkeySpawnRulesTest {
    private final ServerLevel level = TestWorld.level();

    private boolean canSpawn(EntityType<?> type, BlockPos pos) {
        // The rules get the level's own random source, so any random part of a rule can vary
        // between calls.
        return SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, pos, level.random);
    }

    @Test
    void monkeysNeedAFloorAndNoJackOLanternWithinTwentyBlocks() {
        EntityType<?> yellow = ModEntities.YELLOW_MONKEY.get();
        assertTrue(canSpawn(yellow, new BlockPos(0, 64, 0)));
        // Spawning at y 64 passes but y 70, higher up with no floor under it, fails.
        assertFalse(canSpawn(yellow, new BlockPos(0, 70, 0)));
        level.setBlock(new BlockPos(21, 64, 0), Blocks.JACK_O_LANTERN.defaultBlockState(), 3);
        assertTrue(canSpawn(yellow, new BlockPos(0, 64, 0)));
        // The lantern is 21 blocks from x 0, which is allowed, and 20 blocks from x 1, which is
        // refused, so a distance of exactly 20 still blocks a spawn.
        assertFalse(canSpawn(yellow, new BlockPos(1, 64, 0)));
    }

    @Test
    void skyBlueMonkeysSpawnByWaterNeverOnLava() {
        EntityType<?> skyBlue = ModEntities.SKY_BLUE_MONKEY.get();
        assertFalse(canSpawn(skyBlue, new BlockPos(0, 64, 0))); // plain stone, nothing around
        // This replaces the block directly under the spawn spot.
        level.setBlock(new BlockPos(0, 63, 0), Blocks.LAVA.defaultBlockState(), 3);
        assertFalse(canSpawn(skyBlue, new BlockPos(0, 64, 0)));
        level.setBlock(new BlockPos(0, 63, 0), Blocks.WATER.defaultBlockState(), 3);
        assertTrue(canSpawn(skyBlue, new BlockPos(0, 64, 0))); // swimming
        // The water at (0, 63, 0) is 8 blocks off on x and z and 1 on y from this spot.
        assertTrue(canSpawn(skyBlue, new BlockPos(8, 64, 8))); // on the floor, water within ten blocks
    }

    @Test
    void creeperMonkeysOnlyInTheDark() {
        EntityType<?> creeper = ModEntities.CREEPER_MONKEY.get();
        assertFalse(canSpawn(creeper, new BlockPos(0, 64, 0))); // open sky
        // Stone three blocks above the spot shuts out the sky.
        level.setBlock(new BlockPos(0, 67, 0), Blocks.STONE.defaultBlockState(), 3);
        assertTrue(canSpawn(creeper, new BlockPos(0, 64, 0)));
    }

    @Test
    void villagerMonkeysNeverOutsideAVillage() {
        // The check is repeated 100 times because the rules receive a random source, and not one
        // attempt may pass outside a village.
        for (int i = 0; i < 100; i++) assertFalse(canSpawn(ModEntities.VILLAGER_MONKEY.get(), new BlockPos(0, 64, 0)));
    }
}
