/*
 * Tests that drive balloon entities in a test level and check what happens to their cargo. A
 * balloon tagged to carry a monkey tethers one on its first tick, and a barrel balloon tethers a
 * barrel the same way. The cargo is found through the balloon's tethered UUID. Each test then pops
 * the balloon with one point of player-attack damage. A released monkey gets gravity back and has
 * exactly one fall cancelled. A released barrel gets gravity back and leaves a filled barrel block
 * when discarded at its landing spot, but not when it is killed, blocked or carried off.
 */
package com.callevan.apeescape.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.registry.ModEntities;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

import org.junit.jupiter.api.Test;

/** Balloons carry a monkey or a barrel; popping drops the monkey safely and the barrel lands filled. */
class BalloonTest {
    /**
     * JUnit creates a new instance of the class for each test method, so these fields are
     * initialised again for every test.
     */
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);

    @Test
    void poppingABalloonDropsItsMonkeyWithoutFallDamage() {
        // The balloon is created rather than spawned so its persistent-data tag can be set before
        // it joins the level.
        BalloonEntity balloon = ModEntities.BALLOON.get().create(level, EntitySpawnReason.NATURAL);
        balloon.setPos(4.5, 90, 0.5);
        balloon.getPersistentData().putBoolean(BalloonEntity.SPAWN_WITH_MONKEY_KEY, true); // as the balloon spawner tags it
        level.addFreshEntity(balloon);
        // The monkey is looked up only after one tick, the step in which the tagged balloon is
        // expected to have produced it.
        balloon.tick();
        MonkeyEntity monkey = (MonkeyEntity) level.getEntity(balloon.getTetheredMonkeyUUID());
        assertTrue(monkey.isTetheredToBalloon());
        assertFalse(monkey.isAlpha());
        // The balloon is at y 90 and the monkey hangs exactly one block below it, at 89.
        assertEquals(89.0, monkey.getY(), 1e-9);

        // One point of player damage is enough to pop it, and the pop must both remove the balloon
        // and untether the monkey.
        balloon.hurtServer(level, level.damageSources().playerAttack(player), 1.0F);
        assertTrue(balloon.isRemoved());
        assertFalse(monkey.isTetheredToBalloon());
        assertFalse(monkey.isNoGravity());
        // The event is posted on the NeoForge bus as a landing would post it. The first post must
        // come back cancelled so the drop does no fall damage, and a second post must not be
        // cancelled.
        assertTrue(NeoForge.EVENT_BUS.post(new LivingFallEvent(monkey)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new LivingFallEvent(monkey)).isCanceled()); // only the one fall
    }

    /** Pops a barrel balloon at the given x; returns its released barrel. */
    private BalloonBarrelEntity popForBarrel(double x) {
        // The barrel is read through the balloon's tethered UUID before the pop, while the balloon
        // still holds it.
        BalloonWithBarrelEntity balloon = TestWorld.spawn(ModEntities.BALLOON_BARREL.get(), level, x, 66, 0.5);
        balloon.tick();
        BalloonBarrelEntity barrel = (BalloonBarrelEntity) level.getEntity(balloon.getTetheredBarrelUUID());
        balloon.hurtServer(level, level.damageSources().playerAttack(player), 1.0F);
        return barrel;
    }

    @Test
    void aPoppedBarrelBalloonsBarrelLandsFilled() {
        BalloonWithBarrelEntity balloon = TestWorld.spawn(ModEntities.BALLOON_BARREL.get(), level, 2.5, 66, 0.5);
        balloon.tick();
        BalloonBarrelEntity barrel = (BalloonBarrelEntity) level.getEntity(balloon.getTetheredBarrelUUID());
        // While tethered the barrel has gravity off, and popping turns it back on.
        assertTrue(barrel.isNoGravity());

        balloon.hurtServer(level, level.damageSources().playerAttack(player), 1.0F);
        assertFalse(barrel.isNoGravity());
        // At x 2.5, y 64, z 0.5 the barrel's block position is (2, 64, 0), which is where the
        // placed barrel block is read back.
        barrel.setPos(2.5, 64, 0.5);
        barrel.discard(); // the falling barrel lands
        BarrelBlockEntity placed = (BarrelBlockEntity) level.getBlockEntity(new BlockPos(2, 64, 0));
        // Passes if any slot of the placed barrel holds items; the test does not fix which items.
        assertTrue(IntStream.range(0, placed.getContainerSize()).anyMatch(i -> !placed.getItem(i).isEmpty()));

        // a released barrel removed mid-air without landing, or that breaks on a block it cannot replace, places nothing
        BalloonBarrelEntity killed = popForBarrel(6.5);
        // Removal with reason KILLED, unlike discard, must leave the block at the barrel's
        // position as air.
        killed.remove(Entity.RemovalReason.KILLED);
        assertTrue(level.getBlockState(killed.blockPosition()).isAir());
        BalloonBarrelEntity broken = popForBarrel(8.5);
        // Flag 3 updates neighbours and notifies clients. The stone must still be there after
        // discard because the barrel cannot replace it.
        level.setBlock(broken.blockPosition(), Blocks.STONE.defaultBlockState(), 3);
        broken.discard();
        assertTrue(level.getBlockState(broken.blockPosition()).is(Blocks.STONE));

        // a balloon that leaves unpopped takes its barrel along: nothing lands
        BalloonWithBarrelEntity drifting = TestWorld.spawn(ModEntities.BALLOON_BARREL.get(), level, -3.5, 66, 0.5);
        drifting.tick();
        BalloonBarrelEntity carried = (BalloonBarrelEntity) level.getEntity(drifting.getTetheredBarrelUUID());
        // Discarding the balloon without popping it must also remove the tethered barrel and leave
        // air where the barrel was.
        drifting.discard();
        assertTrue(carried.isRemoved());
        assertTrue(level.getBlockState(carried.blockPosition()).isAir());
    }
}
