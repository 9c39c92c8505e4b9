/*
 * Checks one full Mega Punch from start to finish. The player holds the item, charges it by
 * holding use, then releases. The test then checks which monkeys are stunned, the punch tick and
 * charge stored on the stack, and the mission counter. The two monkeys at positive z are expected
 * to count as in front of the player's starting facing, and the one at negative z as behind.
 */
package com.callevan.apeescape.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** A fully charged Mega Punch stuns the monkeys in front (not behind), records the punch tick and counts the mission. */
class MegaPunchTest {

    @Test
    void chargedPunchStunsMonkeysInFrontAndCountsTheMission() {
        ServerLevel level = TestWorld.level();
        // Pinned to a known value, so the punch tick stored on release can be compared exactly.
        // The test only ticks the player, never the level, so the game time stays at 500.
        level.setGameTime(500);
        ServerPlayer player = TestWorld.player(level);
        // The bronze slot tracks mega_punch_stuns, so the stuns from this punch have a mission to
        // count toward.
        Gadgets.giveMissions(player, "mega_punch_stuns");
        ItemStack punch = new ItemStack(ModItems.MEGA_PUNCH.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, punch);
        MonkeyEntity front = TestWorld.spawn(ModEntities.MONKEY.get(), level, 0.5, 64, 2.5);
        MonkeyEntity frontLeft = TestWorld.spawn(ModEntities.YELLOW_MONKEY.get(), level, 1.5, 64, 3.5);
        MonkeyEntity behind = TestWorld.spawn(ModEntities.MONKEY.get(), level, 0.5, 64, -1.5);

        // holdUse calls use once and then ticks the player 21 times; by then the charge fraction
        // is expected to read exactly 1.
        Gadgets.holdUse(player, 21);
        assertEquals(1f, MegaPunchItem.getChargeFraction(punch));
        // Releasing is what throws the punch; the stun, punch tick, charge reset and mission count
        // are all checked after it.
        player.releaseUsingItem();

        assertTrue(front.isStunned());
        assertTrue(frontLeft.isStunned());
        assertFalse(behind.isStunned());
        assertEquals(500L, MegaPunchItem.getPunchTick(punch));
        assertEquals(0f, MegaPunchItem.getChargeFraction(punch));
        // One per stunned monkey: front and frontLeft make 2, and the unstunned one behind adds
        // nothing.
        assertEquals(2, MissionManager.getMegaPunchStuns(player), "one per monkey stunned");
    }
}
