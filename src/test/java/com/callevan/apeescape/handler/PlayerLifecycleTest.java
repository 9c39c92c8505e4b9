/*
 * Exercises player lifecycle handling by posting NeoForge player events (login, clone, dimension
 * change) and reading back what was sent and stored. NetworkRegistry.sent() records outgoing
 * payloads. The sent helper keeps only those headed to clients, and the after-each hook clears the
 * record so one test's packets never show up in the next. A Pipotchi owned by the player, with an
 * optional mini shorts stack in inventory slot 2, is the shared fixture, and player ticks drive
 * the periodic syncing between events.
 */
package com.callevan.apeescape.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.entity.PipotchiEntity;
import com.callevan.apeescape.mission.ProtagonistLevel;
import com.callevan.apeescape.network.ComboSyncPayload;
import com.callevan.apeescape.network.LabMissionUpdatePayload;
import com.callevan.apeescape.network.PipotchiRadarPositionPayload;
import com.callevan.apeescape.network.YellowShortsBuffPayload;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.util.MonkeyRadarNbt;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Login syncs the mod's state, a clone keeps the mod's data, the Pipotchi follows to another dimension. */
class PlayerLifecycleTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);

    @AfterEach
    void forgetSentPayloads() {
        // The record is reached statically rather than through this test instance, so it must be
        // emptied after each test.
        NetworkRegistry.sent().clear();
    }

    private PipotchiEntity pipotchi(ItemStack miniShorts) {
        PipotchiEntity pipotchi = TestWorld.spawn(ModEntities.PIPOTCHI.get(), level, 0.5, 66, 0.5);
        // Ownership, then the shorts in slot 2, then refreshVariantFromInventory, so the Pipotchi
        // has taken up the stack before any test reads its state.
        pipotchi.setOwner(player.getUUID());
        pipotchi.getInventory().setItem(2, miniShorts);
        pipotchi.refreshVariantFromInventory();
        return pipotchi;
    }

    private static List<CustomPacketPayload> sent() {
        // Drops the entries flagged toServer, keeping only the payloads the server sent out.
        return NetworkRegistry.sent().stream().filter(s -> !s.toServer()).map(NetworkRegistry.Sent::payload).toList();
    }

    private void tick(int times) {
        // Ticks only the server player; the Pipotchi is not ticked here.
        for (int i = 0; i < times; i++) player.tick();
    }

    @Test
    void loginResyncsBuffsComboMissionsAndTheRadar() {
        PipotchiEntity pipotchi = pipotchi(new ItemStack(ModItems.MINI_YELLOW_SHORTS.get()));
        pipotchi.saveRadarPositionTo(player); // a radar spot kept from an earlier session
        // Five ticks let the first sync go out. Clearing and ticking five more shows that an
        // unchanged buff is not resent, so a later resend can be put down to the login event.
        tick(5);
        NetworkRegistry.sent().clear();
        tick(5);
        assertFalse(sent().stream().anyMatch(YellowShortsBuffPayload.class::isInstance)); // unchanged: not sent again

        // The login event is expected to force a full resync within the next five ticks.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        tick(5);
        List<CustomPacketPayload> sent = sent();
        // Buff on, matching the mini yellow shorts the fixture put in slot 2.
        assertTrue(sent.contains(new YellowShortsBuffPayload(true)));
        assertTrue(sent.stream().anyMatch(ComboSyncPayload.class::isInstance));
        assertTrue(sent.stream().anyMatch(LabMissionUpdatePayload.class::isInstance));
        // The radar payload must carry the Pipotchi's x and the level's dimension key as a string,
        // the spot saved earlier.
        assertTrue(sent.stream().anyMatch(p -> p instanceof PipotchiRadarPositionPayload r && r.x() == pipotchi.getX() && r.dimension().equals(level.dimension().toString())));
    }

    @Test
    void aPlayerWhoDiesWithAPipotchiKeepsTheModsDataAfterTheClone() {
        pipotchi(ItemStack.EMPTY);
        ProtagonistLevel.addXpPercent(player, 150);
        // A key the mod never writes, used to show that the clone carries over only the mod's own
        // keys.
        player.getPersistentData().putString("othermod_key", "not ours");
        // 100 damage kills the player, which runs the death handling checked on the next line.
        player.hurtServer(level, level.damageSources().generic(), 100.0F);
        assertTrue(player.getPersistentData().contains(MonkeyRadarNbt.PIPOTCHI_RADAR_X)); // saved on death

        // A fresh ServerPlayer plays the respawned player. Clone takes the new player first and
        // the old one second.
        ServerPlayer respawned = new ServerPlayer(level);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player));
        CompoundTag kept = respawned.getPersistentData();
        // Each radar key must hold the same value on both players; the key name is the failure
        // message.
        for (String key : List.of(MonkeyRadarNbt.PIPOTCHI_RADAR_X, MonkeyRadarNbt.PIPOTCHI_RADAR_Y, MonkeyRadarNbt.PIPOTCHI_RADAR_Z, MonkeyRadarNbt.PIPOTCHI_RADAR_DIM))
            assertEquals(player.getPersistentData().get(key), kept.get(key), key);
        // Level 2 survives the clone, from the 150 percent of XP added before death.
        assertEquals(2, ProtagonistLevel.getLevel(respawned));
        assertFalse(kept.contains("othermod_key"));
    }

    @Test
    void changingDimensionBringsThePipotchiAlong() {
        PipotchiEntity pipotchi = pipotchi(ItemStack.EMPTY);
        ServerLevel nether = level.getServer().getLevel(Level.NETHER);
        // The finally block runs even when an assertion fails, so the Pipotchi and the player do
        // not stay behind in the nether.
        try {
            // Zero velocity, zero rotation and DO_NOTHING after arrival, so only the position
            // changes.
            player.teleport(new TeleportTransition(nether, new Vec3(10.5, 70, 3.5), Vec3.ZERO, 0, 0, TeleportTransition.DO_NOTHING));
            // Posted by hand after the teleport, because the test is about how the listener on
            // this event moves the Pipotchi.
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, Level.NETHER));
            assertSame(nether, pipotchi.level());
            // Same x and z as the player's target, and 1.6 above its y of 70, giving 71.6.
            assertEquals(new Vec3(10.5, 71.6, 3.5), pipotchi.position());
        } finally {
            pipotchi.discard();
            nether.removeEntity(player);
        }
    }
}
