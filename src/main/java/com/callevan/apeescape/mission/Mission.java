/*
 * Holds one mission's definition in final fields and converts it to and from an NBT compound for
 * saving. Every constructor ends in the eleven-argument one, which fills defaults for a null id,
 * tier or description, clamps the numbers and turns empty optional strings into null. toTag writes
 * optional fields only when they are set. fromTag reads them back with matching defaults and
 * rebuilds through that same constructor, so loaded values are normalized the same way.
 * Requirements are saved as a list of item registry key and count pairs.
 */
package com.callevan.apeescape.mission;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * A Pipotron mission: collect the required items to complete.
 * Requirements map item -> count.
 * Optional progressType and progressTarget for count-based missions.
 * Optional bossColor, optional progressBiome (only that biome counts).
 * progressTimerDurationTicks: when > 0, the number of ticks the required progress has to be held.
 * shortsAnyMix: requirements can complete in any order.
 */
public class Mission {
    private final String missionId;
    private final String tier;
    private final String description;
    /**
     * Always a private HashMap copy, so changes to the caller's map after construction never reach
     * the mission.
     */
    private final Map<Item, Integer> requirements; // item -> count required
    private final int xpRewardPercent;
    private final String progressType;
    private final int progressTarget;
    private final String bossColor;
    private final String progressBiome;
    /**
     * Zero means no hold timer; negative inputs are raised to zero by the full constructor.
     */
    private final int progressTimerDurationTicks;
    /** Requirements can complete in any order. */
    private final boolean shortsAnyMix;

    public Mission(String missionId, String tier, String description, Map<Item, Integer> requirements, int xpRewardPercent) {
        // Leaves every optional field unset: no progress type, target 0, no boss color or biome,
        // no timer, and shortsAnyMix false through the next constructor.
        this(missionId, tier, description, requirements, xpRewardPercent, null, 0, null, null, 0);
    }

    public Mission(String missionId, String tier, String description, Map<Item, Integer> requirements, int xpRewardPercent, String progressType, int progressTarget) {
        this(missionId, tier, description, requirements, xpRewardPercent, progressType, progressTarget, null, null, 0);
    }

    public Mission(String missionId, String tier, String description, Map<Item, Integer> requirements, int xpRewardPercent, String progressType, int progressTarget, String bossColor) {
        this(missionId, tier, description, requirements, xpRewardPercent, progressType, progressTarget, bossColor, null, 0);
    }

    public Mission(String missionId, String tier, String description, Map<Item, Integer> requirements, int xpRewardPercent, String progressType, int progressTarget, String bossColor, String progressBiome) {
        this(missionId, tier, description, requirements, xpRewardPercent, progressType, progressTarget, bossColor, progressBiome, 0);
    }

    public Mission(String missionId, String tier, String description, Map<Item, Integer> requirements, int xpRewardPercent, String progressType, int progressTarget, String bossColor, String progressBiome, int progressTimerDurationTicks) {
        this(missionId, tier, description, requirements, xpRewardPercent, progressType, progressTarget, bossColor, progressBiome, progressTimerDurationTicks, false);
    }

    public Mission(String missionId, String tier, String description, Map<Item, Integer> requirements, int xpRewardPercent, String progressType, int progressTarget, String bossColor, String progressBiome, int progressTimerDurationTicks, boolean shortsAnyMix) {
        this.missionId = missionId != null ? missionId : "unknown";
        this.tier = tier != null ? tier : "bronze";
        this.description = description != null ? description : "";
        // A null map becomes an empty requirement set rather than failing; the copy stays mutable
        // even when Map.of() is the source.
        this.requirements = new HashMap<>(requirements != null ? requirements : Map.of());
        // Keeps the percentage in 0..100, so 150 becomes 100 and -5 becomes 0.
        this.xpRewardPercent = Math.max(0, Math.min(100, xpRewardPercent));
        // An empty string counts as absent, which lets toTag omit the key and fromTag turn its
        // empty default back into null.
        this.progressType = progressType != null && !progressType.isEmpty() ? progressType : null;
        // A negative target becomes 0, and toTag then leaves it out of the tag.
        this.progressTarget = Math.max(0, progressTarget);
        this.bossColor = bossColor != null && !bossColor.isEmpty() ? bossColor : null;
        this.progressBiome = progressBiome != null && !progressBiome.isEmpty() ? progressBiome : null;
        this.progressTimerDurationTicks = Math.max(0, progressTimerDurationTicks);
        this.shortsAnyMix = shortsAnyMix;
    }

    /** Legacy constructor for backward compatibility */
    public Mission(Map<Item, Integer> requirements, int xpRewardRaw) {
        // Builds a mission with fixed id, tier and description and a 10 percent reward.
        this("legacy", "bronze", "Go ape and capture", requirements, 10);
    }

