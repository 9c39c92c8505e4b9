/*
 * Tests the radar's targeting rules beyond plain cycling: wrap-around at both ends, falling back
 * to the nearest monkey when the current one is gone, and Pipotchi mode. Pipotchi mode points at a
 * position synced from the server, which only counts in the client's current dimension. The
 * targeting mode and the stored position are static, so every test ends by resetting both.
 */
package com.callevan.apeescape.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.PipotchiEntity;
import com.callevan.apeescape.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The radar's targeting rules beyond use/attack cycling: wrap-around, a lost target, and the Pipotchi mode. */
class MonkeyRadarTargetingTest {

    @AfterEach
    void monkeyMode() {
        // Runs after each test so static state cannot leak into later tests, even when an
        // assertion fails.
        MonkeyRadarTargeting.setTargetPipotchi(false);
        MonkeyRadarTargeting.setStoredPipotchiPosition(null, "");
    }

    @Test
    void cyclingWrapsAroundAndALostTargetFallsBackToTheNearest() {
        MonkeyRadarTargeting.setTargetPipotchi(false);
        try (TestClient client = TestClient.alone()) {
            client.player.setPos(0.5, 64, 0.5);
            // The monkeys are 2 and 30 blocks from the player, so the near one is index 0 of the
            // distance-ordered list.
            MonkeyEntity near = client.spawn(ModEntities.MONKEY.get(), 0.5, 64, 2.5);
            MonkeyEntity far = client.spawn(ModEntities.MONKEY.get(), 0.5, 64, 30.5);
            assertSame(near, MonkeyRadarTargeting.getTarget(client.player).monkey());

            MonkeyRadarTargeting.cycleRadarSelectionBack();
            MonkeyRadarTargeting.TargetResult last = MonkeyRadarTargeting.getTarget(client.player);
            assertSame(far, last.monkey(), "back from the nearest wraps to the farthest");
            // At 30 blocks the far monkey gets proximity 0.5, while the near one at 2 blocks gets
            // 1.0.
            assertEquals(0.5f, last.proximity());
            MonkeyRadarTargeting.cycleRadarSelection();
            assertSame(near, MonkeyRadarTargeting.getTarget(client.player).monkey(), "on from the farthest wraps to the nearest");
            assertEquals(1.0f, MonkeyRadarTargeting.getTarget(client.player).proximity());

            MonkeyRadarTargeting.cycleRadarSelection();
            assertSame(far, MonkeyRadarTargeting.getTarget(client.player).monkey());
            // Discarding the selected monkey makes the next getTarget fall back to the nearest,
            // not to the next index.
            far.discard();
            assertSame(near, MonkeyRadarTargeting.getTarget(client.player).monkey(), "a captured target gives way to the nearest");
        }
    }

    @Test
    void pipotchiModePointsAtTheLastStayPositionTheServerSentInThisDimensionOnly() {
        ServerLevel level = TestWorld.level();
        ServerPlayer sp = TestWorld.player(level);
        // This Pipotchi is never mirrored, so only the position the server sends can reveal it to
        // the client.
        PipotchiEntity pipotchi = TestWorld.spawn(ModEntities.PIPOTCHI.get(), level, 0.5, 64, 40.5);
        pipotchi.setOwner(sp.getUUID());
        try (TestClient client = TestClient.of(sp)) {
            MonkeyRadarTargeting.setTargetPipotchi(true);
            assertNull(MonkeyRadarTargeting.getTarget(client.player).targetPosition(), "nothing known yet");

            pipotchi.setMode((byte) 2);   // left to stay, far away (not loaded on the client)
            MonkeyRadarTargeting.TargetResult target = MonkeyRadarTargeting.getTarget(client.player);
            // The stored point is the Pipotchi's position raised by half its bounding-box height,
            // and setting the mode to stay on the server is enough to sync it.
            assertEquals(new Vec3(0.5, 64 + pipotchi.getBbHeight() * 0.5, 40.5), target.storedTargetPosition());
            // The distance runs from the client player to that stored point, not to an entity.
            assertEquals(client.player.position().distanceTo(target.storedTargetPosition()), target.distance(), 1e-9);
            // 0.5 is the same mid-range proximity as the 30-block monkey above.
            assertEquals(0.5f, target.proximity());

            // The same position stored under the Nether's key is ignored while the client is in
            // the Overworld.
            MonkeyRadarTargeting.setStoredPipotchiPosition(target.storedTargetPosition(), ServerLevel.NETHER.toString());
            assertNull(MonkeyRadarTargeting.getTarget(client.player).targetPosition(), "stored in another dimension");

            // once the Pipotchi follows again (and is near), Pipotchi mode has no target and forgets the stored spot
            client.mirror(pipotchi);
            pipotchi.setMode((byte) 0);
            assertNull(MonkeyRadarTargeting.getTarget(client.player).targetPosition());
        }
    }
}
