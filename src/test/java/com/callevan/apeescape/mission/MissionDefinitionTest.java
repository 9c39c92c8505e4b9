/*
 * Checks how missions.json is turned into each player's three mission slots. reload feeds
 * MissionManager a resource manager that returns hand-written definitions, or none at all. The
 * slots are then read back after a player has visited the lab, made five captures and completed
 * the intro slot. The tests cover the definition defaults and clamps, how conditions become
 * targets, descriptions and item requirements, and the fallbacks when a tier has no usable
 * definition. After each test the host's own definitions are reloaded, and the packets and client
 * HUD cache are cleared.
 */
package com.callevan.apeescape.mission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.client.hud.TimerMissionHudLayer;
import com.callevan.apeescape.registry.ModItems;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** How a mission definition is read, how its conditions become a mission, and the tier fallbacks. */
class MissionDefinitionTest {
    private final ServerLevel level = TestWorld.level();

    /** A data reload whose missions.json holds the given definitions (null: no missions.json at all). */
    private static void reload(String missions) {
        // Every resource lookup gets the same missions.json, with the given definitions wrapped in
        // a missions array. When missions is null, every lookup finds nothing.
        ResourceManager resources = id -> Optional.ofNullable(missions).map(json -> new Resource(
                () -> new ByteArrayInputStream(("{\"missions\":[" + json + "]}").getBytes(StandardCharsets.UTF_8))));
        MissionManager.loadDefinitions(resources);
    }

    @AfterEach
    void restoreTheModsMissions() {
        // The definitions are held by MissionManager for the whole run, so the host server's real
        // ones are loaded back for the tests that follow.
        MissionManager.loadDefinitions(TestWorld.host().server().getResourceManager());
        NetworkRegistry.sent().clear();
        // Filling the slots syncs the missions to the running client, and its HUD keeps a cached
        // tag; clearing it keeps that state out of other tests.
        TimerMissionHudLayer.setCachedMissionTag(null); // the missions synced to the started client
    }

    /** A level-1 player who has visited the lab and completed the intro mission: all three slots are filled. */
    private List<Mission> missionsAfterTheIntro() {
        ServerPlayer player = TestWorld.player(level);
        MissionManager.markLabVisited(player);
        // Five total captures followed by completing slot 1 fill all three slots. This is the
        // state the tests read.
        for (int i = 0; i < 5; i++) MissionManager.onMonkeyCapturedTotal(player);
        MissionManager.completeSlot(player, 1);
        return MissionManager.getMissions(player);
    }

    @Test
    void definitionFieldsFallBackToDefaults() {
        MissionDefinition bare = MissionDefinition.fromJson(new JsonObject());
        // An empty object gives the id unknown, tier bronze, an empty template, 10 percent XP and
        // no conditions.
        assertEquals(List.of("unknown", "bronze", "", 10), List.of(bare.getId(), bare.getTier(), bare.getDescriptionTemplate(), bare.getXpRewardPercent()));
        assertTrue(bare.getConditions().isEmpty());

        MissionDefinition odd = MissionDefinition.fromJson(JsonParser.parseString(
                "{\"id\":\"x\",\"tier\":\"GOLD\",\"xpRewardPercent\":150,\"conditions\":[{\"count\":2},7]}").getAsJsonObject());
        assertEquals("gold", odd.getTier());
        assertEquals(100, odd.getXpRewardPercent());
        assertEquals(1, odd.getConditions().size()); // the non-object entry is skipped
        assertEquals("collect_items", odd.getConditions().getFirst().getType());
    }

