/*
 * Drives the Lab console from a player's side: the player opens a Lab block, captures monkeys by
 * hitting them with the Stun Club and then the Time Net, and presses LabMenu buttons. The test
 * then reads the mission tag on the client's copy of the menu, so each check sees what reached the
 * client. Feedback text comes back through the payloads recorded by NetworkRegistry.sent(), and
 * the level, player and client come from TestWorld and TestClient for each test instance. A
 * separate test compares missions.json with what MissionDefinitionLoader returns and with the
 * registered reload listener.
 */
package com.callevan.apeescape.mission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.client.TestClient;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.menu.LabMenu;
import com.callevan.apeescape.network.LabFeedbackPayload;
import com.callevan.apeescape.registry.ModBlocks;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** missions.json loads on reload; the Lab console's missions, their progress and the LabMenu buttons. */
class MissionsTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);
    /**
     * The client mirrors whatever menu the server player has open, which is why clientTag reads
     * from client.player.containerMenu rather than from the server's LabMenu.
     */
    private final TestClient client = TestClient.of(player);

    @AfterEach
    void closeClient() {
        // Each test makes its own TestClient through the field initialisers, so this releases the
        // one made for the test that just ran.
        client.close();
    }

    /** The player uses the Lab console; the client opens the Lab screen on its copy of the menu. */
    private LabMenu openLab() {
        BlockPos pos = new BlockPos(3, 64, 0);
        BlockState console = ModBlocks.LAB_BLOCK.get().defaultBlockState();
        // The console block has to be in the world before its state's use method is called on that
        // position.
        level.setBlock(pos, console, 3);
        // An empty-hand use aimed at the top face at the block's centre, which is how the console
        // opens its menu here.
        console.useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // The cast relies on the use having opened a LabMenu on the server player; any other open
        // menu would throw ClassCastException.
        return (LabMenu) player.containerMenu;
    }

    private CompoundTag clientTag() {
        return ((LabMenu) client.player.containerMenu).getMissionTag();
    }

    private Mission clientMission(int slot) {
        // Missing list or slot entries come back as empty tags rather than exceptions, so a bad
        // slot number reaches Mission.fromTag as an empty compound.
        return Mission.fromTag(clientTag().getListOrEmpty("missions").getCompoundOrEmpty(slot));
    }

    private void captureAMonkey() {
        MonkeyEntity monkey = TestWorld.spawn(ModEntities.YELLOW_MONKEY.get(), level, 2.5, 64, 0.5);
        // Posts one Stun Club attack and then one Time Net attack on the same monkey; the test
        // counts that pair as one capture, since five calls give a total of five.
        for (Item held : new Item[] {ModItems.STUN_CLUB.get(), ModItems.TIME_NET.get()}) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(held));
            NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, monkey));
        }
    }

    private String lastFeedback() {
        // Keeps only LabFeedbackPayload sends, turns each into its message text, and reduce((a, b)
        // -> b) keeps the last one; with none it returns "".
        return NetworkRegistry.sent().stream().filter(s -> s.payload() instanceof LabFeedbackPayload)
                .map(s -> ((LabFeedbackPayload) s.payload()).message().getString()).reduce((a, b) -> b).orElse("");
    }

    @Test
    void newPlayerWorksThroughTheLabMissions() {
        LabMenu lab = openLab();
        // On a first visit the intro capture mission sits in slot 1, the slot that BTN_COMPLETE_1
        // completes.
        assertEquals("intro_capture_5", clientMission(1).getMissionId());

        for (int i = 0; i < 5; i++) captureAMonkey();
        assertEquals(5, MissionManager.getCapturesTotal(player));

        // Crossing into level 3 is what queues the one pending Pipo Circuit checked below, since
        // every third level grants one.
        ProtagonistLevel.addXpPercent(player, 190); // level 2 at 90%: the intro's 10% reaches level 3
        lab.clickMenuButton(player, LabMenu.BTN_COMPLETE_1);
        // Definition ids are loaded from the server's resources so every mission offered after the
        // intro can be checked against real data.
        Set<String> ids = MissionDefinitionLoader.load(TestWorld.host().server().getResourceManager()).stream()
                .map(MissionDefinition::getId).collect(Collectors.toSet());
        List<String> tiers = List.of("bronze", "silver", "gold");
        for (int slot = 0; slot < 3; slot++) {
            assertEquals(tiers.get(slot), clientMission(slot).getTier());
            assertTrue(ids.contains(clientMission(slot).getMissionId()), clientMission(slot).getMissionId());
        }
        assertEquals(3, ProtagonistLevel.getLevelFromTag(clientTag()));
        assertEquals(1, ProtagonistLevel.getPendingPipoCircuitsFromTag(clientTag()));

        // Claiming moves the pending circuit into the inventory and brings the pending count back
        // to zero.
        lab.clickMenuButton(player, LabMenu.BTN_CLAIM_PIPO_CIRCUIT);
        assertEquals(1, player.getInventory().countItem(ModItems.PIPO_CIRCUIT.get()));
        assertEquals(0, ProtagonistLevel.getPendingPipoCircuitsFromTag(clientTag()));

        // reroll: refused without shorts, then costs three
        String bronze = clientMission(0).getMissionId();
        lab.clickMenuButton(player, LabMenu.BTN_REROLL_0);
        assertEquals("Need 3 shorts to reroll.", lastFeedback());
        // The refused reroll leaves the bronze mission in place.
        assertEquals(bronze, clientMission(0).getMissionId());
        player.getInventory().add(new ItemStack(ModItems.BLUE_SHORTS.get(), 3));
        lab.clickMenuButton(player, LabMenu.BTN_REROLL_0);
        assertNotEquals(bronze, clientMission(0).getMissionId());
        // The reroll took all three shorts, leaving the count at zero.
        assertEquals(0, MissionManager.getShortsCount(player.getInventory()));

        // the gold slot at level 3 offers collect_shorts_gold or the timer mission: reroll to the timer, then start it
        if (!"capture_before_timer".equals(clientMission(2).getMissionId())) {
            // Red shorts pay for this reroll just as blue ones did, so the count covers shorts of
            // any colour.
            player.getInventory().add(new ItemStack(ModItems.RED_SHORTS.get(), 3));
            lab.clickMenuButton(player, LabMenu.BTN_REROLL_2);
        }
        assertEquals("capture_before_timer", clientMission(2).getMissionId());
        captureAMonkey();
        // The capture just made happened before the timer was started, so it does not count for
        // the timer.
        assertEquals(0, MissionManager.getCapturesInTimer(player, 2), "the timer has not been started");
        // The start button records the current game time, so setting it to 777 lets the saved
        // start be compared exactly.
        level.setGameTime(777);
        lab.clickMenuButton(player, LabMenu.BTN_START_TIMER_2);
        // The start time is saved under "timerStart_" plus the slot number.
        assertEquals(777L, clientTag().getLongOr("timerStart_2", 0L));
        captureAMonkey();
        assertEquals(1, MissionManager.getCapturesInTimer(player, 2));
    }

    @Test
    void aCaptureCountsForTheNightMissionOnlyAtNight() {
        // a saved player past the intro, "Capture 5 Monkeys at night" in the bronze slot
        CompoundTag saved = player.getPersistentData();
        // These two flags mark a player who has visited the Lab and finished the intro.
        saved.putBoolean("ApeEscapeHasVisitedLab", true);
        saved.putBoolean("ApeEscapeFirstMissionDone", true);
        ListTag slots = new ListTag();
        // A single bronze mission is saved under "ApeEscapeMission" in a "missions" list, the same
        // layout clientMission reads.
        slots.add(new Mission("capture_at_night", "bronze", "Capture 5 Monkeys at night", Map.of(), 10, "capture_at_night", 5).toTag());
        CompoundTag missions = new CompoundTag();
        missions.put("missions", slots);
        saved.put("ApeEscapeMission", missions);

        level.setDayTime(6000); // noon
        captureAMonkey();
        assertEquals(0, MissionManager.getCapturesAtNight(player));
        // Day time 42000 is 18000 into its day, so the capture counts only if the night check uses
        // the time of day rather than the raw total.
        level.setDayTime(24000 + 18000); // midnight of the next day
        captureAMonkey();
        assertEquals(1, MissionManager.getCapturesAtNight(player));
    }

    @Test
    void missionsJsonLoadsEveryDefinitionOnReload() throws Exception {
        int inFile;
        // The bundled JSON is read straight from the classpath so the expected count does not
        // depend on the loader being tested.
        try (var reader = new InputStreamReader(getClass().getResourceAsStream("/data/apeescape/missions.json"))) {
            inFile = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("missions").size();
        }
        // The missions loader must be registered as a reload listener under apeescape:missions.
        assertTrue(TestWorld.host().reloadListeners().containsKey(Identifier.fromNamespaceAndPath("apeescape", "missions")));
        List<MissionDefinition> loaded = MissionDefinitionLoader.load(TestWorld.host().server().getResourceManager());
        assertEquals(inFile, loaded.size()); // the loader warns (and loads nothing) on a missing or malformed file

        // The loaded data must offer at least one mission in each of the three tiers.
        assertTrue(loaded.stream().map(MissionDefinition::getTier).collect(Collectors.toSet()).containsAll(List.of("bronze", "silver", "gold")));
        // Flattens every definition's conditions into one set of types; equality means the data
        // uses exactly these types, none extra and none missing.
        Set<String> types = loaded.stream().flatMap(d -> d.getConditions().stream()).map(MissionDefinition.ConditionDef::getType).collect(Collectors.toSet());
        assertEquals(Set.of("capture_in_single_night", "capture_at_night", "slip_on_bananas", "capture_combo", "capture_in_cave",
                "capture_in_nether", "capture_in_biome", "pop_balloons", "capture_imposter_monkeys", "capture_alpha_monkeys",
                "capture_stealth", "capture_before_timer", "deflect_rockets", "disarm_black_monkeys", "ricochet_multi_stun",
                "slingback_rocket_hits", "mega_punch_stuns", "hoop_multi_stun", "bananarang_lure_stun", "capture_variant_monkeys",
                "capture_monkeys", "collect_items"), types); // each condition type MissionManager handles
    }
}
