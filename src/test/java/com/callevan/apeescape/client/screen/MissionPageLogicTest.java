/*
 * Tests MissionPageLogic, which computes a mission's progress as an [current, target] pair and
 * decides whether it can be completed. It reads from the mission's own tag, the synced root tag of
 * counters, the player's inventory and the mission's slot index. Counter-based missions read
 * per-slot keys from the root tag, item missions count inventory stacks against the "req" list,
 * and timer, biome and boss missions add their own completion rules on top of the plain progress
 * comparison.
 */
package com.callevan.apeescape.client.screen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The mission board's progress and completion rules, read from the synced mission tag and the client's inventory. */
class MissionPageLogicTest {
    /**
     * JUnit creates a new test instance for each test method by default, so every test starts from
     * its own inventory field.
     */
    private final Inventory inv = TestWorld.player(TestWorld.level()).getInventory();

    /**
     * Builds a counter mission: only its progress type and target, with no id or item
     * requirements.
     */
    private static CompoundTag mission(String progressType, int target) {
        CompoundTag m = new CompoundTag();
        m.putString("progressType", progressType);
        m.putInt("progressTarget", target);
        return m;
    }

    /**
     * The varargs alternate a String item id and an Integer count. An odd number of values throws
     * ArrayIndexOutOfBoundsException, and wrong types throw ClassCastException.
     */
    private static CompoundTag items(String missionId, boolean anyMix, Object... idsAndCounts) {
        CompoundTag m = new CompoundTag();
        m.putString("missionId", missionId);
        m.putBoolean("shortsAnyMix", anyMix);
        ListTag req = new ListTag();
        for (int i = 0; i < idsAndCounts.length; i += 2) {
            CompoundTag e = new CompoundTag();
            e.putString("id", (String) idsAndCounts[i]);
            e.putInt("count", (Integer) idsAndCounts[i + 1]);
            req.add(e);
        }
        m.put("req", req);
        return m;
    }

    /**
     * Replaces whatever is in the slot rather than adding to it.
     */
    private void give(int slot, Item item, int count) {
        inv.setItem(slot, new ItemStack(item, count));
    }

    @Test
    void countersAreReadPerSlotWhereTheServerKeepsThemPerSlot() {
        CompoundTag root = new CompoundTag();
        // Per-slot counters carry the slot index as a suffix: slot 2 reads capturesStealth_2 and
        // slot 1 reads balloonPops_1.
        root.putInt("capturesStealth_2", 3);
        root.putInt("balloonPops_1", 1);
        CompoundTag stealth = mission("capture_stealth", 3);
        // Slot 2 reads capturesStealth_2 = 3 against target 3, giving [3, 3]; slot 0 has no such
        // key, so the same mission is not completable there.
        assertArrayEquals(new int[]{3, 3}, MissionPageLogic.getProgress(stealth, root, inv, 2));
        assertTrue(MissionPageLogic.canCompleteMission(stealth, root, inv, 2));
        assertFalse(MissionPageLogic.canCompleteMission(stealth, root, inv, 0), "another slot's count does not count");
        assertFalse(MissionPageLogic.canCompleteMission(stealth, root, inv, -1));

        // balloons without a target still need one pop; the legacy id-only form needs three
        assertArrayEquals(new int[]{1, 1}, MissionPageLogic.getProgress(mission("pop_balloons", 0), root, inv, 1));
        CompoundTag legacy = new CompoundTag();
        legacy.putString("missionId", "bronze_pop_balloons");
        // A tag with only missionId and no progressType still reads the same balloon counter, but
        // with a target of 3, giving [1, 3].
        assertArrayEquals(new int[]{1, 3}, MissionPageLogic.getProgress(legacy, root, inv, 1));

        CompoundTag biome = mission("capture_in_biome", 2);
        biome.putString("progressBiome", "minecraft:desert");
        CompoundTag captures = new CompoundTag();
        // Biome captures sit in a nested tag keyed by biome id, not in a slot-suffixed counter.
        captures.putInt("minecraft:desert", 2);
        root.put("biomeCaptures", captures);
        assertTrue(MissionPageLogic.canCompleteMission(biome, root, inv, 0));
        biome.putString("progressBiome", "");
        assertFalse(MissionPageLogic.canCompleteMission(biome, root, inv, 0), "no biome named, nothing to complete");
    }

