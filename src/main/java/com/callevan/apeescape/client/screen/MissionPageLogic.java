/*
 * Computes a mission's progress and whether it can be completed, using the mission's NBT, a root
 * tag of counters and the player's inventory. getProgress returns a [current, max] pair for the
 * progress bar, and canCompleteMission returns a yes/no answer. Both choose a branch by the
 * mission's progressType string and read one counter from rootTag. Some counters are keyed per
 * mission slot with "_" plus slotIndex, and one lives in a nested biomeCaptures tag. Types that
 * match no branch fall back to the mission's req list of item ids and counts, checked against the
 * inventory either item by item or as one pooled shorts total. Both methods use the same branch
 * order and NBT keys, so their answers line up.
 */
package com.callevan.apeescape.client.screen;

import com.callevan.apeescape.mission.MissionManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Pure mission logic.
 * No Minecraft screen/rendering state — only reads NBT + Inventory.
 */
public final class MissionPageLogic {
    /**
     * The class holds only static helpers, and the private constructor keeps it from being
     * instantiated.
     */
    private MissionPageLogic() {}

    /**
     * In canCompleteMission, a mission whose id starts with this prefix counts as complete when
     * its req list is empty.
     */
    private static final String BOSS_MISSION_ID_PREFIX = "boss_tier";