    public String getMissionId() { return missionId; }
    public String getTier() { return tier; }
    public String getDescription() { return description; }
    /**
     * Returns a fresh copy, so callers cannot change the stored requirements through it.
     */
    public Map<Item, Integer> getRequirements() { return new HashMap<>(requirements); }
    public int getXpRewardPercent() { return xpRewardPercent; }
    /** May be null. */
    public String getProgressType() { return progressType; }
    /** For count-based progress: target value. Otherwise 0. */
    public int getProgressTarget() { return progressTarget; }
    /** Null when not set. */
    public String getBossColor() { return bossColor; }
    /** Only this biome counts. Null = any biome. */
    public String getProgressBiome() { return progressBiome; }
    /** When > 0, complete when holding required progress for this many ticks. */
    public int getProgressTimerDurationTicks() { return progressTimerDurationTicks; }
    /** Requirements can complete in any order. */
    public boolean getShortsAnyMix() { return shortsAnyMix; }

    /**
     * Required fields are always written; each optional one is written only when it differs from
     * the default that fromTag would use.
     */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("missionId", missionId);
        tag.putString("tier", tier);
        tag.putString("desc", description);
        tag.putInt("xpPercent", xpRewardPercent);
        if (progressType != null) tag.putString("progressType", progressType);
        if (progressTarget > 0) tag.putInt("progressTarget", progressTarget);
        if (bossColor != null) tag.putString("bossColor", bossColor);
        if (progressBiome != null) tag.putString("progressBiome", progressBiome);
        if (progressTimerDurationTicks > 0) tag.putInt("progressTimerDurationTicks", progressTimerDurationTicks);
        if (shortsAnyMix) tag.putBoolean("shortsAnyMix", true);
        ListTag reqList = new ListTag();
        for (Map.Entry<Item, Integer> entry : requirements.entrySet()) {
            // Entries whose item yields no registry key are left out of the saved list.
            var itemKey = BuiltInRegistries.ITEM.getKey(entry.getKey());
            if (itemKey != null) {
                CompoundTag reqTag = new CompoundTag();
                reqTag.putString("id", itemKey.toString());
                reqTag.putInt("count", entry.getValue());
                reqList.add(reqTag);
            }
        }
        tag.put("req", reqList);
        return tag;
    }

    public static Mission fromTag(CompoundTag tag) {
        String missionId = tag.getStringOr("missionId", "unknown");
        String tier = tag.getStringOr("tier", "bronze");
        String desc = tag.getStringOr("desc", "");
        // A missing percentage falls back to 10.
        int xpPercent = tag.getIntOr("xpPercent", 10);
        // Legacy: if saved with "xp", convert to percent
        if (tag.contains("xp") && !tag.contains("xpPercent")) {
            int raw = tag.getIntOr("xp", 0);
            // Older saves held a raw "xp" value instead: raw 250 gives 10 + 5 = 15 percent, while
            // raw 600 gives 10 + 12 = 22, which is capped to 20.
            xpPercent = Math.min(20, 10 + raw / 50);
        }
        String progressTypeRaw = tag.getStringOr("progressType", "");
        // The empty default stands for a missing key, so it maps back to null just as the
        // constructor would.
        String progressType = progressTypeRaw.isEmpty() ? null : progressTypeRaw;
        int progressTarget = tag.getIntOr("progressTarget", 0);
        String bossColorRaw = tag.getStringOr("bossColor", "");
        String bossColor = bossColorRaw.isEmpty() ? null : bossColorRaw;
        String progressBiomeRaw = tag.getStringOr("progressBiome", "");
        String progressBiome = progressBiomeRaw.isEmpty() ? null : progressBiomeRaw;
        int progressTimerDurationTicks = tag.getIntOr("progressTimerDurationTicks", 0);
        // getBoolean returns an Optional here, so a missing flag reads as false.
        boolean shortsAnyMix = tag.getBoolean("shortsAnyMix").orElse(false);
        Map<Item, Integer> reqs = new HashMap<>();
        ListTag reqList = tag.getListOrEmpty("req");
        for (int i = 0; i < reqList.size(); i++) {
            CompoundTag reqTag = reqList.getCompoundOrEmpty(i);
            String itemIdStr = reqTag.getStringOr("id", "");
            int count = reqTag.getIntOr("count", 0);
            // Entries with no id or with a count of zero or below are skipped, matching how toTag
            // only writes real registry keys.
            if (!itemIdStr.isEmpty() && count > 0) {
                try {
                    // A malformed id makes parse throw, and the catch drops that entry; a
                    // well-formed id with no registered item gives an empty Optional and is
                    // dropped too. A repeated id overwrites the earlier count.
                    var itemId = Identifier.parse(itemIdStr);
                    BuiltInRegistries.ITEM.get(itemId).ifPresent(holder -> reqs.put(holder.value(), count));
                } catch (Exception e) {
                    // Skip invalid item IDs
                }
            }
        }
        // Goes through the full constructor, so clamping applies again to stored values, such as
        // an xpPercent above 100 or a negative timer.
        return new Mission(missionId, tier, desc, reqs, xpPercent, progressType, progressTarget, bossColor, progressBiome, progressTimerDurationTicks, shortsAnyMix);
    }
}
