/*
 * Captures made by a Stun Club hit followed by a Time Net hit raise ComboHelper's combo and the
 * player's Speed. The combo resets once game time reaches the decay tick, through the player's
 * tick or tickDecay, and a ComboSyncPayload carries the reset to the client. The client's HUD
 * layer is inspected through TestClient.drawLayer to see which digit it draws.
 */
package com.callevan.apeescape.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.client.TestClient;
import com.callevan.apeescape.client.hud.ComboOverlay;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.network.ComboSyncPayload;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Captures in a row raise the combo and Speed; it decays after its time; the client's combo overlay follows. */
class ComboTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);
    private final TestClient client = TestClient.of(player);

    @AfterEach
    void closeClient() {
        client.close();
        // setCombo is static, so the overlay would keep this test's combo into the next test
        // unless it is reset.
        ComboOverlay.setCombo(0, 0);
    }

    private void capture() {
        MonkeyEntity monkey = TestWorld.spawn(ModEntities.YELLOW_MONKEY.get(), level, 2.5, 64, 0.5);
        for (Item held : new Item[] {ModItems.STUN_CLUB.get(), ModItems.TIME_NET.get()}) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(held));
            NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, monkey));
        }
    }

    @Test
    void capturesRaiseTheComboUntilItDecays() {
        // A fixed start time makes the decay tick known: 1000 plus COMBO_DECAY_TICKS.
        level.setGameTime(1000);
        for (int i = 0; i < 3; i++) capture();
        assertEquals(3, ComboHelper.getCombo(player));
        // At combo 3 Speed is applied at amplifier 0.
        assertEquals(0, player.getEffect(MobEffects.SPEED).getAmplifier());
        // The combo layer draws the digit texture for 3.
        assertTrue(TestClient.drawLayer("combo").blits.stream()
                .anyMatch(b -> b.texture().equals(Identifier.fromNamespaceAndPath("apeescape", "textures/gui/digits/3.png"))));

        level.setGameTime(1000 + ComboHelper.COMBO_DECAY_TICKS);
        // Ticking the player is enough to run the decay once game time reaches the deadline.
        player.tick();
        assertEquals(0, ComboHelper.getCombo(player));
        assertFalse(player.hasEffect(MobEffects.SPEED));
        assertTrue(TestClient.drawLayer("combo").blits.isEmpty());
    }

    @Test
    void decaysExactlyAfterSixtySecondsAndSyncsZero() {
        level.setGameTime(500);
        ComboHelper.addCapture(player);
        // One tick before the deadline the combo is still 1.
        level.setGameTime(500 + ComboHelper.COMBO_DECAY_TICKS - 1);
        ComboHelper.tickDecay(player);
        assertEquals(1, ComboHelper.getCombo(player));
        // The deadline is the capture's game time plus COMBO_DECAY_TICKS.
        assertEquals(500 + ComboHelper.COMBO_DECAY_TICKS, ComboHelper.getDecayAtTick(player));

        level.setGameTime(500 + ComboHelper.COMBO_DECAY_TICKS);
        // At exactly the deadline the combo resets to 0.
        ComboHelper.tickDecay(player);
        assertEquals(0, ComboHelper.getCombo(player));
        // The last combo sync sent must carry zeros, so the client overlay clears too.
        assertEquals(new ComboSyncPayload(0, 0), NetworkRegistry.sent().stream()
                .filter(s -> s.payload() instanceof ComboSyncPayload).reduce((a, b) -> b).orElseThrow().payload());
    }

    @Test
    void speedGrowsWithTheComboWhichStopsAtTwentyFive() {
        // Speed first appears on the third capture, then steps up at the sixth and the tenth.
        int[] expected = {-1, -1, 0, 0, 0, 1, 1, 1, 1, 2}; // amplifier after captures 1..10 (-1: no Speed)
        for (int i = 0; i < expected.length; i++) {
            ComboHelper.addCapture(player);
            if (expected[i] < 0) assertNull(player.getEffect(MobEffects.SPEED));
            else assertEquals(expected[i], player.getEffect(MobEffects.SPEED).getAmplifier(), "combo " + (i + 1));
        }
        // Twenty more makes 30 captures, yet the combo stops at 25.
        for (int i = 0; i < 20; i++) ComboHelper.addCapture(player);
        assertEquals(25, ComboHelper.getCombo(player));
    }
}