    /**
     * Returns [current, max] for a mission's progress.
     * Used by the progress bar display.
     */
    public static int[] getProgress(CompoundTag mission, CompoundTag rootTag,
                                    Inventory inv, int slotIndex) {
        // A missing progressType reads as the empty string, which matches no branch, so the
        // mission falls through to the missionId and req checks at the end.
        String progressType = mission.getStringOr("progressType", "");
        // A missing progressTarget defaults to 0 here, while canCompleteMission defaults most
        // types to 1, so the bar for such a mission reads current over 0.
        int target = mission.getIntOr("progressTarget", 0);

        if ("capture_in_single_night".equals(progressType)) {
            // Each counter branch reads one int from rootTag, and a null rootTag shows 0 progress
            // instead of throwing.
            int current = rootTag != null ? rootTag.getIntOr("capturesThisNight", 0) : 0;
            return new int[]{current, target};
        }
        if ("capture_at_night".equals(progressType)) {
            int current = rootTag != null ? rootTag.getIntOr("capturesAtNight", 0) : 0;
            return new int[]{current, target};
        }
        if ("capture_in_cave".equals(progressType)) {
            int current = rootTag != null ? rootTag.getIntOr("capturesInCave", 0) : 0;
            return new int[]{current, target};
        }
        if ("capture_in_nether".equals(progressType)) {
            int current = rootTag != null ? rootTag.getIntOr("capturesInNether", 0) : 0;
            return new int[]{current, target};
        }
        if ("capture_imposter_monkeys".equals(progressType)) {
            int current = rootTag != null ? rootTag.getIntOr("capturesImposterMonkeys", 0) : 0;
            return new int[]{current, target};
        }
        if ("capture_alpha_monkeys".equals(progressType)) {
            int current = rootTag != null ? rootTag.getIntOr("capturesAlphaMonkeys", 0) : 0;
            return new int[]{current, target};
        }
        if ("capture_stealth".equals(progressType)) {
            // Stealth captures are stored per mission slot, for example capturesStealth_2 for slot
            // 2. A negative slotIndex means no slot, so progress shows 0.
            int current = (rootTag != null && slotIndex >= 0)
                    ? rootTag.getIntOr("capturesStealth_" + slotIndex, 0) : 0;
            return new int[]{current, target};
        }
        // The combo count is one shared rootTag value, not keyed by slot.
        if ("capture_combo".equals(progressType)) {
            int current = rootTag != null ? rootTag.getIntOr("currentCombo", 0) : 0;
            return new int[]{current, target};
        }
        if ("slip_on_bananas".equals(progressType)) {
            int current = rootTag != null ? rootTag.getIntOr("bananaSlips", 0) : 0;
            return new int[]{current, target};
        }
        if ("pop_balloons".equals(progressType)) {
            int current = (rootTag != null && slotIndex >= 0)
                    ? rootTag.getIntOr("balloonPops_" + slotIndex, 0) : 0;
            // A target of 0 or less is shown as 1, so this bar's maximum is at least 1.
            int goal = target > 0 ? target : 1;
            return new int[]{current, goal};
        }
        if ("capture_in_biome".equals(progressType)) {
            String biome = mission.getStringOr("progressBiome", "");
            int current = 0;
            if (rootTag != null && !biome.isEmpty()) {
                // getCompoundOrEmpty gives an empty tag when biomeCaptures is absent, so the biome
                // lookup then yields 0.
                CompoundTag bc = rootTag.getCompoundOrEmpty("biomeCaptures");
                current = bc.getIntOr(biome, 0);
            }
            return new int[]{current, target};
        }
        // This branch also needs a non-null rootTag. With a null rootTag, a capture_before_timer
        // mission is not handled here and goes on to the missionId and req checks below.
        if ("capture_before_timer".equals(progressType) && rootTag != null) {
            int current = rootTag.getIntOr("capturesInTimer_" + slotIndex, 0);
            return new int[]{current, target};
        }
        if ("deflect_rockets".equals(progressType)) {
            int current = (rootTag != null && slotIndex >= 0)
                    ? rootTag.getIntOr("rocketDeflects_" + slotIndex, 0) : 0;
            return new int[]{current, target};
        }
        if ("disarm_black_monkeys".equals(progressType)) {
            int current = (rootTag != null && slotIndex >= 0)
                    ? rootTag.getIntOr("gunPullsBlack_" + slotIndex, 0) : 0;
            return new int[]{current, target};
        }
        if ("ricochet_multi_stun".equals(progressType)) {
            int current = rootTag != null ? rootTag.getIntOr("ricochetBurstMax", 0) : 0;
            return new int[]{current, target};
        }
        if ("slingback_rocket_hits".equals(progressType)) {
            int current = rootTag != null ? rootTag.getIntOr("slingbackRocketHits", 0) : 0;
            return new int[]{current, target};
        }
        if ("mega_punch_stuns".equals(progressType)) {
            int current = rootTag != null ? rootTag.getIntOr("megaPunchStuns", 0) : 0;
            return new int[]{current, target};
        }
        if ("hoop_multi_stun".equals(progressType)) {
            int current = rootTag != null ? rootTag.getIntOr("hoopDashStunMax", 0) : 0;
            return new int[]{current, target};
        }
        if ("bananarang_lure_stun".equals(progressType)) {
            int current = rootTag != null ? rootTag.getIntOr("bananarangLureStunMax", 0) : 0;
            return new int[]{current, target};
        }
        if ("capture_monkeys".equals(progressType)) {
            int current = rootTag != null ? rootTag.getIntOr("capturesTotal", 0) : 0;
            return new int[]{current, target};
        }
        if ("capture_variant_monkeys".equals(progressType)) {
            // The variant name comes from the progressBiome field and is appended to
            // capturesVariant_, so a variant "gold" reads capturesVariant_gold.
            String variant = mission.getStringOr("progressBiome", "");
            int current = 0;
            if (rootTag != null && !variant.isEmpty()) {
                current = rootTag.getIntOr("capturesVariant_" + variant, 0);
            }
            return new int[]{current, target};
        }
        // This handles missions whose id contains pop_balloons but whose progressType matched no
        // branch above. It reads the same per-slot counter, but a nonpositive target is shown as 3
        // instead of 1.
        String missionId = mission.getStringOr("missionId", "");
        if (missionId.contains("pop_balloons")) {
            int current = (rootTag != null && slotIndex >= 0)
                    ? rootTag.getIntOr("balloonPops_" + slotIndex, 0) : 0;
            int goal = target > 0 ? target : 3;
            return new int[]{current, goal};
        }

        // From here on, progress comes from the req list, where each entry is a compound holding
        // an item id and a count.
        ListTag req = mission.getListOrEmpty("req");
        // A mission with no requirements reports [0, 0], which is also what a boss mission with no
        // req list shows.
        if (req.isEmpty()) return new int[]{0, 0};
        // Without an inventory nothing can be counted, so the bar shows zero out of the target, or
        // out of 1 when the target is 0 or less.
        if (inv == null) return new int[]{0, target > 0 ? target : 1};

        // getBoolean returns an Optional, so a missing flag means false.
        boolean shortsAnyMix = mission.getBoolean("shortsAnyMix").orElse(false);
        // These two mission ids use per-item counting even when the pooled flag is set.
        if ("collect_shorts_gold".equals(missionId) || "collect_shorts_silver".equals(missionId))
            shortsAnyMix = false;

        if (shortsAnyMix) {
            // In pooled mode the counts of all entries are summed and compared with one shorts
            // total from MissionManager, so any mix fills the need. For example, counts 2 and 3
            // give a max of 5. totalHave is returned unclamped, so current can exceed max.
            int totalNeed = 0;
            for (int i = 0; i < req.size(); i++)
                totalNeed += req.getCompoundOrEmpty(i).getIntOr("count", 0);
            int totalHave = MissionManager.getShortsCount(inv);
            return new int[]{totalHave, totalNeed};
        }

        int current = 0;
        int totalNeed = 0;
        for (int i = 0; i < req.size(); i++) {
            CompoundTag e = req.getCompoundOrEmpty(i);
            String idStr = e.getStringOr("id", "");
            int need = e.getIntOr("count", 0);
            // An entry with no id or a nonpositive count is skipped and adds nothing to either
            // total.
            if (idStr.isEmpty() || need <= 0) continue;
            try {
                // Identifier.parse throws on a malformed id, and the catch below then drops that
                // entry from both totals. An id with no registered item is dropped the same way
                // through the null check.
                var rl = Identifier.parse(idStr);
                Item item = BuiltInRegistries.ITEM.get(rl)
                        .map(h -> h.value()).orElse(null);
                if (item == null) continue;
                int have = countItem(inv, item);
                // Each item's contribution is capped at its own need, so a surplus of one item
                // cannot cover another. Needing 5 of A and 2 of B while holding 9 A and 0 B gives
                // [5, 7].
                current += Math.min(have, need);
                totalNeed += need;
            } catch (Exception ignored) {}
        }
        return new int[]{current, totalNeed};
    }

