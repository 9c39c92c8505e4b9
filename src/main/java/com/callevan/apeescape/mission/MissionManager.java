/*
 * Runs the mission board for one player: three tiered slots, the counters that judge them, and
 * their rewards, all kept in the player's persistent NBT. The mission list sits in one compound,
 * the counters in a separate progress compound, and flags mark the lab visit, the intro mission
 * and discovered gadgets. getMissions is the hub most methods go through. It returns nothing
 * before the first lab visit and only the intro mission until that is done; otherwise it reads the
 * saved slots and refills empty, boss or wrong-tier ones. Event hooks bump counters only while a
 * matching mission is active, then push a snapshot to the client. canComplete compares counters or
 * inventory against targets, and completeSlot pays out, resets that mission's counters and draws a
 * replacement.
 */
package com.callevan.apeescape.mission;

import com.callevan.apeescape.menu.LabMenu;
import com.callevan.apeescape.network.LabMissionUpdatePayload;
import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.util.ComboHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Manages the active mission for a player: generate, persist, complete.
 * Stored in player's persistent NBT under "ApeEscapeMission".
 */
public class MissionManager {

    /**
     * Compound that holds only the saved missions list. clear() removes it while the progress
     * compound under the next key stays, so counters can outlive a regenerated board.
     */
    private static final String MISSION_TAG_KEY = "ApeEscapeMission";
    /**
     * Key of the slot list inside the mission compound. It is reused as the list key in the client
     * snapshot built by getOrCreateMissionTag.
     */
    private static final String MISSIONS_LIST_KEY = "missions";
    /**
     * Compound with every progress counter. Each setter reads it, edits a copy, and puts the copy
     * back under this key, so the stored tag is swapped rather than edited in place.
     */
    private static final String PROGRESS_TAG_KEY = "ApeEscapeProgress";
    /**
     * Captures made during the current night only. getCapturesThisNight writes this back to 0
     * whenever it is read in daytime.
     */
    private static final String CAPTURES_THIS_NIGHT_KEY = "CapturesThisNight";
    private static final String CAPTURES_AT_NIGHT_KEY = "CapturesAtNight";
    private static final String BANANA_SLIPS_KEY = "BananaSlips";
    private static final String CAPTURES_IN_CAVE_KEY = "CapturesInCave";
    private static final String CAPTURES_IMPOSTER_MONKEYS_KEY = "CapturesImposterMonkeys";
    private static final String CAPTURES_ALPHA_MONKEYS_KEY = "CapturesAlphaMonkeys";
    private static final String CAPTURES_IN_NETHER_KEY = "CapturesInNether";
    /**
     * Per-slot prefix: the slot index 0 to 2 is appended, giving keys such as "CapturesStealth_1".
     * The counter therefore belongs to the slot rather than to the mission id.
     */
    private static final String CAPTURES_STEALTH_PREFIX = "CapturesStealth_";
    private static final String BALLOON_POPS_PREFIX = "BalloonPops_";
    /**
     * Older single-counter keys. migrateStealthAndBalloonsIfNeeded copies their value into the
     * per-slot keys and then removes them.
     */
    private static final String CAPTURES_STEALTH_LEGACY_KEY = "CapturesStealth";
    private static final String BALLOON_POPS_LEGACY_KEY = "BalloonPops";
    private static final String BIOME_CAPTURES_KEY = "BiomeCaptures"; // CompoundTag: biome name -> count
    private static final String TIMER_START_PREFIX = "TimerStart"; // TimerStart0, TimerStart1, ... game time when timer started
    private static final String CAPTURES_IN_TIMER_PREFIX = "CapturesInTimer"; // CapturesInTimer0, ...
    private static final String ROCKET_DEFLECTS_PREFIX = "RocketDeflects_";
    private static final String GUN_PULLS_BLACK_PREFIX = "GunPullsBlack_";
    /**
     * Number of distinct monkeys stunned in the ricochet burst now running.
     */
    private static final String RICOCHET_BURST_CURRENT_KEY = "RicochetBurstCurrent";
    /**
     * Game tick of the last counted ricochet stun. A missing key reads as 0, so the first stun
     * always opens a new burst.
     */
    private static final String RICOCHET_BURST_LAST_TICK_KEY = "RicochetBurstLastTick";
    /**
     * Best ricochet burst size seen so far; canComplete compares this against the mission target.
     */
    private static final String RICOCHET_BURST_MAX_KEY = "RicochetBurstMax";
    private static final long RICOCHET_BURST_WINDOW = 40L; // 2 seconds at 20 TPS
    /**
     * Count of distinct monkeys hit by Slingback rockets. The per-monkey de-duplication lives in
     * an in-memory map further down, not in NBT.
     */
    private static final String SLINGBACK_ROCKET_HITS_KEY = "SlingbackRocketHits";
    private static final String MEGA_PUNCH_STUNS_KEY = "MegaPunchStuns";
    /**
     * Highest number of stuns reached during a single Bananarang hold. It is reset when a hold
     * ends unless the target was already met.
     */
    private static final String BANANARANG_LURE_STUN_MAX_KEY = "BananarangLureStunMax";
    /**
     * Running total of captures, used both by "capture_monkeys" missions and by the intro mission.
     */
    private static final String CAPTURES_TOTAL_KEY = "CapturesTotal";
    /**
     * Prefix joined with a variant key such as "sky_blue", giving "CapturesVariant_sky_blue".
     */
    private static final String CAPTURES_VARIANT_PREFIX = "CapturesVariant_";
    /**
     * Stuns counted in the Super Hoop dash now running; onHoopDashStart zeroes it.
     */
    private static final String HOOP_DASH_STUN_CURRENT_KEY = "HoopDashStunCurrent";
    /**
     * Best per-dash Super Hoop stun count. It only ever grows until resetHoopDashStun zeroes it.
     */
    private static final String HOOP_DASH_STUN_MAX_KEY = "HoopDashStunMax";

    /**
     * Fixed slot count. tierForSlot maps index 0, 1 and 2 to bronze, silver and gold, and the
     * per-slot counter keys, the loops and the client tag all assume this size.
     */
    public static final int MISSION_SLOTS = 3;

    /** Has the player visited the lab at least once? Until then, no missions are generated or shown. */
    private static final String HAS_VISITED_LAB_KEY = "ApeEscapeHasVisitedLab";
    /**
     * A missing flag reads as false through orElse. getMissions returns three empty slots while
     * this is false.
     */
    public static boolean hasVisitedLab(ServerPlayer player) {
        return player.getPersistentData().getBoolean(HAS_VISITED_LAB_KEY).orElse(false);
    }
    /**
     * Only sets the flag. Missions are created lazily on the next getMissions call, not here.
     */
    public static void markLabVisited(ServerPlayer player) {
        player.getPersistentData().putBoolean(HAS_VISITED_LAB_KEY, true);
    }

    /** First mission: only one slot unlocked, "Capture 5 Monkeys", completes 10% of level. */
    private static final String FIRST_MISSION_DONE_KEY = "ApeEscapeFirstMissionDone";
    /**
     * Id that isFirstMission compares against. It also lets getIntroMissionSlots recognise a saved
     * intro mission.
     */
    private static final String FIRST_MISSION_ID = "intro_capture_5";
    /**
     * The intro mission always occupies index 1, which is the silver slot; slots 0 and 2 stay
     * empty until it is completed.
     */
    private static final int FIRST_MISSION_SLOT = 1;
    /**
     * Capture target of the intro mission, checked against the CapturesTotal counter through the
     * "capture_monkeys" branch of canComplete.
     */
    private static final int FIRST_MISSION_TARGET = 5;

    /**
     * Once this is true, getMissions stops returning the intro layout and rerollSlot is allowed.
     */
    public static boolean hasCompletedFirstMission(ServerPlayer player) {
        return player.getPersistentData().getBoolean(FIRST_MISSION_DONE_KEY).orElse(false);
    }
    /**
     * Set only by completeSlot, right before the board is cleared and refilled with regular
     * missions.
     */
    private static void markFirstMissionDone(ServerPlayer player) {
        player.getPersistentData().putBoolean(FIRST_MISSION_DONE_KEY, true);
    }
    /**
     * Null-safe: a null slot is never treated as the intro mission.
     */
    private static boolean isFirstMission(Mission m) {
        return m != null && FIRST_MISSION_ID.equals(m.getMissionId());
    }
    private static Mission createFirstMission() {
        // Tier "none" never matches tierForSlot, but that check is skipped because
        // getIntroMissionSlots returns before the tier loop. The empty requirement map is never
        // used, because canComplete returns from the "capture_monkeys" branch before the inventory
        // checks.
        return new Mission(FIRST_MISSION_ID, "none", "Capture 5 Monkeys",
                new HashMap<>(), 10, "capture_monkeys", FIRST_MISSION_TARGET);
    }

    /** True if the player has at least one active mission with the given progress type. Used to avoid unnecessary progress updates (and syncs). */
    private static boolean hasActiveMissionOfType(ServerPlayer player, String progressType) {
        // getMissions may generate and save missions as a side effect, so even this check can fill
        // empty slots. Before the first lab visit it yields only nulls, so every hook that uses it
        // does nothing.
        List<Mission> missions = getMissions(player);
        return missions.stream().anyMatch(m -> m != null && progressType.equals(m.getProgressType()));
    }

    /** Night in Minecraft: day time in [13000, 23000). */
    private static boolean isNight(net.minecraft.world.level.Level level) {
        // A null level counts as day, so night-only counters do not move.
        if (level == null) return false;
        // Day time keeps growing across days, so the modulo folds it into one 24000-tick cycle.
        // For example 37000 % 24000 = 13000, which counts as night.
        long t = level.getDayTime() % 24000L;
        // Half-open range: 13000 through 22999 is night, and 23000 is already day.
        return t >= 13000L && t < 23000L;
    }

    /**
     * Seven colours of shorts. They serve as the random requirement pool, and as the set counted
     * and removed whenever "any shorts" are needed: rerolls, trades and any-mix missions.
     */
    private static final List<net.minecraft.world.item.Item> SHORTS_POOL = Arrays.asList(
            ModItems.YELLOW_SHORTS.get(),
            ModItems.BLUE_SHORTS.get(),
            ModItems.WHITE_SHORTS.get(),
            ModItems.BLACK_SHORTS.get(),
            ModItems.GREEN_SHORTS.get(),
            ModItems.SKY_BLUE_SHORTS.get(),
            ModItems.RED_SHORTS.get()
    );

    /** Gadgets that must be discovered (obtained at least once) before related missions can spawn. */
    private static final List<Item> MISSION_GADGETS = Arrays.asList(
            ModItems.SLINGBACK.get(),
            ModItems.MEGA_PUNCH.get(),
            ModItems.ELECTRO_MAGNET.get(),
            ModItems.SUPER_HOOP.get(),
            ModItems.BANANARANG.get()
    );

    /**
     * Replaced as a whole by loadDefinitions. While it is empty, pickRegularForSlot falls back to
     * generateRandomForTier.
     */
    private static List<MissionDefinition> definitions = new ArrayList<>();

    /**
     * Any saved mission whose id starts with this prefix can never be completed by canComplete,
     * and getMissions replaces it on its next call.
     */
    private static final String BOSS_MISSION_ID_PREFIX = "boss_tier";

    public static void loadDefinitions(ResourceManager resourceManager) {
        // Assigns a new list instead of editing the old one, so code that already holds the
        // previous list keeps a consistent copy.
        definitions = MissionDefinitionLoader.load(resourceManager);
    }

    /** Marks a gadget as discovered. Returns true if newly discovered. */
    public static boolean markGadgetDiscovered(ServerPlayer player, ItemStack stack) {
        // Null or empty stacks are rejected here; everything else goes to the item overload.
        if (player == null || stack == null || stack.isEmpty()) return false;
        return markGadgetDiscovered(player, stack.getItem());
    }

