/*
 * Tests that hatch Pipotchis from eggs and claim them with a right-click posted as an
 * EntityInteractSpecific event. The helpers chain together: claimed calls hatch, then rightClick.
 * One test opens the menu by a payload and works its shorts slot, the Flutter Hold payload and
 * switch, and Stay. Another builds a level whose getBiome returns forest only east of x 300 within
 * 100 blocks of z 0, then checks the guide direction and distance. Payloads recorded by
 * NetworkRegistry are cleared after each test.
 */
package com.callevan.apeescape.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.biomenav.PipotchiBiomeType;
import com.callevan.apeescape.item.PipotchiSpawnEggItem;
import com.callevan.apeescape.menu.PipotchiMenu;
import com.callevan.apeescape.network.PipotchiHoldPayload;
import com.callevan.apeescape.network.PipotchiOpenMenuPayload;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.util.MonkeyRadarNbt;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The egg, the claim, the menu by payload, mini shorts, Stay, Flutter Hold and the biome navigator. */
class PipotchiTest {

    @AfterEach
    void forgetSentPayloads() {
        // Empties the record of sent payloads so the next test starts with none.
        NetworkRegistry.sent().clear();
    }

    /** Uses a Pipotchi egg on the floor beside the player, as the host does, and returns what hatched. */
    static PipotchiEntity hatch(ServerLevel level, ServerPlayer player) {
        ItemStack egg = new ItemStack(ModItems.PIPOTCHI_SPAWN_EGG.get());
        // The egg is used on the top face of the block at y 63, so the Pipotchi is looked for
        // around y 64.
        BlockPos floor = new BlockPos(3, 63, 0);
        egg.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, egg,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false)));
        // Using the egg must use up its single-item stack.
        assertTrue(egg.isEmpty());
        // Only unowned Pipotchis are matched, so a Pipotchi already claimed at the same spot is
        // skipped when hatching a second time.
        List<PipotchiEntity> found = level.getEntitiesOfClass(PipotchiEntity.class, new AABB(floor.above()).inflate(1), p -> p.getOwnerUUID() == null);
        assertEquals(1, found.size());
        return found.getFirst();
    }

    /** Right-clicks the entity: the host posts EntityInteractSpecific first. */
    static boolean rightClick(ServerPlayer player, PipotchiEntity pipotchi) {
        // Returns whether the event was cancelled, which the tests treat as the click having been
        // handled.
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, pipotchi)).isCanceled();
    }

    static PipotchiEntity claimed(ServerLevel level, ServerPlayer player) {
        PipotchiEntity pipotchi = hatch(level, player);
        rightClick(player, pipotchi);
        return pipotchi;
    }

    @Test
    void eggHatchesOneAndRightClickClaimsIt() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level);
        PipotchiEntity first = hatch(level, player);
        // Hatching alone does not count as the player having a Pipotchi.
        assertFalse(PipotchiSpawnEggItem.playerHasPipotchi(player));

        assertTrue(rightClick(player, first));
        assertEquals(player.getUUID(), first.getOwnerUUID());
        assertTrue(PipotchiSpawnEggItem.playerHasPipotchi(player));

        // mistake: a second claim is refused
        PipotchiEntity second = hatch(level, player);
        // The second click is still handled, but no owner is set and the player receives the
        // refusal message.
        assertTrue(rightClick(player, second));
        assertNull(second.getOwnerUUID());
        assertEquals("You already have a Pipotchi!", player.getMessages().getLast().getString());
    }

    @Test
    void menuByPayloadMiniShortsStayAndFlutterHold() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level);
        PipotchiEntity pipotchi = claimed(level, player);

        // The menu is read right after sending, so the payload is expected to reach the server
        // handler before the call returns.
        ClientPacketDistributor.sendToServer(new PipotchiOpenMenuPayload(pipotchi.getId()));
        PipotchiMenu menu = (PipotchiMenu) player.containerMenu;
        assertSame(pipotchi, menu.getPipotchi());

        // mini shorts into the shorts slot set the variant
        menu.setCarried(new ItemStack(ModItems.MINI_BLUE_SHORTS.get()));
        // Slot 0 is the shorts slot, and a PICKUP click with button 0 puts the carried stack into
        // it.
        menu.clicked(0, 0, ClickType.PICKUP, player);
        assertEquals(PipotchiEntity.Variant.BLUE, pipotchi.getVariant());

        // Flutter Hold: holding jump in the air lifts the owner; the menu switch turns it off
        ClientPacketDistributor.sendToServer(new PipotchiHoldPayload(pipotchi.getId(), true));
        // The hold is applied on the Pipotchi's tick, not when the payload arrives.
        pipotchi.tick();
        assertTrue(pipotchi.isHoldingPlayer());
        assertTrue(player.hasEffect(MobEffects.LEVITATION));
        menu.clickMenuButton(player, PipotchiMenu.BTN_FLUTTER_HOLD);
        pipotchi.tick();
        assertFalse(pipotchi.isHoldingPlayer());
        assertFalse(player.hasEffect(MobEffects.LEVITATION));

        // Stay: the menu closes, the radar keeps its spot, and it no longer follows the owner
        menu.clickMenuButton(player, PipotchiMenu.BTN_STAY);
        assertNull(player.containerMenu);
        assertEquals(PipotchiEntity.MODE_STAY, pipotchi.getMode());
        // The radar X is read from the player's persistent data, with 0 when the key is absent.
        assertEquals(pipotchi.getX(), player.getPersistentData().getDoubleOr(MonkeyRadarNbt.PIPOTCHI_RADAR_X, 0), 1e-9);
        Vec3 stayedAt = pipotchi.position();
        // The owner moves 40 blocks east, but the Pipotchi must not move on its next tick.
        player.setPos(40.5, 64, 0.5);
        pipotchi.tick();
        assertEquals(stayedAt, pipotchi.position());
    }

    @Test
    void biomeNavigatorPointsToTheNearestForest() {
        Holder<Biome> plains = biome("plains"), forest = biome("forest");
        // The forest lies where x is above 300 and the absolute value of z is below 100, and every
        // other position is plains.
        ServerLevel level = new ServerLevel(TestWorld.host().server(), Level.OVERWORLD) {
            @Override public Holder<Biome> getBiome(BlockPos pos) { return pos.getX() > 300 && Math.abs(pos.getZ()) < 100 ? forest : plains; }
        };
        ServerPlayer player = TestWorld.player(level);
        PipotchiEntity pipotchi = TestWorld.spawn(ModEntities.PIPOTCHI.get(), level, 0.5, 66, 0.5);
        pipotchi.setOwner(player.getUUID());
        // The menu is opened directly here rather than by payload.
        pipotchi.openMenu(player);

        // Each biome button's id is the base plus the biome type's ordinal.
        player.containerMenu.clickMenuButton(player, PipotchiMenu.BTN_BIOME_BASE + PipotchiBiomeType.FOREST.ordinal());
        assertTrue(pipotchi.isGuidingBiome());
        assertEquals(PipotchiEntity.MODE_ORBIT, pipotchi.getMode());
        level.setGameTime(10);
        pipotchi.tick();
        assertFalse(pipotchi.isGuideSearching());
        // In Minecraft yaw, -90 degrees points east, toward the forest at positive x.
        assertEquals(-90.0F, pipotchi.getGuideYaw(), 1e-3); // east
        assertEquals(512, pipotchi.getGuideDistanceBlocks());
        assertEquals("minecraft:forest", pipotchi.getGuideTargetBiomeId());
    }

    static Holder<Biome> biome(String name) {
        // Looks up a vanilla biome by name from the server registries, and throws if it is absent.
        return TestWorld.host().server().registryAccess().lookupOrThrow(Registries.BIOME).get(Identifier.withDefaultNamespace(name)).orElseThrow();
    }
}