    /**
     * Checks whether a mission's requirements are fully met.
     */
    static boolean canCompleteMission(CompoundTag missionTag, CompoundTag rootTag,
                                      Inventory inv, int slotIndex) {
        // Each counter branch below also requires target > 0, so a stored target of 0 or less
        // never completes. The first seven types default a missing target to 0, which therefore
        // never completes, while the rest default to 1.
        String progressType = missionTag.getStringOr("progressType", "");

        if ("capture_in_single_night".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 0);
            int current = rootTag != null ? rootTag.getIntOr("capturesThisNight", 0) : 0;
            return target > 0 && current >= target;
        }
        if ("capture_at_night".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 0);
            int current = rootTag != null ? rootTag.getIntOr("capturesAtNight", 0) : 0;
            return target > 0 && current >= target;
        }
        if ("capture_in_cave".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 0);
            int current = rootTag != null ? rootTag.getIntOr("capturesInCave", 0) : 0;
            return target > 0 && current >= target;
        }
        if ("capture_in_nether".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 0);
            int current = rootTag != null ? rootTag.getIntOr("capturesInNether", 0) : 0;
            return target > 0 && current >= target;
        }
        if ("capture_imposter_monkeys".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 0);
            int current = rootTag != null ? rootTag.getIntOr("capturesImposterMonkeys", 0) : 0;
            return target > 0 && current >= target;
        }
        if ("capture_alpha_monkeys".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 0);
            int current = rootTag != null ? rootTag.getIntOr("capturesAlphaMonkeys", 0) : 0;
            return target > 0 && current >= target;
        }
        if ("capture_stealth".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 0);
            int current = (rootTag != null && slotIndex >= 0)
                    ? rootTag.getIntOr("capturesStealth_" + slotIndex, 0) : 0;
            return target > 0 && current >= target;
        }
        if ("capture_combo".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 1);
            int current = rootTag != null ? rootTag.getIntOr("currentCombo", 0) : 0;
            return target > 0 && current >= target;
        }
        if ("slip_on_bananas".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 1);
            int current = rootTag != null ? rootTag.getIntOr("bananaSlips", 0) : 0;
            return target > 0 && current >= target;
        }
        if ("pop_balloons".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 1);
            int current = (rootTag != null && slotIndex >= 0)
                    ? rootTag.getIntOr("balloonPops_" + slotIndex, 0) : 0;
            return target > 0 && current >= target;
        }
        if ("capture_in_biome".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 1);
            String biome = missionTag.getStringOr("progressBiome", "");
            int current = 0;
            if (rootTag != null && !biome.isEmpty()) {
                CompoundTag bc = rootTag.getCompoundOrEmpty("biomeCaptures");
                current = bc.getIntOr(biome, 0);
            }
            // An empty progressBiome never completes, even though its count would simply be 0.
            return target > 0 && !biome.isEmpty() && current >= target;
        }
        if ("capture_before_timer".equals(progressType)) {
            // A timed mission completes only while its slot's timer is running. timerRemaining_
            // plus the slot must be above 0, and a missing value reads as 0, so with no stored
            // timer the mission cannot complete.
            if (slotIndex < 0 || rootTag == null) return false;
            long remaining = rootTag.getLongOr("timerRemaining_" + slotIndex, 0L);
            if (remaining <= 0) return false;
            int target = missionTag.getIntOr("progressTarget", 1);
            int current = rootTag.getIntOr("capturesInTimer_" + slotIndex, 0);
            return target > 0 && current >= target;
        }
        if ("deflect_rockets".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 1);
            int current = (rootTag != null && slotIndex >= 0)
                    ? rootTag.getIntOr("rocketDeflects_" + slotIndex, 0) : 0;
            return target > 0 && current >= target;
        }
        if ("disarm_black_monkeys".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 1);
            int current = (rootTag != null && slotIndex >= 0)
                    ? rootTag.getIntOr("gunPullsBlack_" + slotIndex, 0) : 0;
            return target > 0 && current >= target;
        }
        if ("ricochet_multi_stun".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 1);
            int cur = rootTag != null ? rootTag.getIntOr("ricochetBurstMax", 0) : 0;
            return target > 0 && cur >= target;
        }
        if ("slingback_rocket_hits".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 1);
            int cur = rootTag != null ? rootTag.getIntOr("slingbackRocketHits", 0) : 0;
            return target > 0 && cur >= target;
        }
        if ("mega_punch_stuns".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 1);
            int cur = rootTag != null ? rootTag.getIntOr("megaPunchStuns", 0) : 0;
            return target > 0 && cur >= target;
        }
        if ("hoop_multi_stun".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 1);
            int cur = rootTag != null ? rootTag.getIntOr("hoopDashStunMax", 0) : 0;
            return target > 0 && cur >= target;
        }
        if ("bananarang_lure_stun".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 1);
            int cur = rootTag != null ? rootTag.getIntOr("bananarangLureStunMax", 0) : 0;
            return target > 0 && cur >= target;
        }
        if ("capture_monkeys".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 1);
            int cur = rootTag != null ? rootTag.getIntOr("capturesTotal", 0) : 0;
            return target > 0 && cur >= target;
        }
        if ("capture_variant_monkeys".equals(progressType)) {
            int target = missionTag.getIntOr("progressTarget", 1);
            String variant = missionTag.getStringOr("progressBiome", "");
            int cur = 0;
            if (rootTag != null && !variant.isEmpty()) {
                cur = rootTag.getIntOr("capturesVariant_" + variant, 0);
            }
            return target > 0 && !variant.isEmpty() && cur >= target;
        }

        // Item-based requirements; missions without any count only when they are boss missions
        ListTag req = missionTag.getListOrEmpty("req");
        if (req.isEmpty()) {
            // For example, a mission id boss_tier1 with no req entries passes on this check alone,
            // while any other id with an empty req list fails.
            return missionTag.getStringOr("missionId", "").startsWith(BOSS_MISSION_ID_PREFIX);
        }
        // A null inventory fails every mission that reaches the item checks.
        if (inv == null) return false;

        boolean shortsAnyMix = missionTag.getBoolean("shortsAnyMix").orElse(false);
        String missionId = missionTag.getStringOr("missionId", "");
        if ("collect_shorts_gold".equals(missionId) || "collect_shorts_silver".equals(missionId))
            shortsAnyMix = false;

        if (shortsAnyMix) {
            int totalNeed = 0;
            for (int i = 0; i < req.size(); i++)
                totalNeed += req.getCompoundOrEmpty(i).getIntOr("count", 0);
            // A pooled need that sums to 0 or less is treated as incomplete rather than trivially
            // met.
            if (totalNeed <= 0) return false;
            int totalHave = MissionManager.getShortsCount(inv);
            return totalHave >= totalNeed;
        }

        for (int i = 0; i < req.size(); i++) {
            CompoundTag e = req.getCompoundOrEmpty(i);
            String idStr = e.getStringOr("id", "");
            int count = e.getIntOr("count", 0);
            // Skipped entries impose no requirement, so a req list made only of empty or
            // nonpositive entries returns true.
            if (idStr.isEmpty() || count <= 0) continue;
            try {
                // A malformed id or an unregistered item is skipped here rather than failing the
                // mission, so such entries also impose no requirement.
                Identifier rl = Identifier.parse(idStr);
                Item item = BuiltInRegistries.ITEM.get(rl)
                        .map(h -> h.value()).orElse(null);
                if (item == null) continue;
                int have = 0;
                // This sums matching stacks over every slot, the same scan countItem performs.
                for (int s = 0; s < inv.getContainerSize(); s++) {
                    ItemStack st = inv.getItem(s);
                    if (st.getItem() == item) have += st.getCount();
                }
                // Any single requirement short of its count fails at once, with none of the
                // partial credit getProgress gives.
                if (have < count) return false;
            } catch (Exception ignored) {}
        }
        // This is reached only when every entry that named a known item with a positive count was
        // met.
        return true;
    }

    /** Counts items of a given type across the entire inventory. */
    public static int countItem(Inventory inv, Item item) {
        // Stacks are matched by Item identity alone, so other data on a stack does not affect the
        // count. inv must be non-null, since it is used directly.
        int c = 0;
        for (int i = 0; i < inv.getContainerSize(); i++)
            if (inv.getItem(i).getItem() == item) c += inv.getItem(i).getCount();
        return c;
    }
}