    /** Marks a gadget as discovered by item. Returns true if newly discovered. */
    public static boolean markGadgetDiscovered(ServerPlayer player, Item item) {
        // Only the five MISSION_GADGETS items are ever recorded; any other item returns false
        // without touching NBT.
        if (player == null || item == null || !MISSION_GADGETS.contains(item)) return false;
        // The registry id string is what gets stored and later compared by hasDiscoveredGadget.
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) return false;
        String idString = id.toString();
        var root = player.getPersistentData();
        // Works on a copy of the stored list and writes it back with put only when a new id is
        // added. An id already present returns false with no write and no sync.
        ListTag discovered = root.getListOrEmpty(DISCOVERED_GADGETS_KEY).copy();
        for (int i = 0; i < discovered.size(); i++) {
            if (idString.equals(discovered.getStringOr(i, ""))) return false;
        }
        discovered.add(StringTag.valueOf(idString));
        root.put(DISCOVERED_GADGETS_KEY, discovered);
        // Client sync happens only when a gadget is newly discovered.
        syncMissionTagToClient(player);
        return true;
    }

    /** Marks all currently held mission gadgets as discovered. */
    public static void discoverGadgetsInInventory(ServerPlayer player) {
        // A null player is ignored.
        if (player == null) return;
        var inv = player.getInventory();
        // Scans every inventory slot. Each newly discovered gadget triggers its own sync through
        // markGadgetDiscovered, while repeats return early.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty()) markGadgetDiscovered(player, stack);
        }
    }

    private static String tierForSlot(int slotIndex) {
        // Slot index to tier name. Any index outside 0 to 2 falls back to "bronze".
        return switch (slotIndex) {
            case 0 -> "bronze";
            case 1 -> "silver";
            case 2 -> "gold";
            default -> "bronze";
        };
    }

    private static boolean isBossMission(Mission m) {
        // Guards against a null mission and a null id before the prefix test.
        return m != null && m.getMissionId() != null && m.getMissionId().startsWith(BOSS_MISSION_ID_PREFIX);
    }

    /** Returns list of MISSION_SLOTS slots: index 0=Bronze, 1=Silver, 2=Gold. Fills missing slots by spawning appropriate mission type. */
    public static List<Mission> getMissions(ServerPlayer player) {
        // Only allow missions after the player has visited the lab
        if (!hasVisitedLab(player)) {
            // Three nulls rather than an empty list, because callers index into the result by slot
            // number.
            List<Mission> empty = new ArrayList<>();
            for (int i = 0; i < MISSION_SLOTS; i++) empty.add(null);
            return empty; // no missions until first lab visit
        }

        if (!hasCompletedFirstMission(player)) {
            // Before the intro mission is done, the saved list is read only at FIRST_MISSION_SLOT,
            // and no tier or boss replacement runs.
            return getIntroMissionSlots(player);
        }

        // Returns a new empty compound when nothing is saved, so the list below reads as empty and
        // every slot gets refilled.
        CompoundTag root = getMissionData(player);
        ListTag list = root.getListOrEmpty(MISSIONS_LIST_KEY);
        List<Mission> missions = new ArrayList<>();
        // Older format: a single mission stored directly in the root compound, recognised by its
        // "req" key. It is loaded into slot 0 and the other slots start empty.
        if (list.isEmpty() && root.contains("req")) {
            // Legacy single mission in slot 0
            missions.add(Mission.fromTag(root));
            for (int i = 1; i < MISSION_SLOTS; i++) missions.add(null);
        } else {
            for (int i = 0; i < MISSION_SLOTS; i++) {
                if (i < list.size()) {
                    // saveMissions writes an empty compound for an empty slot, so an empty tag
                    // here is read back as null.
                    CompoundTag slotTag = list.getCompoundOrEmpty(i);
                    missions.add(slotTag.isEmpty() ? null : Mission.fromTag(slotTag));
                } else {
                    missions.add(null);
                }
            }
        }
        RandomSource rng = player.getRandom();
        boolean changed = false;
        // Fills every null slot and replaces boss missions or tier mismatches. For example, saved
        // [bronze A, empty, silver B] becomes [bronze A, new silver, new gold]. The tier is
        // compared with exact string equals.
        for (int i = 0; i < MISSION_SLOTS; i++) {
            Mission m = missions.get(i);
            if (m == null) {
                missions.set(i, pickRegularForSlot(player, i, rng));
                changed = true;
            } else if (isBossMission(m) || !tierForSlot(i).equals(m.getTier())) {
                // Replace boss or wrong-tier (e.g. legacy silver in gold slot) with random that fits slot
                missions.set(i, pickRegularForSlot(player, i, rng));
                changed = true;
            }
        }
        // Writes only when a slot changed, so repeated calls on a full, valid board do not touch
        // NBT.
        if (changed) {
            saveMissions(player, missions);
            initTimerMissionsIfNeeded(player, missions);
        }
        return missions;
    }

    /** After first lab visit, before first mission is done: only slot 1 has "Capture 5 Monkeys"; others null. */
    private static List<Mission> getIntroMissionSlots(ServerPlayer player) {
        // Reads the saved list only at index 1; whatever is stored in the other indices is ignored
        // and not returned.
        CompoundTag root = getMissionData(player);
        ListTag list = root.getListOrEmpty(MISSIONS_LIST_KEY);
        Mission existing = null;
        if (FIRST_MISSION_SLOT < list.size()) {
            CompoundTag slotTag = list.getCompoundOrEmpty(FIRST_MISSION_SLOT);
            if (!slotTag.isEmpty()) existing = Mission.fromTag(slotTag);
        }
        List<Mission> missions = new ArrayList<>();
        for (int i = 0; i < MISSION_SLOTS; i++) missions.add(null);
        // A saved intro mission is reused as is, so its fields survive between calls.
        if (existing != null && isFirstMission(existing)) {
            missions.set(FIRST_MISSION_SLOT, existing);
        } else {
            // Otherwise a fresh intro mission is created and saved, which overwrites the whole
            // stored list with [empty, intro, empty].
            missions.set(FIRST_MISSION_SLOT, createFirstMission());
            saveMissions(player, missions);
        }
        return missions;
    }

    /** Pick a mission that matches the slot's tier (Bronze=0, Silver=1, Gold=2). */
    private static Mission pickForSlot(ServerPlayer player, int slotIndex, RandomSource rng) {
        // Thin wrapper kept for the reroll, failure and completion paths; it always picks a
        // regular, non-boss mission.
        return pickRegularForSlot(player, slotIndex, rng);
    }

    /** Pick a regular (non-boss) mission from the slot's tier. */
    private static Mission pickRegularForSlot(ServerPlayer player, int slotIndex, RandomSource rng) {
        String tier = tierForSlot(slotIndex);
        // Without loaded definitions, each tier gets a generated shorts-collection mission.
        if (definitions.isEmpty()) {
            return generateRandomForTier(player, rng, tier);
        }
        return pickAndInstantiateForTier(player, rng, tier);
    }

    /**
     * Get the mission in the first slot, generating missions if missing.
     */
    public static Mission getOrCreate(ServerPlayer player) {
        // Slot 0 is the bronze slot. Calling this can generate and save missions through
        // getMissions.
        List<Mission> missions = getMissions(player);
        return missions.get(0);
    }

    /** Definitions whose tier equals the slot's tier. */
    private static List<MissionDefinition> definitionsForTier(String tier) {
        // A null tier returns the shared definitions list itself, not a copy.
        if (tier == null) return definitions;
        List<MissionDefinition> out = new ArrayList<>();
        for (MissionDefinition d : definitions) {
            // Matches tiers case-insensitively, so "Gold" in a definition fits the "gold" slot.
            if (tier.equalsIgnoreCase(d.getTier())) out.add(d);
        }
        return out;
    }

    /** Pick a definition from the given tier that is unlocked for the player; falls back to the whole tier if none is. */
    private static Mission pickAndInstantiateForTier(ServerPlayer player, RandomSource rng, String tier) {
        // Fallback chain: definitions of the tier, then all definitions, then a generated mission.
        // The last step is reached only when the whole list is empty.
        List<MissionDefinition> forTier = definitionsForTier(tier);
        if (forTier.isEmpty()) forTier = definitions;
        if (forTier.isEmpty()) return generateRandomForTier(null, rng, tier);

        List<MissionDefinition> available = new ArrayList<>();
        for (MissionDefinition d : forTier) {
            if (isAvailableForPlayer(d, player)) available.add(d);
        }
        // If no definition of the tier is unlocked, the whole tier is used. For example, a tier
        // whose only definitions need level 10 still yields one at level 2.
        if (available.isEmpty()) available = forTier;
        // Uniform pick from the candidates using the player's RandomSource.
        MissionDefinition def = available.get(rng.nextInt(available.size()));
        return instantiateDefinition(def, rng);
    }

    /** Returns true if all of the mission's conditions are unlocked for the player (gadget discovered, level reached). */
    private static boolean isAvailableForPlayer(MissionDefinition def, ServerPlayer player) {
        // The level is read once and compared against the fixed thresholds below. Every condition
        // must pass; the first failing one returns false.
        int level = ProtagonistLevel.getLevel(player);
        for (MissionDefinition.ConditionDef cond : def.getConditions()) {
            // Require discovered/obtained gadgets for related conditions
            Item requiredGadget = requiredGadgetForCondition(cond.getType());
            // The gadget check runs before the level check, so an undiscovered gadget blocks the
            // mission at any level.
            if (requiredGadget != null && !hasDiscoveredGadget(player, requiredGadget)) return false;
            // Minimum protagonist levels: combo 3, cave 5, imposter 6, single night 8, nether 10,
            // alpha 11. Types not listed need no level.
            switch (cond.getType()) {
                case "capture_combo":
                    if (level < 3) return false;
                    break;
                case "capture_imposter_monkeys":
                    if (level < 6) return false;
                    break;
                case "capture_in_cave":
                    if (level < 5) return false;
                    break;
                case "capture_in_single_night":
                    if (level < 8) return false;
                    break;
                case "capture_alpha_monkeys":
                    if (level < 11) return false;
                    break;
                case "capture_in_nether":
                    if (level < 10) return false;
                    break;
                default:
                    break; // other types (e.g. collect_items, capture_at_night) always allowed
            }
        }
        return true;
    }

    private static Item requiredGadgetForCondition(String conditionType) {
        // Condition types tied to a gadget. A null result means the type needs no discovered
        // gadget.
        switch (conditionType) {
            case "ricochet_multi_stun":
            case "slingback_rocket_hits":
                return ModItems.SLINGBACK.get();
            case "mega_punch_stuns":
                return ModItems.MEGA_PUNCH.get();
            case "deflect_rockets":
            case "disarm_black_monkeys":
                return ModItems.ELECTRO_MAGNET.get();
            case "hoop_multi_stun":
                return ModItems.SUPER_HOOP.get();
            case "bananarang_lure_stun":
                return ModItems.BANANARANG.get();
            default:
                return null;
        }
    }

    private static boolean hasDiscoveredGadget(ServerPlayer player, Item item) {
        // Same id format as markGadgetDiscovered. It reads the stored list directly without
        // copying, since nothing is written.
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) return false;
        String idString = id.toString();
        ListTag discovered = player.getPersistentData().getListOrEmpty(DISCOVERED_GADGETS_KEY);
        for (int i = 0; i < discovered.size(); i++) {
            if (idString.equals(discovered.getStringOr(i, ""))) return true;
        }
        return false;
    }

    /** Build a Mission from a data-driven definition (resolve items/conditions from JSON). */
    private static Mission instantiateDefinition(MissionDefinition def, RandomSource rng) {
        // Accumulators filled from the conditions. Each branch overwrites progressType and
        // progressTarget, so when a definition has several progress conditions, the last one wins.
        Map<net.minecraft.world.item.Item, Integer> requirements = new HashMap<>();
        String description = def.getDescriptionTemplate();
        String progressType = null;
        int progressTarget = 0;
        String progressBiome = null;
        int progressTimerDurationTicks = 0;
        boolean shortsAnyMix = false;

        for (MissionDefinition.ConditionDef cond : def.getConditions()) {
            if ("capture_in_single_night".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "capture_in_single_night";
                // "count" defaults to 10 when absent; Math.max then clamps zero or negative values
                // up to 1.
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 10;
                progressTarget = Math.max(1, progressTarget);
            } else if ("capture_at_night".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "capture_at_night";
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 5;
                progressTarget = Math.max(1, progressTarget);
            } else if ("slip_on_bananas".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "slip_on_bananas";
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 2;
                progressTarget = Math.max(1, progressTarget);
            } else if ("capture_combo".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "capture_combo";
                progressTarget = params.has("combo") ? params.get("combo").getAsInt() : 3;
                progressTarget = Math.max(1, progressTarget);
            } else if ("capture_in_cave".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "capture_in_cave";
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 3;
                progressTarget = Math.max(1, progressTarget);
            } else if ("capture_in_nether".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "capture_in_nether";
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 10;
                progressTarget = Math.max(1, progressTarget);
            } else if ("capture_in_biome".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "capture_in_biome";
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 5;
                progressTarget = Math.max(1, progressTarget);
                // Pick one biome at random from biome_options and store it in the mission
                if (params.has("biome_options") && params.get("biome_options").isJsonArray()) {
                    JsonArray opts = params.getAsJsonArray("biome_options");
                    if (opts.size() > 0) {
                        progressBiome = opts.get(rng.nextInt(opts.size())).getAsString();
                        description = description.replace("[BIOME]", progressBiome);
                    }
                }
            } else if ("pop_balloons".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "pop_balloons";
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 3;
                progressTarget = Math.max(1, progressTarget);
            } else if ("capture_imposter_monkeys".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "capture_imposter_monkeys";
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 3;
                progressTarget = Math.max(1, progressTarget);
            } else if ("capture_alpha_monkeys".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "capture_alpha_monkeys";
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 5;
                progressTarget = Math.max(1, progressTarget);
            } else if ("capture_stealth".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "capture_stealth";
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 3;
                progressTarget = Math.max(1, progressTarget);
            } else if ("capture_before_timer".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "capture_before_timer";
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 5;
                progressTarget = Math.max(1, progressTarget);
                // Seconds become ticks at 20 per second. For example 90 seconds gives 1800 ticks;
                // a missing value gives 120 seconds, which is 2400 ticks.
                int durationSec = params.has("duration_seconds") ? params.get("duration_seconds").getAsInt() : 120;
                progressTimerDurationTicks = Math.max(1, durationSec) * 20;
            } else if ("deflect_rockets".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "deflect_rockets";
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 5;
                progressTarget = Math.max(1, progressTarget);
            } else if ("disarm_black_monkeys".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "disarm_black_monkeys";
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 4;
                progressTarget = Math.max(1, progressTarget);
            } else if ("ricochet_multi_stun".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "ricochet_multi_stun";
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 2;
                // Multi-stun targets are clamped to at least 2, so a definition saying 1 still
                // asks for 2 monkeys in one burst.
                progressTarget = Math.max(2, progressTarget);
            } else if ("slingback_rocket_hits".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "slingback_rocket_hits";
                // "count_min" wins over "count", which wins over the default of 6. "count_max"
                // defaults to the minimum.
                int countMin = params.has("count_min") ? params.get("count_min").getAsInt() : (params.has("count") ? params.get("count").getAsInt() : 6);
                int countMax = params.has("count_max") ? params.get("count_max").getAsInt() : countMin;
                // Inclusive random range. For example min 4 and max 8 give 4 + nextInt(5), which
                // is 4 to 8; when max is not above min the target is exactly min.
                progressTarget = countMin + (countMax > countMin ? rng.nextInt(countMax - countMin + 1) : 0);
                progressTarget = Math.max(1, progressTarget);
                // The "[COUNT]" placeholder shows the rolled target, not the configured range.
                description = description.replace("[COUNT]", String.valueOf(progressTarget));
            } else if ("mega_punch_stuns".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "mega_punch_stuns";
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 10;
                progressTarget = Math.max(1, progressTarget);
            } else if ("hoop_multi_stun".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "hoop_multi_stun";
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 2;
                progressTarget = Math.max(2, progressTarget);
            } else if ("bananarang_lure_stun".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "bananarang_lure_stun";
                progressTarget = params.has("count") ? params.get("count").getAsInt() : 2;
                progressTarget = Math.max(2, progressTarget);
            } else if ("capture_variant_monkeys".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "capture_variant_monkeys";
                int countMin = params.has("count_min") ? params.get("count_min").getAsInt() : (params.has("count") ? params.get("count").getAsInt() : 3);
                int countMax = params.has("count_max") ? params.get("count_max").getAsInt() : countMin;
                progressTarget = countMin + (countMax > countMin ? rng.nextInt(countMax - countMin + 1) : 0);
                progressTarget = Math.max(1, progressTarget);
                // The chosen variant key is stored in the same biome field. canComplete and
                // resetProgressForMission read it back through getProgressBiome for this type.
                if (params.has("variant_options") && params.get("variant_options").isJsonArray()) {
                    JsonArray opts = params.getAsJsonArray("variant_options");
                    if (opts.size() > 0) {
                        progressBiome = opts.get(rng.nextInt(opts.size())).getAsString();
                        // The display name goes into "[VARIANT]", while the raw key, such as
                        // "sky_blue", stays in the mission for counter lookups.
                        description = description.replace("[VARIANT]", variantDisplayName(progressBiome));
                    }
                }
                description = description.replace("[COUNT]", String.valueOf(progressTarget));
            } else if ("capture_monkeys".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                progressType = "capture_monkeys";
                int countMin = params.has("count_min") ? params.get("count_min").getAsInt() : (params.has("count") ? params.get("count").getAsInt() : 5);
                int countMax = params.has("count_max") ? params.get("count_max").getAsInt() : countMin;
                progressTarget = countMin + (countMax > countMin ? rng.nextInt(countMax - countMin + 1) : 0);
                progressTarget = Math.max(1, progressTarget);
                description = description.replace("[COUNT]", String.valueOf(progressTarget));
            } else if ("collect_items".equals(cond.getType())) {
                JsonObject params = cond.getParams();
                // Random shorts requirement. The total count and the number of colours are rolled
                // within their ranges, then the total is split among randomly chosen colours.
                if (params.has("randomize_from_pool") && "shorts".equals(params.get("randomize_from_pool").getAsString())) {
                    shortsAnyMix = params.has("shorts_any_mix") && params.get("shorts_any_mix").getAsBoolean();
                    int totalMin = params.has("total_count_min") ? params.get("total_count_min").getAsInt() : 5;
                    int totalMax = params.has("total_count_max") ? params.get("total_count_max").getAsInt() : 10;
                    int numTypesMin = params.has("num_types_min") ? params.get("num_types_min").getAsInt() : 1;
                    int numTypesMax = params.has("num_types_max") ? params.get("num_types_max").getAsInt() : 3;
                    int totalCount = totalMin + (totalMax > totalMin ? rng.nextInt(totalMax - totalMin + 1) : 0);
                    int numTypes = Math.min(numTypesMin + (numTypesMax > numTypesMin ? rng.nextInt(numTypesMax - numTypesMin + 1) : 0), SHORTS_POOL.size());
                    // The colour count is clamped to at least 1 and at most the total and the pool
                    // size. For example, a total of 2 with 3 colours rolled gives 2 colours.
                    numTypes = Math.max(1, Math.min(numTypes, Math.min(totalCount, SHORTS_POOL.size())));
                    List<net.minecraft.world.item.Item> shuffled = new ArrayList<>(SHORTS_POOL);
                    // A java.util.Random seeded from the player's RandomSource drives the shuffle,
                    // so the order still comes from the player's RNG.
                    java.util.Collections.shuffle(shuffled, new Random(rng.nextLong()));
                    // Each chosen type gets at least 1; the rest is spread as extras
                    int remaining = totalCount - numTypes;
                    for (int i = 0; i < numTypes && i < shuffled.size(); i++) {
                        net.minecraft.world.item.Item type = shuffled.get(i);
                        // The last colour takes whatever is left, so the requirements always add
                        // up to totalCount.
                        int extra = (i == numTypes - 1) ? remaining : (remaining > 0 ? rng.nextInt(remaining + 1) : 0);
                        remaining -= extra;
                        requirements.put(type, 1 + extra);
                    }
                    // The description shows the total, not the per-colour split.
                    description = description.replace("[COUNT]", String.valueOf(totalCount));
                } else {
                    // Static items listed in the definition
                    if (params.has("items") && params.get("items").isJsonArray()) {
                        JsonArray items = params.getAsJsonArray("items");
                        for (JsonElement el : items) {
                            if (!el.isJsonObject()) continue;
                            JsonObject obj = el.getAsJsonObject();
                            // Entries with no id or a count of zero or less are skipped.
                            String idStr = obj.has("id") ? obj.get("id").getAsString() : "";
                            int count = obj.has("count") ? obj.get("count").getAsInt() : 0;
                            if (idStr.isEmpty() || count <= 0) continue;
                            try {
                                // Unknown ids add nothing, and a malformed id throws inside parse
                                // and is swallowed, so one bad entry does not abort the rest.
                                // merge adds up counts when an item is listed twice.
                                BuiltInRegistries.ITEM.get(Identifier.parse(idStr))
                                        .ifPresent(holder -> requirements.merge(holder.value(), count, Integer::sum));
                            } catch (Exception ignored) { }
                        }
                    }
                }
            }
        }

        // Biome is checked first. A definition that yields both a biome and a timer gets a timer
        // duration of 0 through this branch.
        if (progressBiome != null) {
            return new Mission(def.getId(), def.getTier(), description, requirements, def.getXpRewardPercent(),
                    progressType, progressTarget, null, progressBiome, 0, shortsAnyMix);
        }
        // Timer missions carry their duration in ticks; every other mission passes 0.
        if (progressTimerDurationTicks > 0) {
            return new Mission(def.getId(), def.getTier(), description, requirements, def.getXpRewardPercent(),
                    progressType, progressTarget, null, null, progressTimerDurationTicks, shortsAnyMix);
        }
        return new Mission(def.getId(), def.getTier(), description, requirements, def.getXpRewardPercent(),
                progressType, progressTarget, null, null, 0, shortsAnyMix);
    }

    /** Pick a random definition from JSON and build a Mission. */
    private static Mission pickAndInstantiate(RandomSource rng) {
        // Unlike pickAndInstantiateForTier, this ignores tiers and player unlocks and picks from
        // all definitions.
        if (definitions.isEmpty()) return generateRandom(null, rng);
        MissionDefinition def = definitions.get(rng.nextInt(definitions.size()));
        return instantiateDefinition(def, rng);
    }

    /**
     * List of item registry id strings, written by markGadgetDiscovered and read by
     * hasDiscoveredGadget.
     */
    private static final String DISCOVERED_GADGETS_KEY = "ApeEscapeDiscoveredGadgets";

    public static Mission generateRandom(ServerPlayer player, RandomSource rng) {
        // Always builds a bronze-tier mission.
        return generateRandomForTier(player, rng, "bronze");
    }

    /** Fallback when no definitions for tier: build a random Mission in the given tier. */
    private static Mission generateRandomForTier(ServerPlayer player, RandomSource rng, String tier) {
        Map<net.minecraft.world.item.Item, Integer> requirements = new HashMap<>();
        // 1 to 3 colours and a total of 5 to 19 shorts.
        int numTypes = 1 + rng.nextInt(3);
        int totalCount = 5 + rng.nextInt(15);
        List<net.minecraft.world.item.Item> shuffled = new ArrayList<>(SHORTS_POOL);
        java.util.Collections.shuffle(shuffled, new Random(rng.nextLong()));
        int remaining = totalCount;
        for (int i = 0; i < numTypes && i < shuffled.size() && remaining > 0; i++) {
            net.minecraft.world.item.Item type = shuffled.get(i);
            // Each colour except the last takes at least 1, leaving one for each colour still to
            // come. Example: 3 colours and 10 total: colour 0 takes 1 + nextInt(8) = 4, colour 1
            // takes 1 + nextInt(5) = 5, and colour 2 gets the remaining 1.
            int count = (i == numTypes - 1) ? remaining : (1 + rng.nextInt(remaining - (numTypes - i - 1)));
            remaining -= count;
            requirements.put(type, count);
        }
        // XP percent by tier: gold 20, silver 15, anything else 10.
        int xp = "gold".equals(tier) ? 20 : "silver".equals(tier) ? 15 : 10;
        // Every generated mission has the id "legacy", and a null tier is stored as "bronze".
        return new Mission("legacy", tier != null ? tier : "bronze", "Go ape and capture", requirements, xp);
    }

    /** Clears all saved missions so they are regenerated on next access. Progress is kept. */
    public static void clear(ServerPlayer player) {
        var playerData = player.getPersistentData();
        // Only the mission compound goes; progress counters and flags stay. The next getMissions
        // finds an empty list and refills all slots once the intro is done.
        playerData.remove(MISSION_TAG_KEY);
    }

    public static boolean canComplete(ServerPlayer player, Mission mission) {
        // A null slot or a boss mission is never completable.
        if (mission == null) return false;
        if (isBossMission(mission)) return false;
        // Counter-based types return early. Only missions with none of these progress types fall
        // through to the inventory checks at the end.
        if ("capture_in_single_night".equals(mission.getProgressType())) {
            return getCapturesThisNight(player) >= mission.getProgressTarget();
        }
        if ("capture_at_night".equals(mission.getProgressType())) {
            return getCapturesAtNight(player) >= mission.getProgressTarget();
        }
        if ("slip_on_bananas".equals(mission.getProgressType())) {
            return getBananaSlipsCount(player) >= mission.getProgressTarget();
        }
        if ("capture_combo".equals(mission.getProgressType())) {
            // Combo is read live from ComboHelper, not from a stored counter.
            return ComboHelper.getCombo(player) >= mission.getProgressTarget();
        }
        if ("capture_in_cave".equals(mission.getProgressType())) {
            return getCapturesInCave(player) >= mission.getProgressTarget();
        }
        if ("capture_in_nether".equals(mission.getProgressType())) {
            return getCapturesInNether(player) >= mission.getProgressTarget();
        }
        if ("capture_monkeys".equals(mission.getProgressType())) {
            return getCapturesTotal(player) >= mission.getProgressTarget();
        }
        if ("capture_variant_monkeys".equals(mission.getProgressType())) {
            // The variant key is stored in the biome field; without it the mission cannot
            // complete.
            String variant = mission.getProgressBiome();
            return variant != null && getCapturesVariant(player, variant) >= mission.getProgressTarget();
        }
        if ("capture_imposter_monkeys".equals(mission.getProgressType())) {
            return getCapturesImposterMonkeys(player) >= mission.getProgressTarget();
        }
        if ("capture_alpha_monkeys".equals(mission.getProgressType())) {
            return getCapturesAlphaMonkeys(player) >= mission.getProgressTarget();
        }
        if ("capture_stealth".equals(mission.getProgressType())) {
            // Per-slot counters: the mission's slot is found by matching its id in the current
            // board, and the first slot with that id is used. That slot's counter and target are
            // compared. A mission not on the board returns false.
            List<Mission> missions = getMissions(player);
            for (int i = 0; i < missions.size(); i++) {
                Mission m = missions.get(i);
                if (m != null && mission.getMissionId() != null && mission.getMissionId().equals(m.getMissionId())) {
                    return getCapturesStealthCount(player, i) >= m.getProgressTarget();
                }
            }
            return false;
        }
        if ("pop_balloons".equals(mission.getProgressType())) {
            List<Mission> missions = getMissions(player);
            for (int i = 0; i < missions.size(); i++) {
                Mission m = missions.get(i);
                if (m != null && mission.getMissionId() != null && mission.getMissionId().equals(m.getMissionId())) {
                    return getBalloonPopsCount(player, i) >= m.getProgressTarget();
                }
            }
            return false;
        }
        if ("capture_in_biome".equals(mission.getProgressType())) {
            String biome = mission.getProgressBiome();
            return biome != null && getCapturesInBiome(player, biome) >= mission.getProgressTarget();
        }
        if ("capture_before_timer".equals(mission.getProgressType())) {
            List<Mission> missions = getMissions(player);
            String missionId = mission.getMissionId();
            for (int i = 0; i < missions.size(); i++) {
                Mission m = missions.get(i);
                if (m != null && missionId != null && missionId.equals(m.getMissionId())) {
                    return getCapturesInTimer(player, i) >= m.getProgressTarget();
                }
            }
            return false;
        }
        if ("deflect_rockets".equals(mission.getProgressType())) {
            List<Mission> missions = getMissions(player);
            for (int i = 0; i < missions.size(); i++) {
                Mission m = missions.get(i);
                if (m != null && mission.getMissionId() != null && mission.getMissionId().equals(m.getMissionId())) {
                    return getRocketDeflectsCount(player, i) >= m.getProgressTarget();
                }
            }
            return false;
        }
        if ("disarm_black_monkeys".equals(mission.getProgressType())) {
            List<Mission> missions = getMissions(player);
            for (int i = 0; i < missions.size(); i++) {
                Mission m = missions.get(i);
                if (m != null && mission.getMissionId() != null && mission.getMissionId().equals(m.getMissionId())) {
                    return getGunPullsBlackCount(player, i) >= m.getProgressTarget();
                }
            }
            return false;
        }
        if ("ricochet_multi_stun".equals(mission.getProgressType())) {
            // The best burst is compared, so a single burst reaching the target is enough even if
            // later bursts are smaller.
            return getRicochetBurstMax(player) >= mission.getProgressTarget();
        }
        if ("slingback_rocket_hits".equals(mission.getProgressType())) {
            return getSlingbackRocketHits(player) >= mission.getProgressTarget();
        }
        if ("mega_punch_stuns".equals(mission.getProgressType())) {
            return getMegaPunchStuns(player) >= mission.getProgressTarget();
        }
        if ("hoop_multi_stun".equals(mission.getProgressType())) {
            return getHoopDashStunMax(player) >= mission.getProgressTarget();
        }
        if ("bananarang_lure_stun".equals(mission.getProgressType())) {
            return getBananarangLureStunMax(player) >= mission.getProgressTarget();
        }
        // A non-counter mission with no requirements is never completable.
        if (mission.getRequirements().isEmpty()) return false;
        Inventory inv = player.getInventory();
        // Any-mix missions, except the two ids that demand specific colours, accept shorts of any
        // colour up to the summed total. For example, {red 3, blue 2} accepts any 5 shorts.
        if (mission.getShortsAnyMix() && !isSpecificColorsShortsMission(mission.getMissionId())) {
            int totalNeed = mission.getRequirements().values().stream().mapToInt(Integer::intValue).sum();
            return totalNeed > 0 && getShortsCount(inv) >= totalNeed;
        }
        // Otherwise every listed item needs at least its count, summed across all inventory
        // stacks.
        for (Map.Entry<net.minecraft.world.item.Item, Integer> entry : mission.getRequirements().entrySet()) {
            if (countItem(inv, entry.getKey()) < entry.getValue()) return false;
        }
        return true;
    }

    /** Get captures during night (current night only; resets when day is reached). */
    public static int getCapturesThisNight(ServerPlayer player) {
        // Reading in daytime also writes the counter back to 0, so each new night starts fresh.
        net.minecraft.world.level.Level level = player.level();
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY);
        int val = progress.getIntOr(CAPTURES_THIS_NIGHT_KEY, 0);
        if (!isNight(level)) {
            // The write is skipped when the value is already 0, to avoid needless NBT churn.
            if (val != 0) {
                progress = progress.copy();
                progress.putInt(CAPTURES_THIS_NIGHT_KEY, 0);
                root.put(PROGRESS_TAG_KEY, progress);
            }
            return 0;
        }
        return val;
    }

    private static void setCapturesThisNight(ServerPlayer player, int count) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        // Negative input is stored as 0; the other setters clamp the same way.
        progress.putInt(CAPTURES_THIS_NIGHT_KEY, Math.max(0, count));
        root.put(PROGRESS_TAG_KEY, progress);
    }

    /** Get captures during night (cumulative across all nights since mission started). */
    public static int getCapturesAtNight(ServerPlayer player) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY);
        return progress.getIntOr(CAPTURES_AT_NIGHT_KEY, 0);
    }

    private static void setCapturesAtNight(ServerPlayer player, int count) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(CAPTURES_AT_NIGHT_KEY, Math.max(0, count));
        root.put(PROGRESS_TAG_KEY, progress);
    }

    /** Call when a monkey is captured. Increments night-capture progress if mission is active and it is night. */
    public static void onMonkeyCaptured(ServerPlayer player) {
        if (player.level().isClientSide()) return;
        // Daytime captures never count toward either night mission.
        if (!isNight(player.level())) return;
        boolean hasSingleNight = hasActiveMissionOfType(player, "capture_in_single_night");
        boolean hasAtNight = hasActiveMissionOfType(player, "capture_at_night");
        if (!hasSingleNight && !hasAtNight) return;
        // Both counters move when both mission types are active, and the client is synced once.
        if (hasSingleNight) {
            // It is night here, so getCapturesThisNight returns the stored value without resetting
            // it.
            setCapturesThisNight(player, getCapturesThisNight(player) + 1);
        }
        if (hasAtNight) {
            setCapturesAtNight(player, getCapturesAtNight(player) + 1);
        }
        syncMissionTagToClient(player);
    }

    /** Get banana slips count (cumulative since mission started). */
    public static int getBananaSlipsCount(ServerPlayer player) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY);
        return progress.getIntOr(BANANA_SLIPS_KEY, 0);
    }

    /** Call when player slips on a banana. Only counts if "Slip on bananas" mission is active. */
    public static void onPlayerSlippedOnBanana(ServerPlayer player) {
        if (player.level().isClientSide()) return;
        // Slips are ignored unless a banana mission is on the board.
        if (!hasActiveMissionOfType(player, "slip_on_bananas")) return;
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(BANANA_SLIPS_KEY, getBananaSlipsCount(player) + 1);
        root.put(PROGRESS_TAG_KEY, progress);
        syncMissionTagToClient(player);
    }

    private static void setBananaSlipsCount(ServerPlayer player, int count) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(BANANA_SLIPS_KEY, Math.max(0, count));
        root.put(PROGRESS_TAG_KEY, progress);
    }

    /**
     * True if the player is in a cave: no block column above them reaches the sky (indoors / underground).
     * If the player can see the sky, they are on the surface, not in a cave.
     */
    public static boolean isInCave(ServerPlayer player) {
        // A null player or client side counts as not in a cave.
        if (player == null || player.level().isClientSide()) return false;
        // Uses the sky visibility of the player's own block position. Any block column over the
        // player that shuts out the sky counts as a cave, for example standing under a roof.
        return !player.level().canSeeSky(player.blockPosition());
    }

    /** Get captures-in-cave progress (cumulative since mission started). */
    public static int getCapturesInCave(ServerPlayer player) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY);
        return progress.getIntOr(CAPTURES_IN_CAVE_KEY, 0);
    }

    /** Call when a monkey is captured in a cave. Only counts if "Capture in cave" mission is active. */
    public static void onMonkeyCapturedInCave(ServerPlayer player) {
        if (player.level().isClientSide()) return;
        // Counts only while a cave mission is on the board; the caller decides whether the capture
        // happened in a cave.
        if (!hasActiveMissionOfType(player, "capture_in_cave")) return;
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(CAPTURES_IN_CAVE_KEY, getCapturesInCave(player) + 1);
        root.put(PROGRESS_TAG_KEY, progress);
        syncMissionTagToClient(player);
    }

    public static int getCapturesTotal(ServerPlayer player) {
        return player.getPersistentData().getCompoundOrEmpty(PROGRESS_TAG_KEY).getIntOr(CAPTURES_TOTAL_KEY, 0);
    }

    private static void setCapturesTotal(ServerPlayer player, int count) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(CAPTURES_TOTAL_KEY, Math.max(0, count));
        root.put(PROGRESS_TAG_KEY, progress);
    }

    /** Call when a monkey is captured. Only counts if "Capture monkeys" mission is active. */
    public static void onMonkeyCapturedTotal(ServerPlayer player) {
        if (player.level().isClientSide()) return;
        // Captures made without an active "capture_monkeys" mission, the intro one included, are
        // not counted.
        if (!hasActiveMissionOfType(player, "capture_monkeys")) return;
        setCapturesTotal(player, getCapturesTotal(player) + 1);
        syncMissionTagToClient(player);
    }

    private static String variantDisplayName(String iconColor) {
        // Turns variant keys into display text; an unknown key passes through unchanged.
        return switch (iconColor) {
            case "yellow" -> "Yellow";
            case "blue" -> "Blue";
            case "white" -> "White";
            case "sky_blue" -> "Sky Blue";
            case "red" -> "Red";
            case "black" -> "Black";
            case "green" -> "Green";
            default -> iconColor;
        };
    }

    public static int getCapturesVariant(ServerPlayer player, String variant) {
        // Per-variant counter. A missing key reads as 0.
        return player.getPersistentData().getCompoundOrEmpty(PROGRESS_TAG_KEY).getIntOr(CAPTURES_VARIANT_PREFIX + variant, 0);
    }

    private static void setCapturesVariant(ServerPlayer player, String variant, int count) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(CAPTURES_VARIANT_PREFIX + variant, Math.max(0, count));
        root.put(PROGRESS_TAG_KEY, progress);
    }

    /** Call when a monkey of the given variant is captured. Only counts if "Capture variant monkeys" mission is active. */
    public static void onMonkeyCapturedVariant(ServerPlayer player, String iconColor) {
        if (player.level().isClientSide()) return;
        // Any variant mission unlocks counting for every variant, so captures of other colours are
        // recorded under their own keys too.
        if (!hasActiveMissionOfType(player, "capture_variant_monkeys")) return;
        setCapturesVariant(player, iconColor, getCapturesVariant(player, iconColor) + 1);
        syncMissionTagToClient(player);
    }

    public static int getCapturesInNether(ServerPlayer player) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY);
        return progress.getIntOr(CAPTURES_IN_NETHER_KEY, 0);
    }

    private static void setCapturesInNether(ServerPlayer player, int count) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(CAPTURES_IN_NETHER_KEY, Math.max(0, count));
        root.put(PROGRESS_TAG_KEY, progress);
    }

    /** Call when a monkey is captured. Only counts if "Capture X monkeys in the nether" mission is active and player is in the Nether. */
    public static void onMonkeyCapturedInNether(ServerPlayer player) {
        if (player.level().isClientSide()) return;
        // The mission check comes before the dimension check; the dimension is compared against
        // the Nether key.
        if (!hasActiveMissionOfType(player, "capture_in_nether")) return;
        if (player.level().dimension() != net.minecraft.world.level.Level.NETHER) return;
        setCapturesInNether(player, getCapturesInNether(player) + 1);
        syncMissionTagToClient(player);
    }

    private static void setCapturesInCave(ServerPlayer player, int count) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(CAPTURES_IN_CAVE_KEY, Math.max(0, count));
        root.put(PROGRESS_TAG_KEY, progress);
    }

    public static int getCapturesImposterMonkeys(ServerPlayer player) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY);
        return progress.getIntOr(CAPTURES_IMPOSTER_MONKEYS_KEY, 0);
    }
    /** Call when an Imposter Monkey is captured. Only counts if "Capture X Imposter Monkeys" mission is active. */
    public static void onMonkeyCapturedImposter(ServerPlayer player) {
        if (player.level().isClientSide()) return;
        // The caller decides that the captured monkey was an imposter; this only gates on an
        // active mission.
        if (!hasActiveMissionOfType(player, "capture_imposter_monkeys")) return;
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(CAPTURES_IMPOSTER_MONKEYS_KEY, getCapturesImposterMonkeys(player) + 1);
        root.put(PROGRESS_TAG_KEY, progress);
        syncMissionTagToClient(player);
    }
    private static void setCapturesImposterMonkeys(ServerPlayer player, int count) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(CAPTURES_IMPOSTER_MONKEYS_KEY, Math.max(0, count));
        root.put(PROGRESS_TAG_KEY, progress);
    }

    public static int getCapturesAlphaMonkeys(ServerPlayer player) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY);
        return progress.getIntOr(CAPTURES_ALPHA_MONKEYS_KEY, 0);
    }
    /** Call when an Alpha Monkey is captured. Only counts if "Capture Alpha Monkeys" mission is active. */
    public static void onMonkeyCapturedAlpha(ServerPlayer player) {
        if (player.level().isClientSide()) return;
        // Same pattern as the imposter counter, keyed separately.
        if (!hasActiveMissionOfType(player, "capture_alpha_monkeys")) return;
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(CAPTURES_ALPHA_MONKEYS_KEY, getCapturesAlphaMonkeys(player) + 1);
        root.put(PROGRESS_TAG_KEY, progress);
        syncMissionTagToClient(player);
    }
    private static void setCapturesAlphaMonkeys(ServerPlayer player, int count) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(CAPTURES_ALPHA_MONKEYS_KEY, Math.max(0, count));
        root.put(PROGRESS_TAG_KEY, progress);
    }

    public static int getCapturesStealthCount(ServerPlayer player, int slot) {
        // An out-of-range slot reads as 0.
        if (slot < 0 || slot >= MISSION_SLOTS) return 0;
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY);
        return progress.getIntOr(CAPTURES_STEALTH_PREFIX + slot, 0);
    }
    /** Call when a Stealth Monkey is captured. Increments progress for every active "capture_stealth" mission in any slot. */
    public static void onMonkeyCapturedStealth(ServerPlayer player) {
        if (player.level().isClientSide()) return;
        // Loading the board first lets the migration below see which slots hold stealth missions.
        List<Mission> missions = getMissions(player);
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        // Migrates legacy counters into this same copy, so one put below stores both the migration
        // and the increment.
        migrateStealthAndBalloonsIfNeeded(player, progress, missions);
        // Every slot holding a stealth mission gets +1, so two stealth missions in different slots
        // both advance from one capture.
        for (int i = 0; i < missions.size() && i < MISSION_SLOTS; i++) {
            Mission m = missions.get(i);
            if (m == null || !"capture_stealth".equals(m.getProgressType())) continue;
            String key = CAPTURES_STEALTH_PREFIX + i;
            progress.putInt(key, progress.getIntOr(key, 0) + 1);
        }
        root.put(PROGRESS_TAG_KEY, progress);
        syncMissionTagToClient(player);
    }
    private static void setCapturesStealthCount(ServerPlayer player, int slot, int count) {
        // An out-of-range slot is ignored.
        if (slot < 0 || slot >= MISSION_SLOTS) return;
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(CAPTURES_STEALTH_PREFIX + slot, Math.max(0, count));
        root.put(PROGRESS_TAG_KEY, progress);
    }

    public static int getBalloonPopsCount(ServerPlayer player, int slot) {
        if (slot < 0 || slot >= MISSION_SLOTS) return 0;
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY);
        return progress.getIntOr(BALLOON_POPS_PREFIX + slot, 0);
    }
    /** Call when a balloon is popped. Increments progress for every active "pop_balloons" mission in any slot. */
    public static void onBalloonPopped(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) return;
        // Same flow as the stealth hook, for balloon missions.
        List<Mission> missions = getMissions(player);
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        migrateStealthAndBalloonsIfNeeded(player, progress, missions);
        for (int i = 0; i < missions.size() && i < MISSION_SLOTS; i++) {
            Mission m = missions.get(i);
            if (m == null || !"pop_balloons".equals(m.getProgressType())) continue;
            String key = BALLOON_POPS_PREFIX + i;
            progress.putInt(key, progress.getIntOr(key, 0) + 1);
        }
        root.put(PROGRESS_TAG_KEY, progress);
        syncMissionTagToClient(player);
    }
    private static void setBalloonPopsCount(ServerPlayer player, int slot, int count) {
        if (slot < 0 || slot >= MISSION_SLOTS) return;
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(BALLOON_POPS_PREFIX + slot, Math.max(0, count));
        root.put(PROGRESS_TAG_KEY, progress);
    }

    public static int getRocketDeflectsCount(ServerPlayer player, int slot) {
        // An out-of-range slot reads as 0.
        if (slot < 0 || slot >= MISSION_SLOTS) return 0;
        var progress = player.getPersistentData().getCompoundOrEmpty(PROGRESS_TAG_KEY);
        return progress.getIntOr(ROCKET_DEFLECTS_PREFIX + slot, 0);
    }
    private static void setRocketDeflectsCount(ServerPlayer player, int slot, int count) {
        if (slot < 0 || slot >= MISSION_SLOTS) return;
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(ROCKET_DEFLECTS_PREFIX + slot, Math.max(0, count));
        root.put(PROGRESS_TAG_KEY, progress);
    }
    /** Call when player deflects a rocket. Increments progress for every active "deflect_rockets" mission. */
    public static void onRocketDeflected(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) return;
        // Unlike the stealth and balloon hooks, no legacy migration runs here, since these
        // counters only ever existed per slot.
        List<Mission> missions = getMissions(player);
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        for (int i = 0; i < missions.size() && i < MISSION_SLOTS; i++) {
            Mission m = missions.get(i);
            if (m == null || !"deflect_rockets".equals(m.getProgressType())) continue;
            // Increments the counter of each slot holding a rocket-deflect mission.
            String key = ROCKET_DEFLECTS_PREFIX + i;
            progress.putInt(key, progress.getIntOr(key, 0) + 1);
        }
        root.put(PROGRESS_TAG_KEY, progress);
        syncMissionTagToClient(player);
    }

    public static int getGunPullsBlackCount(ServerPlayer player, int slot) {
        if (slot < 0 || slot >= MISSION_SLOTS) return 0;
        var progress = player.getPersistentData().getCompoundOrEmpty(PROGRESS_TAG_KEY);
        return progress.getIntOr(GUN_PULLS_BLACK_PREFIX + slot, 0);
    }
    private static void setGunPullsBlackCount(ServerPlayer player, int slot, int count) {
        if (slot < 0 || slot >= MISSION_SLOTS) return;
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(GUN_PULLS_BLACK_PREFIX + slot, Math.max(0, count));
        root.put(PROGRESS_TAG_KEY, progress);
    }
    /** Call when player pulls a black monkey's gun. Increments progress for every active "disarm_black_monkeys" mission. */
    public static void onGunPulledFromBlackMonkey(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) return;
        // Same per-slot pattern, for disarming black monkeys.
        List<Mission> missions = getMissions(player);
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        for (int i = 0; i < missions.size() && i < MISSION_SLOTS; i++) {
            Mission m = missions.get(i);
            if (m == null || !"disarm_black_monkeys".equals(m.getProgressType())) continue;
            String key = GUN_PULLS_BLACK_PREFIX + i;
            progress.putInt(key, progress.getIntOr(key, 0) + 1);
        }
        root.put(PROGRESS_TAG_KEY, progress);
        syncMissionTagToClient(player);
    }

    // Slingback rocket hits
    public static int getSlingbackRocketHits(ServerPlayer player) {
        // A missing key reads as 0, as with every counter getter here.
        return player.getPersistentData().getCompoundOrEmpty(PROGRESS_TAG_KEY).getIntOr(SLINGBACK_ROCKET_HITS_KEY, 0);
    }
    private static void setSlingbackRocketHits(ServerPlayer player, int count) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(SLINGBACK_ROCKET_HITS_KEY, Math.max(0, count));
        root.put(PROGRESS_TAG_KEY, progress);
    }
    /** Per-player set of monkey IDs already counted for rocket hits (cleared on mission reset or death). */
    private static final Map<UUID, Set<Integer>> slingbackHitMonkeys = new HashMap<>();
    /** Call when a rocket (original or bounce) hits a monkey. Only counts the first hit per monkey. */
    public static void onSlingbackRocketHit(ServerPlayer player, int monkeyId) {
        if (player == null || player.level().isClientSide()) return;
        List<Mission> missions = getMissions(player);
        // Checks the board directly instead of calling hasActiveMissionOfType; the result is the
        // same.
        boolean hasMission = missions.stream().anyMatch(m -> m != null && "slingback_rocket_hits".equals(m.getProgressType()));
        if (!hasMission) return;
        // In-memory set of monkey ids per player. It is cleared by resetProgressForMission and on
        // death, and is not saved to NBT, so it starts empty after a server restart.
        Set<Integer> hit = slingbackHitMonkeys.computeIfAbsent(player.getUUID(), k -> new HashSet<>());
        // A monkey already in the set returns before the counter or sync.
        if (!hit.add(monkeyId)) return; // already counted
        setSlingbackRocketHits(player, getSlingbackRocketHits(player) + 1);
        syncMissionTagToClient(player);
    }

    // Mega Punch stuns
    public static int getMegaPunchStuns(ServerPlayer player) {
        return player.getPersistentData().getCompoundOrEmpty(PROGRESS_TAG_KEY).getIntOr(MEGA_PUNCH_STUNS_KEY, 0);
    }
    private static void setMegaPunchStuns(ServerPlayer player, int count) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(MEGA_PUNCH_STUNS_KEY, Math.max(0, count));
        root.put(PROGRESS_TAG_KEY, progress);
    }
    /** Per-player set of monkey IDs already counted for Mega Punch stuns (cleared on mission reset or death). */
    private static final Map<UUID, Set<Integer>> megaPunchStunnedMonkeys = new HashMap<>();
    /** Call when a monkey is stunned by Mega Punch shockwave. Only counts if mission active. Only the first stun per monkey counts. */
    public static void onMegaPunchStun(ServerPlayer player, int monkeyId) {
        if (player == null || player.level().isClientSide()) return;
        List<Mission> missions = getMissions(player);
        boolean hasMission = missions.stream().anyMatch(m -> m != null && "mega_punch_stuns".equals(m.getProgressType()));
        if (!hasMission) return;
        // Same de-duplication as the rocket hits, in a separate set.
        Set<Integer> stunned = megaPunchStunnedMonkeys.computeIfAbsent(player.getUUID(), k -> new HashSet<>());
        if (!stunned.add(monkeyId)) return; // already counted
        setMegaPunchStuns(player, getMegaPunchStuns(player) + 1);
        syncMissionTagToClient(player);
    }

    // Bananarang lure stun: max simultaneous stunned monkeys during one hold
    public static int getBananarangLureStunMax(ServerPlayer player) {
        // A missing key reads as 0.
        return player.getPersistentData().getCompoundOrEmpty(PROGRESS_TAG_KEY).getIntOr(BANANARANG_LURE_STUN_MAX_KEY, 0);
    }
    /**
     * Only zeroes the max; no in-memory set is kept for this mission.
     */
    private static void resetBananarangLureStun(ServerPlayer player) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(BANANARANG_LURE_STUN_MAX_KEY, 0);
        root.put(PROGRESS_TAG_KEY, progress);
    }
    /** Call while Bananarang is held with monkeys lured. Tracks max stun count of one hold for the mission. */
    public static void onBananarangHoldStun(ServerPlayer player, int stunCountThisHold) {
        if (player == null || player.level().isClientSide()) return;
        // stunCountThisHold comes from the caller, and the stored value keeps the larger one. For
        // example, calls with 1, 3 and 2 leave 3.
        if (!hasActiveMissionOfType(player, "bananarang_lure_stun")) return;
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        int max = Math.max(progress.getIntOr(BANANARANG_LURE_STUN_MAX_KEY, 0), stunCountThisHold);
        progress.putInt(BANANARANG_LURE_STUN_MAX_KEY, max);
        root.put(PROGRESS_TAG_KEY, progress);
        syncMissionTagToClient(player);
    }
    /** Call when player stops holding Bananarang (release or switch weapon). Resets counter so next hold starts fresh. */
    public static void onBananarangHoldEnd(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) return;
        // Uses the first Bananarang mission on the board for the target.
        Mission active = getMissions(player).stream()
            .filter(m -> m != null && "bananarang_lure_stun".equals(m.getProgressType()))
            .findFirst().orElse(null);
        if (active == null) return;
        // Once the target is reached, the max is kept, so the mission stays completable after the
        // hold ends.
        if (getBananarangLureStunMax(player) >= active.getProgressTarget()) return; // already completed
        // Otherwise the next hold starts from 0.
        resetBananarangLureStun(player);
        syncMissionTagToClient(player);
    }

    // Super Hoop dash stuns: max simultaneous stunned per dash (current + max)
    public static int getHoopDashStunMax(ServerPlayer player) {
        return player.getPersistentData().getCompoundOrEmpty(PROGRESS_TAG_KEY).getIntOr(HOOP_DASH_STUN_MAX_KEY, 0);
    }
    private static void resetHoopDashStun(ServerPlayer player) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        // Zeroes both the current and the best dash count.
        progress.putInt(HOOP_DASH_STUN_CURRENT_KEY, 0);
        progress.putInt(HOOP_DASH_STUN_MAX_KEY, 0);
        root.put(PROGRESS_TAG_KEY, progress);
    }
    /** Per-player set of monkey IDs stunned during current hoop dash. */
    private static final Map<UUID, Set<Integer>> hoopDashStunnedMonkeys = new HashMap<>();
    /** Call when player starts a dash. Clears stunned set so first stun is always new. */
    public static void onHoopDashStart(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) return;
        // Resets only the current dash count, so the best dash is kept.
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(HOOP_DASH_STUN_CURRENT_KEY, 0);
        root.put(PROGRESS_TAG_KEY, progress);
        // Dropping the id set lets monkeys stunned in the last dash count again in this one.
        hoopDashStunnedMonkeys.remove(player.getUUID());
    }
    /** Call when a monkey is stunned by Super Hoop during dash. Only counts first stun per monkey per dash. */
    public static void onHoopStunnedMonkey(ServerPlayer player, int monkeyId) {
        if (player == null || player.level().isClientSide()) return;
        List<Mission> missions = getMissions(player);
        boolean hasMission = missions.stream().anyMatch(m -> m != null && "hoop_multi_stun".equals(m.getProgressType()));
        if (!hasMission) return;
        // The per-dash id set stops one monkey from counting twice in the same dash.
        Set<Integer> stunned = hoopDashStunnedMonkeys.computeIfAbsent(player.getUUID(), k -> new HashSet<>());
        if (!stunned.add(monkeyId)) return; // already counted for this dash
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        // Example: a best of 2, then a new dash stunning three different monkeys gives current 1,
        // 2, 3 and raises the best to 3.
        int current = progress.getIntOr(HOOP_DASH_STUN_CURRENT_KEY, 0) + 1;
        int max = Math.max(progress.getIntOr(HOOP_DASH_STUN_MAX_KEY, 0), current);
        progress.putInt(HOOP_DASH_STUN_CURRENT_KEY, current);
        progress.putInt(HOOP_DASH_STUN_MAX_KEY, max);
        root.put(PROGRESS_TAG_KEY, progress);
        syncMissionTagToClient(player);
    }

    /** Ricochet burst: max monkeys stunned in one burst (stuns within 2 sec of each other). */
    public static int getRicochetBurstMax(ServerPlayer player) {
        return player.getPersistentData().getCompoundOrEmpty(PROGRESS_TAG_KEY).getIntOr(RICOCHET_BURST_MAX_KEY, 0);
    }
    private static void resetRicochetBurst(ServerPlayer player) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(RICOCHET_BURST_CURRENT_KEY, 0);
        progress.putInt(RICOCHET_BURST_MAX_KEY, 0);
        progress.remove(RICOCHET_BURST_LAST_TICK_KEY);
        root.put(PROGRESS_TAG_KEY, progress);
    }
    /** Per-player set of monkey IDs stunned in current ricochet burst (so only first stun per monkey counts). */
    private static final Map<UUID, Set<Integer>> ricochetBurstStunnedMonkeys = new HashMap<>();
    /** Call when a monkey is stunned by ricochet. Only counts if "Hit 2+ monkeys in one ricochet burst" mission is active. */
    public static void onRicochetStunned(ServerPlayer player, int monkeyId) {
        if (player == null || player.level().isClientSide()) return;
        if (!hasActiveMissionOfType(player, "ricochet_multi_stun")) return;
        // Game time keeps increasing, unlike day time, so the gap between stuns is meaningful.
        long now = player.level().getGameTime();
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        long lastTick = progress.getLongOr(RICOCHET_BURST_LAST_TICK_KEY, 0L);

        int current = progress.getIntOr(RICOCHET_BURST_CURRENT_KEY, 0);
        int max = progress.getIntOr(RICOCHET_BURST_MAX_KEY, 0);
        // The gap is measured from the last counted stun, not from the start of the burst. Stuns
        // at ticks 5000, 5030 and 5065 form one burst of 3, since each gap is at most 40; a stun
        // at 5106 starts a new one.
        if (now - lastTick > RICOCHET_BURST_WINDOW) {
            current = 0; // new burst
            // A new burst also forgets which monkeys were already counted.
            ricochetBurstStunnedMonkeys.remove(player.getUUID());
        }
        Set<Integer> burst = ricochetBurstStunnedMonkeys.computeIfAbsent(player.getUUID(), k -> new HashSet<>());
        // A repeat stun returns before anything is written, so it does not extend the burst
        // window.
        if (!burst.add(monkeyId)) return; // already counted for this burst

        current++;
        if (current > max) max = current;
        progress.putInt(RICOCHET_BURST_CURRENT_KEY, current);
        progress.putInt(RICOCHET_BURST_MAX_KEY, max);
        // Stamps this stun's tick as the start of the next 40-tick window.
        progress.putLong(RICOCHET_BURST_LAST_TICK_KEY, now);
        root.put(PROGRESS_TAG_KEY, progress);
        syncMissionTagToClient(player);
    }

    /** Migrate legacy CapturesStealth / BalloonPops into per-slot keys for slots that have that mission type. */
    private static void migrateStealthAndBalloonsIfNeeded(ServerPlayer player, CompoundTag progress, List<Mission> missions) {
        // The legacy value is copied into every slot that now holds the matching mission type,
        // then the legacy key is removed. If no slot matches, the value is dropped. This edits the
        // given tag; the caller writes it back.
        if (progress.contains(CAPTURES_STEALTH_LEGACY_KEY)) {
            int legacy = progress.getIntOr(CAPTURES_STEALTH_LEGACY_KEY, 0);
            for (int i = 0; i < missions.size() && i < MISSION_SLOTS; i++) {
                Mission m = missions.get(i);
                if (m != null && "capture_stealth".equals(m.getProgressType())) {
                    progress.putInt(CAPTURES_STEALTH_PREFIX + i, legacy);
                }
            }
            progress.remove(CAPTURES_STEALTH_LEGACY_KEY);
        }
        if (progress.contains(BALLOON_POPS_LEGACY_KEY)) {
            int legacy = progress.getIntOr(BALLOON_POPS_LEGACY_KEY, 0);
            for (int i = 0; i < missions.size() && i < MISSION_SLOTS; i++) {
                Mission m = missions.get(i);
                if (m != null && "pop_balloons".equals(m.getProgressType())) {
                    progress.putInt(BALLOON_POPS_PREFIX + i, legacy);
                }
            }
            progress.remove(BALLOON_POPS_LEGACY_KEY);
        }
    }

    /** Order and types for requirement-based mission biomes: Ocean, Mountains, Forest, Swamp, Plains, Desert. */
    private static final String[] MISSION_BIOME_ORDER = {
        "Ocean", "Mountains", "Forest", "Swamp", "Plains", "Desert"
    };
    /**
     * Parallel to MISSION_BIOME_ORDER: row i lists the category types that count as the name at
     * index i.
     */
    private static final com.callevan.apeescape.biomenav.PipotchiBiomeType[][] MISSION_BIOME_TYPES = {
        { com.callevan.apeescape.biomenav.PipotchiBiomeType.OCEAN, com.callevan.apeescape.biomenav.PipotchiBiomeType.BEACH },
        { com.callevan.apeescape.biomenav.PipotchiBiomeType.MOUNTAINS },
        { com.callevan.apeescape.biomenav.PipotchiBiomeType.FOREST, com.callevan.apeescape.biomenav.PipotchiBiomeType.RARE },
        { com.callevan.apeescape.biomenav.PipotchiBiomeType.SWAMP },
        { com.callevan.apeescape.biomenav.PipotchiBiomeType.PLAINS },
        { com.callevan.apeescape.biomenav.PipotchiBiomeType.DESERT },
    };

    /** Mission biome name (e.g. "Plains", "Desert") for the biome at pos, or null if it matches none. */
    public static String getMissionBiomeAt(net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos) {
        var holder = level.getBiome(pos);
        // Rows are tried in order and the first match wins. If the matcher accepts types from two
        // rows, the earlier name, such as "Ocean" before "Forest", is returned.
        for (int i = 0; i < MISSION_BIOME_ORDER.length && i < MISSION_BIOME_TYPES.length; i++) {
            for (var type : MISSION_BIOME_TYPES[i]) {
                if (com.callevan.apeescape.biomenav.PipotchiBiomeCategoryMatcher.matches(type, holder)) {
                    return MISSION_BIOME_ORDER[i];
                }
            }
        }
        // Biomes matching none of the six rows return null, and the capture is not counted.
        return null;
    }

    /** Get captures in this biome since mission started (biomeId e.g. "Plains"). */
    public static int getCapturesInBiome(ServerPlayer player, String biomeId) {
        // A null or empty name reads as 0.
        if (biomeId == null || biomeId.isEmpty()) return 0;
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY);
        var biomeCaptures = progress.getCompoundOrEmpty(BIOME_CAPTURES_KEY);
        return biomeCaptures.getIntOr(biomeId, 0);
    }

    /** Call when a monkey is captured. Only counts if "Capture in specific biomes" mission is active. */
    public static void onMonkeyCapturedInBiome(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) return;
        if (!hasActiveMissionOfType(player, "capture_in_biome")) return;
        // The biome comes from the player's position, not from the mission. Every capture in any
        // of the six named biomes is counted under that name, whichever biome the mission chose.
        String biome = getMissionBiomeAt(player.level(), player.blockPosition());
        if (biome == null) return;
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        // The nested biome compound is copied too, then written back through the copied progress
        // tag.
        var biomeCaptures = progress.getCompoundOrEmpty(BIOME_CAPTURES_KEY).copy();
        biomeCaptures.putInt(biome, getCapturesInBiome(player, biome) + 1);
        progress.put(BIOME_CAPTURES_KEY, biomeCaptures);
        root.put(PROGRESS_TAG_KEY, progress);
        syncMissionTagToClient(player);
    }

    private static void setCapturesInBiome(ServerPlayer player, String biomeId, int count) {
        // A null or empty name is ignored.
        if (biomeId == null || biomeId.isEmpty()) return;
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        var biomeCaptures = progress.getCompoundOrEmpty(BIOME_CAPTURES_KEY).copy();
        biomeCaptures.putInt(biomeId, Math.max(0, count));
        progress.put(BIOME_CAPTURES_KEY, biomeCaptures);
        root.put(PROGRESS_TAG_KEY, progress);
    }

    /** Get game time when the timer mission for this slot was started. 0 if not started. */
    private static long getTimerStart(ServerPlayer player, int slot) {
        var progress = player.getPersistentData().getCompoundOrEmpty(PROGRESS_TAG_KEY);
        // 0 means not started; startTimerMission refuses to start a slot whose value is not 0.
        return progress.getLongOr(TIMER_START_PREFIX + slot, 0L);
    }

    private static void setTimerStart(ServerPlayer player, int slot, long gameTick) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putLong(TIMER_START_PREFIX + slot, gameTick);
        root.put(PROGRESS_TAG_KEY, progress);
    }

    /** Get captures-in-timer progress for the timer mission in this slot (cumulative for the currently active timer). */
    public static int getCapturesInTimer(ServerPlayer player, int slot) {
        var progress = player.getPersistentData().getCompoundOrEmpty(PROGRESS_TAG_KEY);
        return progress.getIntOr(CAPTURES_IN_TIMER_PREFIX + slot, 0);
    }

    private static void setCapturesInTimer(ServerPlayer player, int slot, int count) {
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        progress.putInt(CAPTURES_IN_TIMER_PREFIX + slot, Math.max(0, count));
        root.put(PROGRESS_TAG_KEY, progress);
    }

    private static void clearTimerForSlot(ServerPlayer player, int slot) {
        // Clears both the start tick and the capture count for the slot, which returns a timer
        // mission to its not-started state.
        setTimerStart(player, slot, 0L);
        setCapturesInTimer(player, slot, 0);
    }

    /**
     * Does nothing: timers do not start automatically; they are started by startTimerMission(player, slot).
     */
    public static void initTimerMissionsIfNeeded(ServerPlayer player, List<Mission> missions) {
    }

    /** Start the countdown for the timer mission at the given slot. Call when the player clicks "Start" on the timer mission. Returns true if started. */
    public static boolean startTimerMission(ServerPlayer player, int slot) {
        // Rejects client side, out-of-range slots, and slots that do not hold a timer mission.
        if (player == null || player.level().isClientSide() || slot < 0 || slot >= MISSION_SLOTS) return false;
        List<Mission> missions = getMissions(player);
        if (slot >= missions.size()) return false;
        Mission m = missions.get(slot);
        if (m == null || !"capture_before_timer".equals(m.getProgressType())) return false;
        // A running timer cannot be restarted or extended.
        if (getTimerStart(player, slot) != 0L) return false; // already running
        long now = player.level().getGameTime();
        setTimerStart(player, slot, now);
        // Captures from before the start are discarded, so only captures inside the window count.
        setCapturesInTimer(player, slot, 0);
        syncMissionTagToClient(player);
        return true;
    }

    /** Replace only the mission in this slot with a new random one (used when timer mission fails). */
    public static void failTimerMissionSlot(ServerPlayer player, int slot) {
        if (player == null || player.level().isClientSide() || slot < 0 || slot >= MISSION_SLOTS) return;
        List<Mission> missions = getMissions(player);
        if (slot >= missions.size()) return;
        Mission failed = missions.get(slot);
        // The timer is cleared and the failed mission's counters reset before the slot is
        // replaced.
        clearTimerForSlot(player, slot);
        resetProgressForMission(player, failed, slot, false, missions);
        RandomSource rng = player.getRandom();
        Mission next = pickForSlot(player, slot, rng);
        final String failedId = failed != null ? failed.getMissionId() : null;
        int maxTries = 20;
        // Re-picks while the new id matches the failed one. The pre-decrement from 20 allows at
        // most 19 extra picks, after which a repeat id is kept.
        while (failedId != null && next.getMissionId().equals(failedId) && --maxTries > 0) {
            next = pickForSlot(player, slot, rng);
        }
        missions.set(slot, next);
        saveMissions(player, missions);
        initTimerMissionsIfNeeded(player, missions);
        syncMissionTagToClient(player);
    }

    /**
     * On player death: reset all progress only if no mission would still be completable after respawn.
     * If at least one mission is already complete, keep all progress; just remove progress for missions that are not yet complete.
     */
    public static void resetAllProgressOnDeath(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) return;
        // Checks the whole board first. If nothing can be completed, every counter is wiped in one
        // step.
        List<Mission> missions = getMissions(player);
        boolean anyReady = false;
        for (int i = 0; i < missions.size() && i < MISSION_SLOTS; i++) {
            if (canComplete(player, missions.get(i))) {
                anyReady = true;
                break;
            }
        }
        if (!anyReady) {
            // Removing the compound drops all counters, timer starts and biome captures at once.
            player.getPersistentData().remove(PROGRESS_TAG_KEY);
        } else {
            for (int i = 0; i < missions.size() && i < MISSION_SLOTS; i++) {
                Mission m = missions.get(i);
                // Otherwise only the missions not yet completable lose their progress, and the
                // completable ones keep theirs.
                if (m != null && !canComplete(player, m)) {
                    resetProgressForMission(player, m, i, false, missions);
                }
            }
        }
        // The in-memory de-duplication sets are cleared on every death, in both branches.
        hoopDashStunnedMonkeys.remove(player.getUUID());
        ricochetBurstStunnedMonkeys.remove(player.getUUID());
        slingbackHitMonkeys.remove(player.getUUID());
        megaPunchStunnedMonkeys.remove(player.getUUID());
        syncMissionTagToClient(player);
    }

    /** Push current mission tag to the client. Used to update capture counts after kills. */
    public static void syncMissionTagToClient(ServerPlayer player) {
        if (player.level().isClientSide()) return;
        // Skips sending when the player has no connection. Each send builds a full snapshot
        // through getOrCreateMissionTag.
        if (player.connection != null) {
            player.connection.send(new LabMissionUpdatePayload(getOrCreateMissionTag(player)));
        }
    }

    /** Server tick: update SERVER-SIDE timer end detection and sync to client while any timer mission is active. */
    public static void tickTimerMissions(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) return;
        List<Mission> missions = getMissions(player);
        // First: detect timer expiration (server-side only)
        for (int i = 0; i < missions.size() && i < MISSION_SLOTS; i++) {
            Mission m = missions.get(i);
            if (m != null && "capture_before_timer".equals(m.getProgressType()) && getTimerStart(player, i) != 0L) {
                // A started timer that ran out with fewer captures than the target fails. One that
                // reached the target stays until the player completes it.
                if (isTimerExpired(player, i, m)) {
                    int current = getCapturesInTimer(player, i);
                    if (current < m.getProgressTarget()) {
                        failTimerMissionSlot(player, i);
                        player.displayClientMessage(Component.literal("Timer mission failed! Out of time."), true);
                        // Stops after the first failure; any other expired timer is handled on a
                        // later tick.
                        break; // one failure per tick is enough
                    }
                }
            }
        }
        // Then: sync timer progress to client (for display)
        for (int i = 0; i < missions.size() && i < MISSION_SLOTS; i++) {
            Mission m = missions.get(i);
            if (m != null && "capture_before_timer".equals(m.getProgressType()) && getTimerStart(player, i) != 0L) {
                if (!isTimerExpired(player, i, m)) {
                    syncMissionTagToClient(player);
                    return;
                }
            }
        }
    }

    /** True if the timer mission has run out (elapsed >= duration). */
    public static boolean isTimerExpired(ServerPlayer player, int slot, Mission mission) {
        // A null or non-timer mission reports expired.
        if (mission == null || !"capture_before_timer".equals(mission.getProgressType())) return true;
        long start = getTimerStart(player, slot);
        if (start == 0L) return false; // not started yet (can't start out of time)
        long now = player.level().getGameTime();
        // Example: started at tick 1000 with 2400 ticks gives expiry from tick 3400 onward.
        return now >= start + mission.getProgressTimerDurationTicks();
    }

    /** Remaining ticks for the timer mission; full duration if not started, 0 if expired or not a timer mission. */
    public static long getTimerRemainingTicks(ServerPlayer player, int slot, Mission mission) {
        if (mission == null || !"capture_before_timer".equals(mission.getProgressType())) return 0L;
        long start = getTimerStart(player, slot);
        // A timer not yet started shows its full duration.
        if (start == 0L) return mission.getProgressTimerDurationTicks(); // not started: show full duration
        long now = player.level().getGameTime();
        // Clamped at 0 so an overdue timer never shows a negative value.
        return Math.max(0L, start + mission.getProgressTimerDurationTicks() - now);
    }

    /** Call when a monkey is captured. Increments captures-in-timer for every active "capture_before_timer" mission that is not expired. */
    public static void onMonkeyCapturedForTimerMissions(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) return;
        List<Mission> missions = getMissions(player);
        for (int i = 0; i < missions.size() && i < MISSION_SLOTS; i++) {
            Mission m = missions.get(i);
            if (m == null || !"capture_before_timer".equals(m.getProgressType())) continue;
            // Skips timers that have not started and timers already past their end, so captures
            // outside the window do not count.
            if (getTimerStart(player, i) == 0L || isTimerExpired(player, i, m)) continue;
            // Re-reads the progress compound each time, so a second timer slot sees the first
            // slot's write.
            var root = player.getPersistentData();
            var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
            progress.putInt(CAPTURES_IN_TIMER_PREFIX + i, getCapturesInTimer(player, i) + 1);
            root.put(PROGRESS_TAG_KEY, progress);
        }
        // Syncs after every capture, even when no timer counter changed.
        syncMissionTagToClient(player);
    }

    /** Push current mission tag to client only if they have the lab open. */
    public static void syncMissionTagToClientIfLabOpen(ServerPlayer player) {
        if (player.level().isClientSide()) return;
        // Sends only while the open container menu is the lab menu.
        if (player.containerMenu instanceof LabMenu) {
            player.connection.send(new LabMissionUpdatePayload(getOrCreateMissionTag(player)));
        }
    }

    /** Complete the mission at the given slot (0=Bronze, 1=Silver, 2=Gold) and assign a new mission. */
    public static void completeSlot(ServerPlayer player, int slot) {
        List<Mission> missions = getMissions(player);
        if (slot < 0 || slot >= missions.size()) return;
        Mission mission = missions.get(slot);
        // Re-checks completion on the server, so a slot that is not ready changes nothing.
        if (mission == null || !canComplete(player, mission)) return;
        Inventory inv = player.getInventory();
        // Any-mix missions take shorts of any colour in inventory order until the summed total is
        // removed.
        boolean removeAnyMix = mission.getShortsAnyMix() && !isSpecificColorsShortsMission(mission.getMissionId());
        if (removeAnyMix) {
            int toRemove = mission.getRequirements().values().stream().mapToInt(Integer::intValue).sum();
            for (int i = 0; i < inv.getContainerSize() && toRemove > 0; i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty() && SHORTS_POOL.contains(stack.getItem())) {
                    int take = Math.min(toRemove, stack.getCount());
                    stack.shrink(take);
                    toRemove -= take;
                }
            }
        } else {
            // Other missions take each required item by its exact count, through removeItem.
            for (Map.Entry<net.minecraft.world.item.Item, Integer> entry : mission.getRequirements().entrySet()) {
                removeItem(inv, entry.getKey(), entry.getValue());
            }
        }
        // Reward is the mission's XP percent.
        ProtagonistLevel.addXpPercent(player, mission.getXpRewardPercent());
        // Clears the completed mission's counters.
        resetProgressForMission(player, mission, slot, true, missions);
        syncMissionTagToClientIfLabOpen(player);
        // The intro mission clears the whole board and marks the intro done. The getMissions call
        // then fills all three tier slots and saves them.
        if (isFirstMission(mission)) {
            markFirstMissionDone(player);
            List<Mission> resetMissions = new ArrayList<>();
            for (int i = 0; i < MISSION_SLOTS; i++) resetMissions.add(null);
            saveMissions(player, resetMissions);
            clearTimerForSlot(player, slot);
            getMissions(player); // refills all slots now that the first mission is done, and saves
            return;
        }
        // Regular completion replaces only this slot, with no check against repeating the same id.
        missions.set(slot, pickForSlot(player, slot, player.getRandom()));
        clearTimerForSlot(player, slot);
        saveMissions(player, missions);
        initTimerMissionsIfNeeded(player, missions);
    }

    private static boolean isSpecificColorsShortsMission(String missionId) {
        // These two ids keep per-colour requirements even when the any-mix flag is set.
        return "collect_shorts_gold".equals(missionId) || "collect_shorts_silver".equals(missionId);
    }

    /**
     * Reset the progress tracked for the given mission at this slot; other missions keep their progress.
     */
    private static void resetProgressForMission(ServerPlayer player, Mission mission, int slot, boolean onComplete, List<Mission> missions) {
        String progressType = mission.getProgressType();
        // Missions without a progress type, such as item-collection ones, have no counters to
        // reset.
        if (progressType == null) return;
        // Resets by type. Shared counters, such as capture totals, are zeroed for the whole
        // player, while per-slot types reset only this slot's keys.
        switch (progressType) {
            case "capture_in_single_night" -> setCapturesThisNight(player, 0);
            case "capture_at_night" -> setCapturesAtNight(player, 0);
            case "slip_on_bananas" -> setBananaSlipsCount(player, 0);
            case "capture_combo" -> ComboHelper.resetCombo(player);
            case "capture_in_cave" -> setCapturesInCave(player, 0);
            case "capture_in_nether" -> setCapturesInNether(player, 0);
            case "capture_monkeys" -> setCapturesTotal(player, 0);
            // Only the counter for the mission's own variant or biome is zeroed; other variants or
            // biomes keep their counts.
            case "capture_variant_monkeys" -> { String v = mission.getProgressBiome(); if (v != null) setCapturesVariant(player, v, 0); }
            case "capture_imposter_monkeys" -> setCapturesImposterMonkeys(player, 0);
            case "capture_alpha_monkeys" -> setCapturesAlphaMonkeys(player, 0);
            case "capture_stealth" -> setCapturesStealthCount(player, slot, 0);
            case "pop_balloons" -> setBalloonPopsCount(player, slot, 0);
            case "deflect_rockets" -> setRocketDeflectsCount(player, slot, 0);
            case "disarm_black_monkeys" -> setGunPullsBlackCount(player, slot, 0);
            case "ricochet_multi_stun" -> resetRicochetBurst(player);
            case "slingback_rocket_hits" -> { setSlingbackRocketHits(player, 0); slingbackHitMonkeys.remove(player.getUUID()); }
            case "mega_punch_stuns" -> { setMegaPunchStuns(player, 0); megaPunchStunnedMonkeys.remove(player.getUUID()); }
            case "hoop_multi_stun" -> resetHoopDashStun(player);
            case "bananarang_lure_stun" -> resetBananarangLureStun(player);
            case "capture_in_biome" -> { String b = mission.getProgressBiome(); if (b != null) setCapturesInBiome(player, b, 0); }
            case "capture_before_timer" -> clearTimerForSlot(player, slot);
            default -> { }
        }
    }

    /** Reroll only the mission at the given slot. Costs 3 shorts. Returns true if rerolled. */
    public static boolean rerollSlot(ServerPlayer player, int slot) {
        // An out-of-range slot, or rerolling before the intro is done, costs nothing.
        if (slot < 0 || slot >= MISSION_SLOTS) return false;
        if (!hasCompletedFirstMission(player)) return false;
        // The count check runs first, so shorts are removed only when at least 3 are present and
        // the removal takes all 3.
        if (getShortsCount(player.getInventory()) < 3 || !removeShorts(player, 3)) return false;
        List<Mission> missions = getMissions(player);
        Mission current = missions.get(slot);
        resetProgressForMission(player, current, slot, false, missions);
        RandomSource rng = player.getRandom();
        Mission next = pickForSlot(player, slot, rng);
        int maxTries = 20;
        // Up to 19 more picks are tried to avoid the same id; after that a repeat is kept.
        while (next.getMissionId().equals(current.getMissionId()) && --maxTries > 0) {
            next = pickForSlot(player, slot, rng);
        }
        missions.set(slot, next);
        clearTimerForSlot(player, slot);
        saveMissions(player, missions);
        initTimerMissionsIfNeeded(player, missions);
        return true;
    }

    /** Remove up to 'count' shorts from player inventory. Returns true if all 'count' were removed. */
    public static boolean removeShorts(ServerPlayer player, int count) {
        // Takes shorts from inventory slots in order, mixing colours. If fewer than count are
        // present, everything found is still removed and false is returned.
        int remaining = count;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && SHORTS_POOL.contains(stack.getItem())) {
                int take = Math.min(remaining, stack.getCount());
                stack.shrink(take);
                remaining -= take;
            }
        }
        return remaining == 0;
    }

    /** Complete the specific mission instance (if it's in the list), otherwise the first slot. */
    public static void complete(ServerPlayer player, Mission mission) {
        List<Mission> missions = getMissions(player);
        for (int i = 0; i < missions.size(); i++) {
            // Compares by reference, so only the very object in the board list matches; anything
            // else completes slot 0.
            if (mission == missions.get(i)) {
                completeSlot(player, i);
                return;
            }
        }
        completeSlot(player, 0);
    }

    private static CompoundTag getMissionData(ServerPlayer player) {
        var playerData = player.getPersistentData();
        // Returns a new empty compound when the key is absent, so callers never receive null.
        if (playerData.contains(MISSION_TAG_KEY)) {
            return playerData.getCompoundOrEmpty(MISSION_TAG_KEY);
        }
        return new CompoundTag();
    }

    private static CompoundTag getMissionTag(ServerPlayer player) {
        CompoundTag data = getMissionData(player);
        // Unlike getMissionData, returns null when no list has been saved.
        if (!data.contains(MISSIONS_LIST_KEY)) return null;
        return data;
    }

    /** Returns the mission-lab tag for the client, including all MISSION_SLOTS slots and progress. */
    public static CompoundTag getOrCreateMissionTag(ServerPlayer player) {
        // Loads the board first; this may generate and save missions.
        List<Mission> missions = getMissions(player);
        // Migrate legacy stealth/balloon counters to per-slot keys before reading them
        var root = player.getPersistentData();
        var progress = root.getCompoundOrEmpty(PROGRESS_TAG_KEY).copy();
        migrateStealthAndBalloonsIfNeeded(player, progress, missions);
        // Writes the progress compound back even when the migration changed nothing.
        root.put(PROGRESS_TAG_KEY, progress);

        CompoundTag tag = new CompoundTag();
        // Lets the client tell apart "no lab visit yet" from an empty board.
        tag.putBoolean("visited", hasVisitedLab(player));
        ListTag list = new ListTag();
        for (Mission m : missions) {
            // Empty slots become empty compounds, the same encoding saveMissions uses.
            list.add(m != null ? m.toTag() : new CompoundTag());
        }
        tag.put(MISSIONS_LIST_KEY, list);

        // Reading this counter in daytime also resets it, as in getCapturesThisNight.
        tag.putInt("capturesThisNight", getCapturesThisNight(player));
        tag.putInt("capturesAtNight", getCapturesAtNight(player));
        tag.putInt("bananaSlips", getBananaSlipsCount(player));
        tag.putInt("currentCombo", ComboHelper.getCombo(player));
        tag.putInt("capturesInCave", getCapturesInCave(player));
        tag.putInt("capturesInNether", getCapturesInNether(player));
        tag.putInt("capturesImposterMonkeys", getCapturesImposterMonkeys(player));
        tag.putInt("capturesAlphaMonkeys", getCapturesAlphaMonkeys(player));
        // Per-slot counters are sent for all three slots, whatever missions the slots hold.
        for (int i = 0; i < MISSION_SLOTS; i++) {
            tag.putInt("capturesStealth_" + i, getCapturesStealthCount(player, i));
            tag.putInt("balloonPops_" + i, getBalloonPopsCount(player, i));
            tag.putInt("rocketDeflects_" + i, getRocketDeflectsCount(player, i));
            tag.putInt("gunPullsBlack_" + i, getGunPullsBlackCount(player, i));
        }
        tag.putInt("ricochetBurstMax", getRicochetBurstMax(player));
        tag.putInt("slingbackRocketHits", getSlingbackRocketHits(player));
        tag.putInt("megaPunchStuns", getMegaPunchStuns(player));
        tag.putInt("hoopDashStunMax", getHoopDashStunMax(player));
        tag.putInt("bananarangLureStunMax", getBananarangLureStunMax(player));
        tag.putInt("capturesTotal", getCapturesTotal(player));
        // The same seven variant keys that variantDisplayName maps.
        for (String v : new String[]{"yellow","blue","white","sky_blue","red","black","green"}) {
            tag.putInt("capturesVariant_" + v, getCapturesVariant(player, v));
        }
        // A copy of the nested biome counts, so later edits to player data do not show through the
        // tag.
        tag.put("biomeCaptures", root.getCompoundOrEmpty(PROGRESS_TAG_KEY).getCompoundOrEmpty(BIOME_CAPTURES_KEY).copy());
        for (int i = 0; i < missions.size() && i < MISSION_SLOTS; i++) {
            Mission m = missions.get(i);
            // Timer fields are written only for timer-mission slots, and the start tick only once
            // the timer has started.
            if (m != null && "capture_before_timer".equals(m.getProgressType())) {
                tag.putLong("timerRemaining_" + i, getTimerRemainingTicks(player, i, m));
                tag.putInt("capturesInTimer_" + i, getCapturesInTimer(player, i));
                long start = getTimerStart(player, i);
                if (start != 0L) tag.putLong("timerStart_" + i, start);
            }
        }
        // Adds level and progression data; ensureMilestoneChoice runs before that data is written.
        ProtagonistLevel.writeToTag(player, tag);
        ProgressionManager.ensureMilestoneChoice(player);
        ProgressionManager.writeToTag(player, tag);
        return tag;
    }

    /** Try to complete the first mission if requirements are met. Sends a message if not. */
    public static void attemptComplete(ServerPlayer player) {
        // Only slot 0, the bronze slot, is tried.
        Mission mission = getOrCreate(player);
        if (canComplete(player, mission)) {
            complete(player, mission);
        } else {
            player.displayClientMessage(Component.literal("Mission not complete!"), true);
        }
    }

    /** Force a new set of missions (all slots refilled). */
    public static void forceNewMission(ServerPlayer player) {
        // Clears the saved board; missions are regenerated on the next getMissions call.
        clear(player);
    }

    private static void saveMissions(ServerPlayer player, List<Mission> missions) {
        // Builds a fresh compound that replaces the old one entirely, dropping the legacy
        // single-mission fields along with it.
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Mission m : missions) {
            list.add(m != null ? m.toTag() : new CompoundTag());
        }
        tag.put(MISSIONS_LIST_KEY, list);
        player.getPersistentData().put(MISSION_TAG_KEY, tag);
    }

    /**
     * Trade one shorts item from inventory for 1% of one level in protagonist XP.
     * Returns true if a shorts item was found and removed.
     */
    public static boolean tradeOneShortsForXp(ServerPlayer player) {
        // True when at least one shorts item was traded.
        return tradeShortsForXp(player, 1) > 0;
    }

    /**
     * Trade up to {@code count} shorts from inventory for XP. Each shorts gives 1% of one level.
     * @return number of shorts actually traded (0 if none in inventory or count <= 0)
     */
    public static int tradeShortsForXp(ServerPlayer player, int count) {
        if (count <= 0) return 0;
        int total = countShortsInInventory(player.getInventory());
        // Example: asking for 10 with 4 in inventory trades 4 and adds 4.0 percent.
        int toTrade = Math.min(count, total);
        if (toTrade <= 0) return 0;
        removeShorts(player, toTrade);
        // 1% of one level per shorts = 1.0f xpAmount each
        ProtagonistLevel.addXpPercent(player, (float) toTrade);
        return toTrade;
    }

    /**
     * Total shorts in a player inventory.
     */
    public static int getShortsCount(net.minecraft.world.entity.player.Inventory inv) {
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            // Counts every colour in SHORTS_POOL across all inventory slots.
            if (!stack.isEmpty() && SHORTS_POOL.contains(stack.getItem())) {
                n += stack.getCount();
            }
        }
        return n;
    }

    private static int countShortsInInventory(net.minecraft.world.entity.player.Inventory inv) {
        return getShortsCount(inv);
    }

    private static void saveMission(ServerPlayer player, Mission mission) {
        // Places the given mission in slot 0 and fresh picks for slots 1 and 2, then saves all
        // three.
        List<Mission> list = new ArrayList<>(java.util.Collections.nCopies(MISSION_SLOTS, (Mission) null));
        list.set(0, mission);
        RandomSource rng = player.getRandom();
        for (int i = 1; i < MISSION_SLOTS; i++) {
            list.set(i, pickForSlot(player, i, rng));
        }
        saveMissions(player, list);
    }

    private static int countItem(Inventory inv, net.minecraft.world.item.Item item) {
        int count = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            // Matches by item identity, so all stacks of that item count regardless of their data.
            if (stack.getItem() == item) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private static void removeItem(Inventory inv, net.minecraft.world.item.Item item, int amount) {
        int remaining = amount;
        // Shrinks matching stacks in slot order until the amount is met or the inventory runs out.
        for (int i = 0; i < inv.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.getItem() == item) {
                int toRemove = Math.min(remaining, stack.getCount());
                stack.shrink(toRemove);
                remaining -= toRemove;
            }
        }
    }
}