    @Test
    void conditionsBecomeMissionTargets() {
        reload("""
                {"id":"b","tier":"bronze","descriptionTemplate":"Catch [COUNT]","conditions":[{"type":"capture_monkeys","count_min":7,"count_max":7}]},
                {"id":"s","tier":"silver","descriptionTemplate":"Catch in [BIOME]","conditions":[{"type":"capture_in_biome","count":0,"biome_options":["Desert"]}]},
                {"id":"g","tier":"gold","conditions":[{"type":"capture_before_timer","count":4,"duration_seconds":30}]}""");
        List<Mission> missions = missionsAfterTheIntro();
        // count_min and count_max are both 7, so the target is 7, and [COUNT] in the template
        // becomes 7.
        assertEquals(List.of("capture_monkeys", 7, "Catch 7"),
                List.of(missions.get(0).getProgressType(), missions.get(0).getProgressTarget(), missions.get(0).getDescription()));
        // A count of 0 is raised to 1. [BIOME] is filled from the only biome option.
        assertEquals(List.of(1, "Desert", "Catch in Desert"), // a count below one becomes one
                List.of(missions.get(1).getProgressTarget(), missions.get(1).getProgressBiome(), missions.get(1).getDescription()));
        // The 30-second duration becomes 600 ticks.
        assertEquals(List.of(4, 600), List.of(missions.get(2).getProgressTarget(), missions.get(2).getProgressTimerDurationTicks()));
    }

    @Test
    void itemConditionsBecomeRequirements() {
        reload("""
                {"id":"b","tier":"bronze","conditions":[{"type":"collect_items","items":[{"id":"apeescape:banana_peel","count":3},
                    {"id":"apeescape:banana_peel","count":2},{"id":"apeescape:no_such_item","count":4},{"id":"apeescape:goggles","count":0}]}]},
                {"id":"s","tier":"silver","descriptionTemplate":"[COUNT] shorts","conditions":[{"type":"collect_items","randomize_from_pool":"shorts",
                    "total_count_min":6,"total_count_max":6,"num_types_min":2,"num_types_max":2}]},
                {"id":"g","tier":"gold","conditions":[{"type":"hoop_multi_stun","count":1}]}""");
        List<Mission> missions = missionsAfterTheIntro();
        // Both banana-peel entries merge into 3 + 2 = 5. The unknown item and the goggles entry
        // with count 0 add no requirement.
        assertEquals(Map.of(ModItems.BANANA_PEEL.get(), 5), missions.get(0).getRequirements());

        Map<Item, Integer> shorts = missions.get(1).getRequirements();
        assertEquals(2, shorts.size());
        // The pool pick is random, but the mins and maxes fix it at exactly two item types
        // totalling 6.
        assertEquals(6, shorts.values().stream().mapToInt(Integer::intValue).sum());
        assertEquals("6 shorts", missions.get(1).getDescription());

        assertEquals(2, missions.get(2).getProgressTarget()); // multi-stun missions need at least two
    }

    @Test
    void slotsFallBackWithinTheirTierThenToAnyTier() {
        reload("""
                {"id":"combo","tier":"bronze","conditions":[{"type":"capture_combo","combo":3}]},
                {"id":"monkeys","tier":"bronze","conditions":[{"type":"capture_monkeys","count":5}]},
                {"id":"alpha","tier":"gold","conditions":[{"type":"capture_alpha_monkeys","count":3}]}""");
        List<Mission> missions = missionsAfterTheIntro();
        // The bronze slot skips the combo definition, which needs level 3, and takes the other
        // bronze one.
        assertEquals("monkeys", missions.get(0).getMissionId()); // combo needs level 3
        // No silver definition exists, so the silver slot takes an unlocked definition from
        // another tier.
        assertEquals("monkeys", missions.get(1).getMissionId()); // no silver: any unlocked definition
        // The only gold definition is locked, but the slot takes it anyway since there is no
        // other.
        assertEquals("alpha", missions.get(2).getMissionId()); // only locked gold: taken anyway
    }

    @Test
    void withoutMissionsJsonEachSlotGetsALegacyShortsMission() {
        reload(null);
        List<Mission> missions = missionsAfterTheIntro();
        List<String> tiers = List.of("bronze", "silver", "gold");
        for (int slot = 0; slot < 3; slot++) {
            Mission m = missions.get(slot);
            // Legacy missions keep their slot's tier, and their XP reward rises by 5 per slot: 10,
            // 15, 20.
            assertEquals(List.of("legacy", tiers.get(slot), 10 + 5 * slot), List.of(m.getMissionId(), m.getTier(), m.getXpRewardPercent()));
            int total = m.getRequirements().values().stream().mapToInt(Integer::intValue).sum();
            // Each legacy shorts mission asks for between 5 and 19 items in total.
            assertTrue(total >= 5 && total < 20, "total " + total);
        }
    }
}
