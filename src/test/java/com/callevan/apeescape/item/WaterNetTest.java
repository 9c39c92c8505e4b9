/*
 * Checks that the Water Net only works in water. When the player stands in water, use fires a
 * NetProjectile. Stepped toward an aimed monkey, it removes the monkey, raises the player's combo
 * and puts the net on cooldown. In the test world's default blocks, use returns FAIL and no net
 * appears. Recorded network packets are cleared after each test.
 */
package com.callevan.apeescape.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.NetProjectile;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.util.ComboHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** In water the Water Net fires a net that captures the monkey it reaches; out of water it does nothing. */
class WaterNetTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);
    private final ItemStack net = new ItemStack(ModItems.WATER_NET.get());

    @AfterEach
    void clearSent() {
        // Capturing may send packets, so the shared record is emptied to keep the next test clean.
        NetworkRegistry.sent().clear();
    }

    @Test
    void inWaterTheNetCapturesAMonkey() {
        // Fills a water column two blocks high at x 0, from z 0 to 5. The player and the path to
        // the monkey are then in water. Flag 3 makes setBlock update neighbours and send the
        // change to clients.
        for (int z = 0; z <= 5; z++) {
            level.setBlock(new BlockPos(0, 64, z), Blocks.WATER.defaultBlockState(), 3);
            level.setBlock(new BlockPos(0, 65, z), Blocks.WATER.defaultBlockState(), 3);
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, net);
        MonkeyEntity monkey = TestWorld.spawn(ModEntities.MONKEY.get(), level, 0.5, 64, 4.5);
        Gadgets.aimAt(player, monkey);

        // CONSUME is the result the test expects when a net is fired.
        assertEquals(InteractionResult.CONSUME, net.getItem().use(level, player, InteractionHand.MAIN_HAND));
        NetProjectile shot = level.getEntitiesOfClass(NetProjectile.class, player.getBoundingBox().inflate(3)).getFirst();
        // Only the net is stepped, for at most 10 ticks, stopping once it is removed.
        for (int i = 0; i < 10 && !shot.isRemoved(); i++) shot.tick();

        assertTrue(monkey.isRemoved(), "captured");
        // One capture gives a combo of 1.
        assertEquals(1, ComboHelper.getCombo(player));
        assertTrue(player.getCooldowns().isOnCooldown(net));
    }

    @Test
    void outOfWaterNothingIsFired() {
        player.setItemInHand(InteractionHand.MAIN_HAND, net);

        // Without water around the player, use refuses and spawns no projectile.
        assertEquals(InteractionResult.FAIL, net.getItem().use(level, player, InteractionHand.MAIN_HAND));
        assertTrue(level.getEntitiesOfClass(NetProjectile.class, player.getBoundingBox().inflate(8)).isEmpty());
    }
}
