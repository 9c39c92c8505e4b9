/*
 * Presses the mod's key mappings and input events in a TestClient and checks what happens on the
 * server and on screen. Each test opens the client in try-with-resources, so close() releases
 * keys, closes screens and restores the original level and player. A key is pressed with setDown
 * and takes effect on the next client.tick(), which runs the local player's tick where the
 * handlers react. NetworkRegistry.sent() records the payloads, so tests can check what was sent to
 * the server.
 */
package com.callevan.apeescape.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.client.hud.TimerMissionHudLayer;
import com.callevan.apeescape.client.screen.PipotchiScreen;
import com.callevan.apeescape.entity.BananarangEntity;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.PipotchiEntity;
import com.callevan.apeescape.item.SlingbackItem;
import com.callevan.apeescape.menu.PipotchiMenu;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.network.SwitchAmmoPayload;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.util.PipotchiHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

/** The mod's key mappings and input handlers, pressed in the stand-in client, reach the server through their payloads. */
class KeyBindingsAndInputTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer sp = TestWorld.player(level);

    private PipotchiEntity ownedPipotchi() {
        // Spawned on the server near the player and owned by sp, so handlers that look up the
        // player's Pipotchi find it.
        PipotchiEntity pipotchi = TestWorld.spawn(ModEntities.PIPOTCHI.get(), level, 2.5, 65, 0.5);
        pipotchi.setOwner(sp.getUUID());
        return pipotchi;
    }

    @Test
    void pOpensThePipotchiMenuAndNTheBiomeNavigator() {
        PipotchiEntity pipotchi = ownedPipotchi();
        try (TestClient client = TestClient.of(sp)) {
            // Adding the same object to the client level lets client-side lookups, such as the
            // entity id sent with the menu request, find it.
            client.mirror(pipotchi);

            ModKeyBindings.PIPOTCHI_MENU.setDown(true);
            client.tick();
            // The server menu and the client menu both point at this Pipotchi, so the request
            // carried the right entity.
            assertSame(pipotchi, assertInstanceOf(PipotchiMenu.class, sp.containerMenu).getPipotchi());
            assertSame(pipotchi, assertInstanceOf(PipotchiMenu.class, client.player.containerMenu).getPipotchi(), "the client's menu, from the entity id");
            assertInstanceOf(PipotchiScreen.class, Minecraft.getInstance().screen);
            // Closing the first menu lets the second key open a screen of its own.
            sp.closeContainer();

            ModKeyBindings.PIPOTCHI_BIOME_NAV.setDown(true);
            client.tick();
            PipotchiScreen screen = assertInstanceOf(PipotchiScreen.class, Minecraft.getInstance().screen);
            GuiGraphics g = new GuiGraphics();
            screen.renderWithTooltipAndSubtitles(g, 0, 0, 0);
            // The page is recognised by its drawn prompt text, since both keys open a
            // PipotchiScreen.
            assertTrue(g.texts.stream().anyMatch(t -> t.text().equals("Where should we head?")), "lands on the biome navigator page");
        }
    }

    @Test
    void aPipotchiLeftInStayModeDoesNotOpenItsMenu() {
        PipotchiEntity pipotchi = ownedPipotchi();
        // Mode byte 2 is the one the test name calls stay mode.
        pipotchi.setMode((byte) 2);
        try (TestClient client = TestClient.of(sp)) {
            client.mirror(pipotchi);
            ModKeyBindings.PIPOTCHI_MENU.setDown(true);
            client.tick();
            assertNull(sp.containerMenu);
            // No payload at all went to the server, so the client refuses before sending anything.
            assertTrue(NetworkRegistry.sent().stream().noneMatch(s -> s.toServer()));
        }
    }

    @Test
    void middleButtonUsesTheGreenSonarAndTheBlueDash() {
        PipotchiEntity pipotchi = ownedPipotchi();
        pipotchi.setVariant(PipotchiEntity.Variant.GREEN);
        try (TestClient client = TestClient.of(sp)) {
            client.mirror(pipotchi);
            ModKeyBindings.PIPOTCHI_EXTRA_ABILITY.setDown(true);
            client.tick();
            // The green variant's extra ability is the sonar, and using it marks the Pipotchi
            // tired.
            assertTrue(pipotchi.isTired(), "the sonar tires the Pipotchi");

            // blue: the server's player tick (every 5th) tells the client about the buff, then the button dashes along the look
            pipotchi.setTired(false);
            pipotchi.setVariant(PipotchiEntity.Variant.BLUE);
            // Five server ticks make sure the fifth-tick sync has run once.
            for (int i = 0; i < 5; i++) sp.tick();
            assertTrue(PipotchiHelper.isClientBlueShortsBuffActive());
            // Releasing and then pressing again makes a new click; the first press was already
            // used by the earlier tick.
            ModKeyBindings.PIPOTCHI_EXTRA_ABILITY.setDown(false);
            ModKeyBindings.PIPOTCHI_EXTRA_ABILITY.setDown(true);
            client.tick();
            assertTrue(sp.getDeltaMovement().z > 1.0, "dashes forward (+z) at dash strength: " + sp.getDeltaMovement());
            assertTrue(pipotchi.isTired());
        } finally {
            // The buff flag is static client state, so it is reset even if an assertion fails.
            PipotchiHelper.setClientBlueShortsBuffActive(false);
        }
    }

    @Test
    void tabShowsTheMissionTrackerWhileHeld() {
        MissionManager.markLabVisited(sp);
        try (TestClient client = TestClient.of(sp)) {
            // The login synced the mission tag into the HUD cache; the entry at index 1 is the one
            // whose description the tracker must show.
            CompoundTag intro = TimerMissionHudLayer.getCachedMissionTag().getListOrEmpty("missions").getCompoundOrEmpty(1);

            // No tick runs between these draws, so the layer reads the key's held state when it
            // renders.
            assertTrue(TestClient.drawLayer("mission_tracker").texts.isEmpty());
            ModKeyBindings.MISSION_TRACKER.setDown(true);
            GuiGraphics g = TestClient.drawLayer("mission_tracker");
            assertEquals("Missions", g.texts.getFirst().text());
            assertTrue(g.texts.stream().anyMatch(t -> t.text().equals(intro.getStringOr("desc", "?"))));
            assertTrue(g.texts.stream().anyMatch(t -> t.text().equals("0/5")), "intro capture progress");
        }
    }

    @Test
    void shiftScrollWithTheSlingbackSwitchesToTheNextAmmo() {
        try (TestClient client = TestClient.of(sp)) {
            client.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SLINGBACK.get()));
            // The scroll event is posted straight to the bus, and the handler's cancel flag is
            // read from the returned event.
            InputEvent.MouseScrollingEvent plain = NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0, 1));
            assertFalse(plain.isCanceled(), "without shift the scroll stays the hotbar's");
            assertTrue(NetworkRegistry.sent().stream().noneMatch(s -> s.payload() instanceof SwitchAmmoPayload));

            client.player.setShiftKeyDown(true);
            InputEvent.MouseScrollingEvent down = NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0, -1));
            // Cancelling the scroll keeps the hotbar from moving while the ammo is switched.
            assertTrue(down.isCanceled());
            SwitchAmmoPayload sent = assertInstanceOf(SwitchAmmoPayload.class, NetworkRegistry.sent().getLast().payload());
            assertEquals(SlingbackItem.AmmoType.RICOCHET.getId(), sent.ammoId(), "scrolling down from pellets wraps to ricochet");
            // The Slingback is in the main hand, so the payload names the main hand.
            assertTrue(sent.isMainHand());
        }
    }

    @Test
    void holdingUseWhileTheBananarangFliesLuresAndReleasingStops() {
        // The bananarang is owned by sp and sits in the server level, then is mirrored so the
        // client handler can find it.
        BananarangEntity bananarang = new BananarangEntity(ModEntities.BANANARANG.get(), level, sp);
        bananarang.setPos(0.5, 65, 6.5);
        level.addFreshEntity(bananarang);
        try (TestClient client = TestClient.of(sp)) {
            client.mirror(bananarang);
            Minecraft.getInstance().options.keyUse.setDown(true);
            client.tick();
            // One tick with the key down counts as a tap; the hold flag is set only on a second
            // tick with the key still down.
            assertFalse(bananarang.isPlayerHoldingRightClick(), "a tap is not a hold");
            client.tick();
            assertTrue(bananarang.isPlayerHoldingRightClick());
            Minecraft.getInstance().options.keyUse.setDown(false);
            client.tick();
            // Releasing clears the flag on the next tick.
            assertFalse(bananarang.isPlayerHoldingRightClick());
        }
    }

    @Test
    void radarUseAndAttackTogetherTargetTheStayingPipotchiButNotAFollowingOne() {
        // The targeting mode is static, so it is set to monkeys before the test and again in
        // finally.
        MonkeyRadarTargeting.setTargetPipotchi(false);
        try (TestClient client = TestClient.of(sp)) {
            client.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MONKEY_RADAR.get()));
            // Both entities exist only on the client; the monkey is about 4 blocks away and the
            // Pipotchi 21 blocks the other way, as the distance check shows.
            MonkeyEntity monkey = client.spawn(ModEntities.MONKEY.get(), 0.5, 64, 4.5);
            PipotchiEntity pipotchi = client.spawn(ModEntities.PIPOTCHI.get(), 0.5, 64, -20.5);
            pipotchi.setOwner(client.player.getUUID());
            var options = Minecraft.getInstance().options;
            options.keyUse.setDown(true);
            // Holding use and attack together is the input that switches the radar to Pipotchi
            // mode.
            options.keyAttack.setDown(true);

            client.tick();
            // With the Pipotchi following, the switch does not take, and the nearest monkey stays
            // the target.
            assertSame(monkey, MonkeyRadarTargeting.getTarget(client.player).monkey(), "a following Pipotchi needs no radar");
            pipotchi.setMode((byte) 2);
            // Once the Pipotchi is set to stay, the same held keys switch the target to it on the
            // next tick.
            client.tick();
            MonkeyRadarTargeting.TargetResult target = MonkeyRadarTargeting.getTarget(client.player);
            assertSame(pipotchi, target.pipotchi());
            assertEquals(21.0, target.distance(), 1e-9);

            options.keyUse.setDown(false);
            options.keyAttack.setDown(false);
            // Releasing and ticking lets the handler see both keys up before close() resets them.
            client.tick();
        } finally {
            MonkeyRadarTargeting.setTargetPipotchi(false);
        }
    }
}
