/*
 * Checks the thrown Bananarang by calling the item's use directly, finding the BananarangEntity it
 * spawned near the player, and ticking that entity by hand. The right-click hold travels as a
 * BananarangRightClickPayload sent from the client connection, carrying the entity id and the
 * pressed state. While held, the entity stays in place and nearby monkeys path toward it; on
 * release it turns to returning. Sent payloads are cleared after each test.
 */
package com.callevan.apeescape.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.entity.BananarangEntity;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.network.BananarangRightClickPayload;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The thrown Bananarang stuns the monkey it hits and comes back to its hand; held by right-click it lures monkeys. */
class BananarangTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);

    @AfterEach
    void clearSent() {
        NetworkRegistry.sent().clear();
    }

    private BananarangEntity throwFrom(InteractionHand hand) {
        // The Bananarang goes into the requested hand so the return test can check that it comes
        // back to that same hand.
        player.setItemInHand(hand, new ItemStack(ModItems.BANANARANG.get()));
        ModItems.BANANARANG.get().use(level, player, hand);
        assertTrue(player.getItemInHand(hand).isEmpty(), "the thrown Bananarang leaves the hand");
        // Searches within 4 blocks of the player; getFirst throws if no Bananarang spawned.
        return level.getEntitiesOfClass(BananarangEntity.class, player.getBoundingBox().inflate(4)).getFirst();
    }

    @Test
    void thrownItStunsTheMonkeyItHitsAndReturnsToTheHandItLeft() {
        // A Stun Club in the main hand, so returning to the off hand must leave the main hand
        // alone.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STUN_CLUB.get()));
        MonkeyEntity monkey = TestWorld.spawn(ModEntities.MONKEY.get(), level, 0.5, 64.5, 5.5);
        Gadgets.aimAt(player, monkey);
        BananarangEntity bananarang = throwFrom(InteractionHand.OFF_HAND);

        // Up to 120 ticks, stopping early once the Bananarang is removed on its return.
        for (int i = 0; i < 120 && !bananarang.isRemoved(); i++) bananarang.tick();

        assertTrue(monkey.isStunned());
        assertTrue(bananarang.isRemoved());
        // It must come back to the hand it was thrown from, the off hand.
        assertTrue(player.getOffhandItem().is(ModItems.BANANARANG.get()), "back in the off hand it was thrown from");
        assertTrue(player.getMainHandItem().is(ModItems.STUN_CLUB.get()));
    }

    @Test
    void heldByRightClickItStopsAndLuresMonkeys() {
        BananarangEntity bananarang = throwFrom(InteractionHand.MAIN_HAND);
        MonkeyEntity lured = TestWorld.spawn(ModEntities.MONKEY.get(), level, 8.5, 64, 3.5);
        bananarang.tick();

        // Sent from the client; the next assertion expects the held state to be set at once, with
        // no tick in between.
        Minecraft.getInstance().getConnection().send(new BananarangRightClickPayload(bananarang.getId(), true));
        assertTrue(bananarang.isPlayerHoldingRightClick());
        // Ten ticks to settle into the held state.
        for (int i = 0; i < 10; i++) bananarang.tick();

        assertTrue(bananarang.isHeld());
        BlockPos at = bananarang.blockPosition();
        // Three more ticks leave its block position unchanged.
        for (int i = 0; i < 3; i++) bananarang.tick();
        assertEquals(at, bananarang.blockPosition(), "held in place");
        BlockPos target = lured.getNavigation().getPath().getTarget();
        // The path target must lie within squared distance 2 of the held spot, about 1.4 blocks.
        assertTrue(target.distSqr(at) <= 2, "the monkey heads for the Bananarang: " + target + " vs " + at);

        Minecraft.getInstance().getConnection().send(new BananarangRightClickPayload(bananarang.getId(), false));
        // One tick after the release payload it is neither held nor idle, but returning.
        bananarang.tick();
        assertFalse(bananarang.isHeld());
        assertTrue(bananarang.isReturning());
    }
}