    @Test
    void aTimerMissionCompletesOnlyWhileItsTimeRuns() {
        CompoundTag timer = mission("capture_before_timer", 2);
        CompoundTag root = new CompoundTag();
        // The progress pair alone reads 2 of 2, yet completion also needs timerRemaining for the
        // same slot, and that key is not present yet.
        root.putInt("capturesInTimer_1", 2);
        assertArrayEquals(new int[]{2, 2}, MissionPageLogic.getProgress(timer, root, inv, 1));
        assertFalse(MissionPageLogic.canCompleteMission(timer, root, inv, 1), "out of time");
        root.putLong("timerRemaining_1", 40);
        assertTrue(MissionPageLogic.canCompleteMission(timer, root, inv, 1));
        root.putInt("capturesInTimer_1", 1);
        // Even with time left, dropping the capture count to 1 below the target of 2 blocks
        // completion.
        assertFalse(MissionPageLogic.canCompleteMission(timer, root, inv, 1));
    }

    @Test
    void itemRequirementsCountEachItemUpToItsNeedAndShortsMixCountsAnyShorts() {
        give(0, ModItems.RED_SHORTS.get(), 10);
        give(1, ModItems.BLUE_SHORTS.get(), 1);
        give(2, ModItems.BLUE_SHORTS.get(), 1);
        CompoundTag each = items("collect_shorts_silver", true, "apeescape:red_shorts", 2, "apeescape:blue_shorts", 3);
        // Although shortsAnyMix is true, this mission id counts per colour, each capped at its
        // need. Red gives min(10, 2) = 2 and blue gives min(2, 3) = 2, so 4 of 5; a third blue
        // short makes it 5 of 5.
        assertArrayEquals(new int[]{4, 5}, MissionPageLogic.getProgress(each, null, inv, 0), "silver asks for each colour, extra reds don't help");
        assertFalse(MissionPageLogic.canCompleteMission(each, null, inv, 0));
        give(3, ModItems.BLUE_SHORTS.get(), 1);
        assertTrue(MissionPageLogic.canCompleteMission(each, null, inv, 0));

        CompoundTag mix = items("trade_shorts", true, "apeescape:green_shorts", 6, "apeescape:white_shorts", 7);
        // The inventory now holds 10 red and 3 blue shorts, 13 in all. These count toward the
        // combined target of 6 + 7 = 13 even though neither requested colour is held.
        assertArrayEquals(new int[]{13, 13}, MissionPageLogic.getProgress(mix, null, inv, 0), "any colours, all counted");
        assertTrue(MissionPageLogic.canCompleteMission(mix, null, inv, 0));
        // A single requirement of 14 is more than the 13 shorts held, so the mission cannot
        // complete.
        assertFalse(MissionPageLogic.canCompleteMission(items("trade_shorts", true, "apeescape:green_shorts", 14), null, inv, 0));
    }

    @Test
    void aMissionWithoutRequirementsCompletesOnlyAsABossMission() {
        // With an empty requirement list, progress is [0, 0]; an ordinary id still cannot
        // complete, while a boss_tier_ id can.
        CompoundTag plain = items("gold_something", false);
        assertArrayEquals(new int[]{0, 0}, MissionPageLogic.getProgress(plain, null, inv, 0));
        assertFalse(MissionPageLogic.canCompleteMission(plain, null, inv, 0));
        assertTrue(MissionPageLogic.canCompleteMission(items("boss_tier_specter", false), null, inv, 0));
    }
}
