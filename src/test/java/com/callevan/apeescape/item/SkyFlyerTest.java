package com.callevan.apeescape.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Sky Flyer charges on the ground, launches, spends energy in flight, recharges on the ground, and cancels fall damage while active. */
class SkyFlyerTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);
    private final ItemStack flyer = new ItemStack(ModItems.SKY_FLYER.get());

    @BeforeEach
    void holdTheFlyer() {
        player.setItemInHand(InteractionHand.MAIN_HAND, flyer);
    }

    @Test
    void chargeLaunchesFlightSpendsEnergyThatRechargesOnTheGround() {
        player.setOnGround(true);

        // 19 ticks is one short of the 20-tick charge, so the player is still on the ground.
        Gadgets.holdUse(player, 19);
        assertEquals(50, Gadgets.customInt(flyer, "Energy"), "no energy spent while charging");
        assertTrue(player.onGround());

        player.tick(); // 20th tick: fully charged, launch
        assertFalse(player.onGround());
        // Launch sets the upward speed to 0.6.
        assertEquals(0.6, player.getDeltaMovement().y, 1e-9);
        assertEquals(49, Gadgets.customInt(flyer, "Energy"));

        for (int i = 0; i < 5; i++) player.tick(); // flying: one energy a tick, rising at least 0.25
        assertEquals(44, Gadgets.customInt(flyer, "Energy"));
        assertTrue(player.getDeltaMovement().y >= 0.25);

        // The fall event is posted directly, without a real fall.
        LivingFallEvent fall = NeoForge.EVENT_BUS.post(new LivingFallEvent(player));
        assertTrue(fall.isCanceled(), "no fall damage while the Sky Flyer is active");

        player.releaseUsingItem();
        player.setOnGround(true);
        // 44 + 10 = 54, held at 50.
        for (int i = 0; i < 5; i++) player.tick(); // one recharge step of 10 every 5 ticks on the ground
        assertEquals(50, Gadgets.customInt(flyer, "Energy"));
        assertFalse(SkyFlyerItem.isActive(player));
        // Once the flyer is put away, a fall is no longer cancelled.
        assertFalse(NeoForge.EVENT_BUS.post(new LivingFallEvent(player)).isCanceled(), "fall damage again once put away");
    }

    @Test
    void outOfEnergyInTheAirItGlidesDown() {
        player.setOnGround(false);

        Gadgets.holdUse(player, 37); // started in the air: 37 energy, one a tick
        assertEquals(0, Gadgets.customInt(flyer, "Energy"));
        // A fall distance of 12 is set to show the glide clears it to 0.
        player.fallDistance = 12.0;
        player.tick(); // still holding use
        assertTrue(player.hasEffect(MobEffects.SLOW_FALLING));
        assertEquals(0.0, player.fallDistance);
    }
}
