/*
 * Tests for each monkey colour's behaviour and for alpha and disguised monkeys. Most tests spawn a
 * monkey near the test player, often with escaping set. They fetch a goal from its goal selector
 * with goal and drive it with run, then tick the goal or the monkey a fixed number of times.
 * Finally they count entities of a given class in a 128-block box around the origin, or read the
 * monkey's motion or the player's health.
 */
package com.callevan.apeescape.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Each colour's own behaviour, alpha monkeys and disguised monkeys. */
class MonkeysTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);

    /**
     * Takes the first registered goal of the given class, and orElseThrow fails the test if the
     * monkey has no such goal.
     */
    static <G extends Goal> G goal(Mob mob, Class<G> type) {
        return mob.goalSelector.getAvailableGoals().stream().map(WrappedGoal::getGoal).filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    /** Runs the goal as the goal selector would: canUse, start, then the given number of ticks. */
    static void run(Goal goal, int ticks) {
        // The asserted canUse means a goal that would not start fails the test instead of being
        // started anyway.
        assertTrue(goal.canUse());
        goal.start();
        for (int i = 0; i < ticks; i++) goal.tick();
    }

    private <T extends MonkeyEntity> T escaping(EntityType<T> type, double x) {
        // The monkey is spawned at y 64, z 0.5 with escaping set, which is the state these goals
        // act on.
        T monkey = TestWorld.spawn(type, level, x, 64, 0.5);
        monkey.setEscaping(true);
        return monkey;
    }

    private <T extends net.minecraft.world.entity.Entity> List<T> all(Class<T> type) {
        // The box runs from -64 to 64 on x and z and from 0 to 128 on y.
        return level.getEntitiesOfClass(type, new AABB(-64, 0, -64, 64, 128, 64));
    }

    @Test
    void yellowThrowsBananaPeelsAtTheChaser() {
        YellowMonkeyEntity yellow = escaping(ModEntities.YELLOW_MONKEY.get(), 6.5);
        // The goal is run for 41 ticks, after which a peel is expected on the ground.
        run(goal(yellow, YellowMonkeyEntity.MonkeyThrowBananaGoal.class), 41);
        ItemEntity peel = all(ItemEntity.class).getFirst();
        assertTrue(peel.getItem().is(ModItems.BANANA_PEEL.get()));
        assertEquals(yellow, peel.getOwner());
        assertTrue(peel.getDeltaMovement().x < -0.5); // toward the player
    }

    @Test
    void blueDashesSidewaysWhenCornered() {
        BlueMonkeyEntity blue = TestWorld.spawn(ModEntities.BLUE_MONKEY.get(), level, 4.5, 64, 0.5);
        blue.onCorneredBy(player, player.position());
        Vec3 dash = blue.getDeltaMovement();
        // The x motion is 0.45 for the dash away from the player plus 0.35 for the shared kick,
        // which gives 0.8.
        assertEquals(0.45 + 0.35, dash.x, 1e-9); // away from the player, plus the shared kick
        // The absolute value is used because the side the monkey dashes to is not fixed.
        assertEquals(0.85, Math.abs(dash.z), 1e-9); // to one side
        assertEquals(0.35, dash.y, 1e-9);
    }

    @Test
    void whiteThrowsWeakTnt() {
        WhiteMonkeyEntity white = escaping(ModEntities.WHITE_MONKEY.get(), 6.5);
        run(goal(white, WhiteMonkeyEntity.MonkeyThrowTntGoal.class), 21);
        WeakTntEntity tnt = all(WeakTntEntity.class).getFirst();
        assertFalse(tnt.isPipotchiBomb());
        // After 40 ticks the TNT must have exploded and been removed.
        for (int i = 0; i < 40; i++) tnt.tick();
        assertTrue(tnt.isRemoved());
        // The test level records its explosions, so the blast's radius and damage calculator can
        // be read back.
        ServerExplosion blast = level.explosions.getFirst();
        assertEquals(WeakTntEntity.WEAK_TNT_EXPLOSION_POWER, blast.radius());
        assertInstanceOf(WeakTntExplosionDamageCalculator.class, blast.damageCalculator());
    }

    @Test
    void skyBlueEscapesIntoDeepWaterAndSwims() {
        // This fills x 9 to 19, z -20 to 19 and y 56 to 63 with water, a pool eight blocks deep
        // whose surface is at y 63.
        for (int x = 9; x <= 19; x++) for (int z = -20; z <= 19; z++) for (int y = 56; y <= 63; y++)
            level.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState(), 3);
        SkyBlueMonkeyEntity skyBlue = escaping(ModEntities.SKY_BLUE_MONKEY.get(), 0.5);
        run(goal(skyBlue, SkyBlueMonkeyEntity.SeekWaterWhenEscapingGoal.class), 0);
        BlockPos target = skyBlue.getNavigation().getPath().getTarget();
        assertEquals(60, target.getY()); // three below the surface
        assertTrue(level.getFluidState(target).is(Fluids.WATER));

        // Moving the monkey into the pool and ticking it once switches it to the smooth swimming
        // move control.
        skyBlue.setPos(12.5, 60, 0.5);
        skyBlue.tick();
        assertInstanceOf(SmoothSwimmingMoveControl.class, skyBlue.getMoveControl());
        run(goal(skyBlue, SkyBlueMonkeyEntity.StayLowInWaterWhenEscapingGoal.class), 1);
        // The length of the whole motion vector must be 0.38.
        assertEquals(0.38, skyBlue.getDeltaMovement().length(), 1e-9);
    }

    @Test
    void angryRedPunchesHard() {
        RedMonkeyEntity red = TestWorld.spawn(ModEntities.RED_MONKEY.get(), level, 1.5, 64, 0.5);
        red.setTarget(player);
        red.setAngry(true);
        red.tick();
        assertTrue(red.isPunching());
        // A single tick of the melee goal must land the punch.
        run(goal(red, MeleeAttackGoal.class), 1);
        assertEquals(14.0F, player.getHealth());
        assertEquals(-1.25, player.getDeltaMovement().x, 1e-9); // knocked back away from the monkey
    }

    @Test
    void blackFiresABurstFromItsGun() {
        BlackMonkeyEntity black = ModEntities.BLACK_MONKEY.get().spawn(level, new BlockPos(6, 64, 0), EntitySpawnReason.NATURAL);
        assertTrue(black.getMainHandItem().is(ModItems.GUN.get()));
        black.setEscaping(true);
        run(goal(black, BlackMonkeyEntity.MonkeyShootGunGoal.class), 41);
        // The gun is run for 41 goal ticks and then 40 monkey ticks, and the burst must total
        // exactly five bullets.
        for (int i = 0; i < 40; i++) black.tick();
        assertEquals(5, all(BulletEntity.class).size());
    }

    @Test
    void greenLaunchesTwoRocketsFromRange() {
        GreenMonkeyEntity green = escaping(ModEntities.GREEN_MONKEY.get(), 10.5);
        run(goal(green, GreenMonkeyEntity.GreenMonkeyRocketGoal.class), 0);
        assertTrue(green.isRocketing());
        // After 41 ticks two rockets must exist and the rocketing flag must have cleared.
        for (int i = 0; i < 41; i++) green.tick();
        assertEquals(2, all(RocketEntity.class).size());
        assertFalse(green.isRocketing());
    }

    @Test
    void alphaMonkeysAreBigStrongAndNeedThreeHits() {
        RedMonkeyEntity alpha = null;
        // Alpha status is random at spawn, so up to 2000 spawns are tried and each non-alpha is
        // discarded.
        for (int i = 0; i < 2000 && alpha == null; i++) {
            RedMonkeyEntity red = ModEntities.RED_MONKEY.get().spawn(level, new BlockPos(4, 64, 4), EntitySpawnReason.NATURAL);
            if (red.isAlpha()) alpha = red; else red.discard();
        }
        assertTrue(level.playedSounds.contains(ModSounds.ALPHA_SPAWN.get()));
        assertEquals(5.5F, alpha.getBbHeight());
        // The damage is 6 plus four times 6 (400%), which gives 30.
        assertEquals(30.0, alpha.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9); // 6 +400%
        ItemStack drop = alpha.getCaptureDrops().getFirst();
        assertTrue(drop.is(ModItems.RED_SHORTS.get()));
        assertEquals(5, drop.getCount());
        assertFalse(alpha.recordStunHit());
        assertFalse(alpha.recordStunHit());
        // Only the third recorded hit stuns the alpha.
        assertTrue(alpha.recordStunHit());
    }

    @Test
    void disguisedMonkeysAreRevealedWhenHurt() {
        VillagerMonkeyEntity villager = TestWorld.spawn(ModEntities.VILLAGER_MONKEY.get(), level, 3.5, 64, 0.5);
        PigMonkeyEntity pig = TestWorld.spawn(ModEntities.PIG_MONKEY.get(), level, -3.5, 64, 0.5);
        // While disguised the villager monkey cannot be stunned, but once revealed by damage a
        // single hit stuns it.
        assertFalse(villager.recordStunHit()); // no stun through the disguise
        villager.hurtServer(level, level.damageSources().playerAttack(player), 1.0F);
        pig.hurtServer(level, level.damageSources().playerAttack(player), 1.0F);
        assertFalse(villager.isDisguised());
        assertFalse(pig.isDisguised());
        assertTrue(villager.isAlerted());
        assertTrue(villager.recordStunHit());
    }
}
