/*
 * Renders each mod HUD layer through TestClient.drawLayer after syncing state the way the server
 * would, then checks the recorded blits, item icons, fills and texts. State reaches the layers by
 * server calls or payloads sent to sp, so the client's handlers and caches are exercised too.
 * Positions are checked against a 427-wide, 240-high GUI, with layers anchored to its right or
 * bottom edge. The last test opens the mod's config screen and checks that the preview moves the
 * combo when an offset changes, then resets that config.
 */
package com.callevan.apeescape.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.Config;
import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.biomenav.PipotchiBiomeType;
import com.callevan.apeescape.client.TestClient;
import com.callevan.apeescape.entity.PipotchiEntity;
import com.callevan.apeescape.item.SlingbackItem;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.network.LabMissionUpdatePayload;
import com.callevan.apeescape.network.MonkeyCapturePayload;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.util.ComboHelper;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Each HUD layer, drawn as the GUI draws it, shows the state the server synced; the config preview draws the element being edited. */
class HudLayersTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer sp = TestWorld.player(level);

    /**
     * Gives only the texture paths, in draw order, so tests can compare them with a list.
     */
    private static List<String> blitPaths(GuiGraphics g) {
        return g.blits.stream().map(b -> b.texture().getPath()).toList();
    }

    private static List<String> texts(GuiGraphics g) {
        return g.texts.stream().map(GuiGraphics.Text::text).toList();
    }

    @Test
    void comboShowsTheSyncedCountInDigits() {
        try (TestClient client = TestClient.of(sp)) {
            assertTrue(TestClient.drawLayer("combo").blits.isEmpty(), "no combo, nothing drawn");
            // Twelve captures give a combo of 12, drawn as the label and then the digits 1 and 2.
            for (int i = 0; i < 12; i++) ComboHelper.addCapture(sp);
            GuiGraphics g = TestClient.drawLayer("combo");
            assertEquals(List.of("textures/gui/combo.png", "textures/gui/digits/1.png", "textures/gui/digits/2.png"), blitPaths(g));
            // anchored bottom-right: label 64 + gap 4 + two digits 26, 10 from the right, 52 from the bottom
            assertEquals(427 - 94 - 10, g.blits.getFirst().x());
            // 240 is the GUI height, just as 427 is the width in the line above.
            assertEquals(240 - 52, g.blits.getFirst().y());
        } finally {
            // The combo overlay's count is static, so it is zeroed even if an assertion fails.
            ComboOverlay.setCombo(0, 0);
        }
    }

    @Test
    void slingbackShowsTheSelectedAmmoAndItsCount() {
        try (TestClient client = TestClient.of(sp)) {
            // With no Slingback in either hand, the layer draws no item.
            assertTrue(TestClient.drawLayer("slingback_ammo").items.isEmpty());
            ItemStack slingback = new ItemStack(ModItems.SLINGBACK.get());
            // The layer finds a Slingback in the off hand too.
            client.player.setItemInHand(InteractionHand.OFF_HAND, slingback);
            GuiGraphics g = TestClient.drawLayer("slingback_ammo");
            assertEquals(ModItems.PELLET_ICON.get(), g.items.getFirst().stack().getItem());
            assertEquals(List.of("\u221E"), texts(g), "pellets are endless");

            ModItems.SLINGBACK.get().switchToAmmoType(slingback, client.player, SlingbackItem.AmmoType.ROCKET);
            client.player.getInventory().setItem(4, new ItemStack(ModItems.ROCKET_AMMO.get(), 3));
            client.player.getInventory().setItem(5, new ItemStack(ModItems.ROCKET_AMMO.get(), 2));
            g = TestClient.drawLayer("slingback_ammo");
            assertEquals(ModItems.ROCKET_AMMO.get(), g.items.getFirst().stack().getItem());
            // Rocket ammo is counted across the whole inventory: 3 in slot 4 plus 2 in slot 5
            // gives 5.
            assertEquals(List.of("5"), texts(g));
        }
    }

    @Test
    void captureToastShowsTheCapturedMonkey() {
        try (TestClient client = TestClient.of(sp)) {
            // The payload goes through the client handler, which stores the name and the icon id
            // the toast draws.
            PacketDistributor.sendToPlayer(sp, new MonkeyCapturePayload("Red Monkey", "red"));
            GuiGraphics g = TestClient.drawLayer("monkey_capture");
            assertEquals(List.of("Red Monkey"), texts(g));
            assertEquals(List.of("textures/gui/icons/red.png"), blitPaths(g));
        }
    }

    @Test
    void pipotchiHoldShowsTheTiredIconWithItsCooldownArc() {
        PipotchiEntity pipotchi = TestWorld.spawn(ModEntities.PIPOTCHI.get(), level, 2.5, 65, 0.5);
        pipotchi.setOwner(sp.getUUID());
        try (TestClient client = TestClient.of(sp)) {
            client.mirror(pipotchi);
            assertTrue(TestClient.drawLayer("pipotchi_hold").blits.isEmpty(), "a rested Pipotchi not holding the player shows nothing");

            pipotchi.setTiredForTicks(100);
            // Fifty of the 100 tired ticks pass, so half the cooldown remains.
            for (int i = 0; i < 50; i++) pipotchi.tick();
            GuiGraphics g = TestClient.drawLayer("pipotchi_hold");
            assertEquals(List.of("textures/gui/icons/pipotchi_tired.png"), blitPaths(g));
            // The icon is right-anchored: its left edge sits 28 plus 6 in from the 427 right edge.
            assertEquals(427 - 28 - 6, g.blits.getFirst().x());
            assertEquals(24, g.fills.size(), "half the cooldown left: half of the 48 arc segments");
        }
    }

    @Test
    void pipotchiGuideShowsTheBiomeAndItsSearch() {
        PipotchiEntity pipotchi = TestWorld.spawn(ModEntities.PIPOTCHI.get(), level, 2.5, 65, 0.5);
        pipotchi.setOwner(sp.getUUID());
        try (TestClient client = TestClient.of(sp)) {
            client.mirror(pipotchi);
            assertTrue(TestClient.drawLayer("pipotchi_guide").texts.isEmpty());
            // Until the server finds a target, the guide shows the category's label and
            // "Searching...".
            pipotchi.startBiomeGuide(sp, PipotchiBiomeType.DESERT);
            GuiGraphics g = TestClient.drawLayer("pipotchi_guide");
            assertEquals(List.of("Somewhere sandy", "Searching..."), texts(g));
            assertEquals(List.of("textures/gui/icons/desert.png"), blitPaths(g));
        }
    }

    /** A synced mission tag with one started "capture before timer" mission in slot 0. */
    private static CompoundTag timerMission(long start, long remaining) {
        CompoundTag mission = new CompoundTag();
        mission.putString("progressType", "capture_before_timer");
        // 2400 ticks is the full timer, used when no remainder is synced.
        mission.putInt("progressTimerDurationTicks", 2400);
        mission.putInt("progressTarget", 3);
        ListTag missions = new ListTag();
        missions.add(mission);
        CompoundTag tag = new CompoundTag();
        tag.put("missions", missions);
        tag.putLong("timerStart_0", start);
        // The remainder is written only when positive, so passing 0 drops the key and makes the
        // client use game time instead.
        if (remaining > 0) tag.putLong("timerRemaining_0", remaining);
        tag.putInt("capturesInTimer_0", 1);
        return tag;
    }

    @Test
    void timerMissionShowsTheTimeLeftAndTheCaptures() {
        try (TestClient client = TestClient.of(sp)) {
            PacketDistributor.sendToPlayer(sp, new LabMissionUpdatePayload(timerMission(100, 1300)));
            // A synced remainder of 1300 ticks is 65 seconds, shown as 1:05; one of three captures
            // is done.
            assertEquals(List.of("1:05", "1/3"), texts(TestClient.drawLayer("timer_mission")));

            // without a synced remainder the client's game time counts down: 100 + 2400 - 2000 = 500 ticks
            client.level.setGameTime(2000);
            // 500 ticks left is 25 seconds, shown as 0:25.
            PacketDistributor.sendToPlayer(sp, new LabMissionUpdatePayload(timerMission(100, 0)));
            assertEquals(List.of("0:25", "1/3"), texts(TestClient.drawLayer("timer_mission")));
            client.level.setGameTime(2600);
            // At 2600 the timer passed its end at 2500, so the layer draws nothing.
            assertTrue(TestClient.drawLayer("timer_mission").texts.isEmpty(), "run out");
        }
    }

    @Test
    void missionCompletedToastShowsOnceTheMissionCanBeCompleted() {
        // The mission needs the lab to have been visited first; after five captures it can be
        // completed.
        MissionManager.markLabVisited(sp);
        try (TestClient client = TestClient.of(sp)) {
            assertTrue(TestClient.drawLayer("mission_completed").texts.isEmpty());
            for (int i = 0; i < 5; i++) MissionManager.onMonkeyCapturedTotal(sp);
            assertEquals(List.of("Mission Complete!", "Capture 5 Monkeys"), texts(TestClient.drawLayer("mission_completed")));
        }
    }

    private static void clickRow(Screen screen, String nameEnd) {
        GuiGraphics g = new GuiGraphics();
        // Renders first because rows are found by their drawn text; the click then lands at a
        // fixed offset from the matching row.
        screen.render(g, 0, 0, 0);
        GuiGraphics.Text row = g.texts.stream().filter(t -> t.text().endsWith(nameEnd)).findFirst().orElseThrow();
        screen.mouseClicked(new MouseButtonEvent(screen.width / 2 + 5 + 146, row.y() - 6 + 10, 0), false);
    }

    @Test
    void configPreviewDrawsTheElementBeingEditedWhereItsOffsetsPutIt() {
        Minecraft mc = Minecraft.getInstance();
        try (TestClient client = TestClient.alone()) {
            // Gets the config screen through the mod container's registered factory, as the mod
            // list would.
            IConfigScreenFactory factory = TestWorld.host().container().getCustomExtension(IConfigScreenFactory.class).orElseThrow();
            mc.setScreen(factory.createScreen(TestWorld.host().container(), null));
            mc.screen.mouseClicked(new MouseButtonEvent(mc.screen.width / 2, 42, 0), false);   // the mod's one (common) config
            clickRow(mc.screen, "configuration.hud]");
            // Opens the hud section and then its combo entry, which puts the preview on screen.
            clickRow(mc.screen, "configuration.combo]");

            GuiGraphics g = new GuiGraphics();
            mc.screen.render(g, 0, 0, 0);
            assertTrue(texts(g).contains("apeescape.configuration.preview.label"));
            // The preview draws the combo element with the digits 4 and 2, at the default offset
            // of 10 from the right.
            assertEquals(List.of("textures/gui/combo.png", "textures/gui/digits/4.png", "textures/gui/digits/2.png"), blitPaths(g));
            assertEquals(427 - 94 - 10, g.blits.getFirst().x());

            clickRow(mc.screen, "combo.offset_from_right");   // the slider's right end: 500
            assertEquals(500, Config.COMBO_OFFSET_RIGHT.getAsInt());
            g = new GuiGraphics();
            mc.screen.render(g, 0, 0, 0);
            // The new offset moves the preview's left edge to 427 - 94 - 500.
            assertEquals(427 - 94 - 500, g.blits.getFirst().x());
        } finally {
            // The offset is saved in the config itself, so it is put back to 10 for later tests.
            Config.COMBO_OFFSET_RIGHT.set(10);
        }
    }
}
