/*
 * Drives capture through AttackEntityEvent on the NeoForge bus. The attack helper swaps the item
 * into the main hand, posts the event and reports whether it was cancelled. A Stun Club hit stuns
 * a monkey, and only then does a Time Net hit remove it, drop its shorts, raise the combo and the
 * capture count, and reach the client, whose capture toast layer is drawn through TestClient. A
 * TestClient bound to the player is opened for each test and closed after it.
 */
package com.callevan.apeescape.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.client.TestClient;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.RedMonkeyEntity;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.util.ComboHelper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Stun Club stuns a monkey; the Time Net captures a stunned one (CombatHandler on AttackEntityEvent). */
class StunAndCaptureTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);
    /**
     * Opened per test instance and closed in closeClient.
     */
    private final TestClient client = TestClient.of(player);

    @AfterEach
    void closeClient() {
        client.close();
    }

    /** The player attacks the target holding the item; true when the attack was cancelled. */
    private boolean attack(Item held, Entity target) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(held));
        // post returns the event, and a cancelled AttackEntityEvent means the regular melee hit
        // does not go through.
        return NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled();
    }

    @Test
    void stunClubStunsThenTimeNetCapturesAndTheClientShowsIt() {
        MissionManager.markLabVisited(player); // the intro mission "Capture 5 Monkeys" counts captures
        MonkeyEntity monkey = TestWorld.spawn(ModEntities.YELLOW_MONKEY.get(), level, 2.5, 64, 0.5);

        attack(ModItems.STUN_CLUB.get(), monkey);
        assertTrue(monkey.isStunned());

        // The net's attack is cancelled even though it captures.
        assertTrue(attack(ModItems.TIME_NET.get(), monkey));
        assertTrue(monkey.isRemoved());
        // Looks within 1 block of the monkey's last bounding box for an item entity holding yellow
        // shorts.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, monkey.getBoundingBox().inflate(1))
                .stream().anyMatch(e -> e.getItem().is(ModItems.YELLOW_SHORTS.get())));
        // One capture gives a combo of 1 and a capture total of 1; the total counts only because
        // the lab was marked visited first.
        assertEquals(1, ComboHelper.getCombo(player));
        assertEquals(1, MissionManager.getCapturesTotal(player));

        // MonkeyCapturePayload reached the client: the capture toast layer draws the monkey's name
        GuiGraphics g = TestClient.drawLayer("monkey_capture");
        assertTrue(g.texts.stream().anyMatch(t -> t.text().equals(monkey.getMonkeyName())), g.texts.toString());
    }

    @Test
    void firstStunClubHitOnlyAngersARedMonkey() {
        RedMonkeyEntity red = TestWorld.spawn(ModEntities.RED_MONKEY.get(), level, 2.5, 64, 0.5);
        // The first club hit only angers the red monkey.
        attack(ModItems.STUN_CLUB.get(), red);
        assertTrue(red.isAngry());
        assertFalse(red.isStunned());

        assertTrue(attack(ModItems.STUN_CLUB.get(), red)); // still invincible: the hit is refused
        assertFalse(red.isStunned());
        while (red.isInvincible()) red.tick();
        attack(ModItems.STUN_CLUB.get(), red);
        // Once invincibility is over, the same club hit stuns.
        assertTrue(red.isStunned());
    }

    @Test
    void unstunnedMonkeyIsNotCaptured() {
        MonkeyEntity monkey = TestWorld.spawn(ModEntities.BLUE_MONKEY.get(), level, 2.5, 64, 0.5);
        // Netting an unstunned monkey is still cancelled. It leaves the monkey in the world, puts
        // the net on cooldown and adds no combo.
        assertTrue(attack(ModItems.TIME_NET.get(), monkey));
        assertFalse(monkey.isRemoved());
        // The cooldown is looked up through the stack in the main hand, which is the net the
        // attack helper set.
        assertTrue(player.getCooldowns().isOnCooldown(player.getMainHandItem()));
        assertEquals(0, ComboHelper.getCombo(player));
    }
}
