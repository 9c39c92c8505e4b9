/*
 * Checks that a fully charged Super Hoop release sets up a dash on the player: hoop ticks, forward
 * motion, Speed and a cooldown. A monkey in the dash's path is then stunned on the next player
 * tick. The dash state is read from the player through SuperHoopItem.getHoopTicks, not from the
 * stack.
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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** A charged Super Hoop release starts a dash that stuns the monkeys it runs into. */
class SuperHoopTest {

    @Test
    void fullChargeDashStunsMonkeyInItsPath() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level);
        // The bronze slot tracks hoop_multi_stun, so the dash's stun count is recorded by
        // MissionManager.
        Gadgets.giveMissions(player, "hoop_multi_stun");
        ItemStack hoop = new ItemStack(ModItems.SUPER_HOOP.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, hoop);

        // Thirty held ticks after the first use count as a full charge.
        Gadgets.holdUse(player, 30);
        player.releaseUsingItem();

        assertEquals(SuperHoopItem.MAX_HOOP_TICKS, SuperHoopItem.getHoopTicks(player), "a full charge gives the longest dash");
        // The dash pushes the player along +z at 0.6 a tick, their starting facing.
        assertEquals(0.6, player.getDeltaMovement().z, 1e-9);
        // Amplifier 4 is Speed level V.
        assertEquals(4, player.getEffect(MobEffects.SPEED).getAmplifier());
        assertTrue(player.getCooldowns().isOnCooldown(hoop));

        // The monkeys are spawned only after release, so only the dash tick can stun them. One is
        // straight ahead at z 1.5; the other is 5 blocks off to the side at x 5.5.
        MonkeyEntity inPath = TestWorld.spawn(ModEntities.MONKEY.get(), level, 0.5, 64, 1.5);
        MonkeyEntity aside = TestWorld.spawn(ModEntities.MONKEY.get(), level, 5.5, 64, 0.5);
        player.tick();

        assertTrue(inPath.isStunned());
        assertFalse(aside.isStunned());
        assertEquals(1, MissionManager.getHoopDashStunMax(player));
        // One dash tick has passed, so the count drops from the maximum by one. The stun did not
        // raise it above MAX_HOOP_TICKS.
        assertEquals(SuperHoopItem.MAX_HOOP_TICKS - 1, SuperHoopItem.getHoopTicks(player), "the stun bonus is capped at the longest dash");
    }
}
