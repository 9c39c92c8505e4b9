/*
 * Tests the Electro Magnet from both sides. A right-click on the client LocalPlayer is simulated
 * by pressing keyUse and posting a client PlayerTickEvent.Post, which sends the switch to the
 * server player, where it is stored as the ElectroMagnetActive flag in persistent data. With the
 * flag on and the player in the air, one server tick shoots down a nearby rocket, bends a farther
 * one toward the player, and strips a mob's held item, handing it over unless it came from a black
 * monkey. Each test releases the key, empties the client hand and clears sent payloads afterwards.
 */
package com.callevan.apeescape.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.entity.BlackMonkeyEntity;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.RocketEntity;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Right-click on the client switches the magnet on through its payload; switched on
 * in the air it shoots down a rocket next to the player, pulls a farther one off its course and strips a black monkey's gun.
 */
class ElectroMagnetTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);
    /**
     * The client-side player, separate from the server player above; the right-click is read from
     * its hand.
     */
    private final LocalPlayer client = Minecraft.getInstance().player;

    /** Right-click pressed or released on the client, seen at the end of the client player's tick. */
    private void rightClick(boolean down) {
        Minecraft.getInstance().options.keyUse.setDown(down);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(client));
    }

    @AfterEach
    void releaseClient() {
        // The key and the client hand are reset after each test so the next test starts with the
        // magnet off.
        rightClick(false);
        client.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        NetworkRegistry.sent().clear();
    }

    @Test
    void rightClickPayloadSwitchesTheMagnetOnAndOff() {
        client.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ELECTRO_MAGNET.get()));

        rightClick(true);
        // The default is false, so this passes only if the flag was written as true.
        assertTrue(player.getPersistentData().getBooleanOr("ElectroMagnetActive", false));

        rightClick(false);
        // The default is true here, so this passes only if the flag was written as false.
        assertFalse(player.getPersistentData().getBooleanOr("ElectroMagnetActive", true));
        // Release also sets fall immunity that ends 20 ticks after the current game time.
        assertEquals(20L, player.getPersistentData().getLongOr("ElectroMagnetPullFallImmunityEnd", 0L) - level.getGameTime());
    }

    @Test
    void switchedOnItDeflectsRocketsAndDisarmsABlackMonkey() {
        Gadgets.giveMissions(player, "deflect_rockets", "disarm_black_monkeys");
        // Held on both sides: the client copy for the right-click, the server copy for the tick
        // that acts.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ELECTRO_MAGNET.get()));
        client.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ELECTRO_MAGNET.get()));
        // A rocket 1 block from the player along z, close enough to be shot down.
        RocketEntity close = TestWorld.spawn(ModEntities.ROCKET.get(), level, 0.5, 64.5, 1.5);
        // At z 7.5 and moving +x at 1 block per tick, far enough to be pulled instead of shot.
        RocketEntity incoming = TestWorld.spawn(ModEntities.ROCKET.get(), level, 0.5, 65, 7.5);
        incoming.setDeltaMovement(1, 0, 0);
        BlackMonkeyEntity black = TestWorld.spawn(ModEntities.BLACK_MONKEY.get(), level, 0.5, 64, 4.5);
        black.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.GUN.get()));

        rightClick(true);
        player.tick(); // in the air the magnet needs no charge

        assertTrue(close.isRemoved(), "shot down next to the player");
        assertEquals(1, MissionManager.getRocketDeflectsCount(player, 0));
        assertTrue(black.getMainHandItem().isEmpty(), "gun pulled away");
        assertEquals(0, player.getInventory().countItem(ModItems.GUN.get()), "a black monkey's gun is not handed over");
        assertEquals(1, MissionManager.getGunPullsBlackCount(player, 1));

        // After one tick of the rocket, its motion has swung toward negative z, toward the player,
        // and its x speed has dropped below half of the starting 1.
        incoming.tick();
        Vec3 motion = incoming.getDeltaMovement();
        assertTrue(motion.z < -0.5 && motion.x < 0.5, "pulled off its course toward the magnet: " + motion);
        assertFalse(incoming.isRemoved());
    }

    @Test
    void whatItPullsFromOtherMobsGoesToThePlayer() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ELECTRO_MAGNET.get()));
        client.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ELECTRO_MAGNET.get()));
        MonkeyEntity monkey = TestWorld.spawn(ModEntities.MONKEY.get(), level, 0.5, 64, 4.5);
        // A plain item on an ordinary monkey, for comparison with the black monkey's gun.
        monkey.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BREAD));

        rightClick(true);
        player.tick();

        assertTrue(monkey.getMainHandItem().isEmpty());
        // Unlike the gun, the bread ends up in the player's inventory.
        assertEquals(1, player.getInventory().countItem(Items.BREAD));
    }
}
