/*
 * Checks one ability for each Pipotchi mini-shorts colour against a test level and player. Each
 * test first uses the helper to spawn a Pipotchi owned by the player and wearing the chosen
 * shorts. It then sends that colour's payload, or sets the game time and ticks the player, level
 * or entity by hand, and asserts on velocity, tags, effects, entities or persistent data. Static
 * NetworkRegistry state is cleared after each test.
 */
package com.callevan.apeescape.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.PipotchiEntity;
import com.callevan.apeescape.entity.PipotchiRescueCarrierEntity;
import com.callevan.apeescape.entity.WeakTntEntity;
import com.callevan.apeescape.network.BlueDashPayload;
import com.callevan.apeescape.network.DoubleJumpPayload;
import com.callevan.apeescape.network.GreenSonarPayload;
import com.callevan.apeescape.network.WhiteTntBombPayload;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Each mini-shorts colour's ability, driven by its payload or the player's tick. */
class PipotchiAbilitiesTest {
    /**
     * These are instance fields, so JUnit's default per-method lifecycle runs TestWorld.level()
     * and TestWorld.player(level) again for every test.
     */
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);

    @AfterEach
    void forgetSentPayloads() {
        // NetworkRegistry.sent() is reached statically, so the recorded payloads outlive a test
        // instance and would carry into the next test if left.
        NetworkRegistry.sent().clear();
    }

    /** The player's own Pipotchi wearing the given mini shorts. */
    private PipotchiEntity pipotchi(Supplier<? extends Item> miniShorts) {
        // The Pipotchi spawns at y 66, two blocks above the y 64 used for monkeys and the
        // carrier's landing spot.
        PipotchiEntity pipotchi = TestWorld.spawn(ModEntities.PIPOTCHI.get(), level, 0.5, 66, 0.5);
        pipotchi.setOwner(player.getUUID());
        pipotchi.getInventory().setItem(2, new ItemStack(miniShorts.get()));
        // This runs after slot 2 is filled, so the refresh reads the shorts just placed.
        pipotchi.refreshVariantFromInventory();
        return pipotchi;
    }

    @Test
    void blueDashesThenRests() {
        PipotchiEntity pipotchi = pipotchi(ModItems.MINI_BLUE_SHORTS);
        ClientPacketDistributor.sendToServer(new BlueDashPayload(3, 0));
        // This is an exact Vec3 equality, so any change to how the dash builds its velocity from
        // (3, 0) breaks this check.
        assertEquals(new Vec3(1.2, 0.25, 0), player.getDeltaMovement());
        assertTrue(pipotchi.isTired());
        // Velocity is zeroed first so the next assertion can only pass if the second dash, sent
        // while tired, adds nothing.
        player.setDeltaMovement(Vec3.ZERO);
        ClientPacketDistributor.sendToServer(new BlueDashPayload(3, 0));
        assertEquals(Vec3.ZERO, player.getDeltaMovement());
    }

    @Test
    void greenSonarMakesNearbyMonkeysGlowForAWhile() {
        pipotchi(ModItems.MINI_GREEN_SHORTS);
        // The near monkey is 6 blocks from the Pipotchi along x, while the far one is 30 blocks
        // away along z.
        MonkeyEntity near = TestWorld.spawn(ModEntities.BLUE_MONKEY.get(), level, 6.5, 64, 0.5);
        MonkeyEntity far = TestWorld.spawn(ModEntities.BLUE_MONKEY.get(), level, 0.5, 64, 30.5);
        ClientPacketDistributor.sendToServer(new GreenSonarPayload());
        for (int t = 1; t <= 10; t++) tickLevel(t);
        assertTrue(near.hasGlowingTag());
        assertFalse(far.hasGlowingTag());
        // Jumping straight to time 160 shows the glow has ended by then, not the exact tick it
        // ends.
        tickLevel(160);
        assertFalse(near.hasGlowingTag());
    }

    @Test
    void sonarGlowEndsEvenWhenAnotherDimensionTicksFirst() {
        pipotchi(ModItems.MINI_GREEN_SHORTS);
        MonkeyEntity near = TestWorld.spawn(ModEntities.BLUE_MONKEY.get(), level, 6.5, 64, 0.5);
        ClientPacketDistributor.sendToServer(new GreenSonarPayload());
        for (int t = 1; t <= 10; t++) tickLevel(t);
        // A second level from TestWorld stands in as another dimension. Ticking it at 160 first
        // checks that the glow expiry still happens when this level ticks at 161.
        ServerLevel otherDimension = TestWorld.level();
        otherDimension.setGameTime(160);
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(otherDimension));
        tickLevel(161);
        assertFalse(near.hasGlowingTag());
    }

    private void tickLevel(long time) {
        // The time is set before the event is posted so tick handlers that read the game time see
        // the new value.
        level.setGameTime(time);
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
    }

    @Test
    void whiteFliesABombRunAndComesBackTired() {
        PipotchiEntity pipotchi = pipotchi(ModItems.MINI_WHITE_SHORTS);
        // The target is the top face of block (6, 63, 0), so the bomb is looked for in the block
        // above it, (6, 64, 0).
        ClientPacketDistributor.sendToServer(new WhiteTntBombPayload(new BlockPos(6, 63, 0), Direction.UP));
        assertTrue(pipotchi.isBombRunActive());
        // The loop is capped at 60 ticks and stops once the run ends, so a run that never finishes
        // fails the assertion below instead of looping.
        for (int i = 0; i < 60 && pipotchi.isBombRunActive(); i++) pipotchi.tick();
        List<WeakTntEntity> bombs = level.getEntitiesOfClass(WeakTntEntity.class, new AABB(new BlockPos(6, 64, 0)));
        assertEquals(1, bombs.size());
        assertTrue(bombs.getFirst().isPipotchiBomb());
        assertFalse(pipotchi.isBombRunActive());
        assertTrue(pipotchi.isTired());
    }

    @Test
    void lavaRescueCarriesThePlayerToTheLedge() {
        pipotchi(ModItems.MINI_RED_SHORTS);
        // Lava covers x -8 to 2 and z -8 to 8 at y 63. Flag 3 both triggers block updates and
        // sends the change to clients.
        for (int x = -8; x <= 2; x++) for (int z = -8; z <= 8; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.LAVA.defaultBlockState(), 3);
        level.setGameTime(1000);
        player.setPos(0.5, 64.2, 0.5);
        player.setDeltaMovement(0, -0.5, 0);
        player.tick();
        // This searches a box grown by 2 around the player's block. List.getFirst throws if no
        // carrier spawned.
        PipotchiRescueCarrierEntity carrier = level.getEntitiesOfClass(PipotchiRescueCarrierEntity.class, new AABB(player.blockPosition()).inflate(2)).getFirst();
        assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE));
        // One carrier tick is enough to mount the player.
        carrier.tick();
        assertSame(carrier, player.getVehicle());
        // This loop runs 39 more ticks, 40 carrier ticks in all. By then the carrier has removed
        // itself and dismounted the player.
        for (int i = 1; i < 40; i++) carrier.tick();
        assertTrue(carrier.isRemoved());
        assertNull(player.getVehicle());
        // x 3.5 is the centre of column 3, the first column past the lava edge at x 2.
        assertEquals(new Vec3(3.5, 64, 0.5), carrier.position()); // set down on the ledge beside the pool
    }

    @Test
    void yellowGrantsOneDoubleJumpInTheAir() {
        pipotchi(ModItems.MINI_YELLOW_SHORTS);
        player.setPos(0.5, 66, 0.5);
        ClientPacketDistributor.sendToServer(new DoubleJumpPayload());
        player.tick();
        assertEquals(1.0, player.getDeltaMovement().y, 1e-9);
        // The fall-immunity end time is only checked to be set, not checked against any particular
        // tick.
        assertTrue(player.getPersistentData().getLongOr(PipotchiHelper.NBT_YELLOW_JUMP_FALL_IMMUNITY_END, 0) > 0);
        ClientPacketDistributor.sendToServer(new DoubleJumpPayload());
        // A second payload in the same airtime leaves the pending flag false, so only one double
        // jump is granted.
        assertFalse(player.getPersistentData().getBooleanOr(PipotchiHelper.NBT_PENDING_DOUBLE_JUMP, false));
    }

    @Test
    void skyBlueHidesAStillPlayerFromMobs() {
        pipotchi(ModItems.MINI_SKY_BLUE_SHORTS);
        MonkeyEntity red = TestWorld.spawn(ModEntities.RED_MONKEY.get(), level, 5.5, 64, 0.5);
        level.setGameTime(100);
        // The player moves at time 100 and then stays still until 110, 10 ticks later, when the
        // monkey's target is refused.
        player.setDeltaMovement(0.3, 0, 0);
        player.tick();
        player.setDeltaMovement(Vec3.ZERO);
        level.setGameTime(110);
        player.tick();
        red.setTarget(player);
        assertNull(red.getTarget());
        // moving again gives it away
        player.setDeltaMovement(0.3, 0, 0);
        // Moving again one tick later, at 111, lets the same setTarget call stick.
        level.setGameTime(111);
        player.tick();
        red.setTarget(player);
        assertSame(player, red.getTarget());
    }

    @Test
    void redHitsHarderTheMoreHealthIsMissing() {
        pipotchi(ModItems.MINI_RED_SHORTS);
        player.setHealth(10);
        // Ten ticks give the player's tick handling time to apply the modifier; the test does not
        // pin which tick applies it.
        for (int i = 0; i < 10; i++) player.tick();
        assertEquals(2.0, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9); // base 1, +100% at 10 missing
    }
}
