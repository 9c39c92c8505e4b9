/*
 * Checks Pipotron combat and spawning by driving entities directly in a test world. hurtServer
 * calls probe the guard, and AttackEntityEvents posted on the NeoForge bus carry Stun Club and
 * Time Net hits to whatever handles them. Tick loops move time on between hits so the hit cooldown
 * and the stun timer advance. The stun tests depend on order: the guard must be dropped with
 * setGuarded(false) before hits count, and the tests expect recordStunHit to report true only on
 * the hit that completes five.
 */
package com.callevan.apeescape.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.mission.ProtagonistLevel;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

import org.junit.jupiter.api.Test;

/** Guarded Pipotrons, stun after five unguarded hits, capture drops, and where they may spawn. */
class PipotronTest {
    /**
     * A plain item that counts as a sword only through tag membership, so the guard test shows
     * that the tag, not the item's class, lets a hit through.
     */
    private static final Item SWORD = new Item(new Item.Properties());
    static {
        // Added in the static initialiser, so the tag already holds SWORD before any test runs.
        ItemTags.SWORDS.add(SWORD);
    }

    /**
     * JUnit creates one instance per test method by default, so these initialisers run again for
     * every test.
     */
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);

    /** The player hits the target holding the item, as the host posts it. */
    private void attack(Item held, Entity target) {
        // The stack goes into the main hand first, so the event is posted with the player already
        // holding it.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(held));
        // Posts the event the way a real swing would, instead of calling hurt directly, so the
        // listeners on the bus decide the outcome.
        NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target));
    }

    @Test
    void whileGuardedOnlyASwordHurts() {
        PipotronRedEntity tron = TestWorld.spawn(ModEntities.PIPOTRON_RED.get(), level, 3.5, 64, 0.5);
        // A freshly spawned red Pipotron starts out guarded.
        assertTrue(tron.isGuarded());
        // Both a bare player attack and a mob attack are refused: hurtServer returns false and
        // health stays at the maximum.
        assertFalse(tron.hurtServer(level, level.damageSources().playerAttack(player), 5.0F));
        assertFalse(tron.hurtServer(level, level.damageSources().mobAttack(tron), 5.0F));
        assertEquals(tron.getMaxHealth(), tron.getHealth());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SWORD));
        // Same player damage source, now with the sword-tagged item in hand, and all 5 points
        // land, leaving max health minus 5.
        assertTrue(tron.hurtServer(level, level.damageSources().playerAttack(player), 5.0F));
        assertEquals(tron.getMaxHealth() - 5.0F, tron.getHealth());
    }

    @Test
    void fiveUnguardedStunClubHitsStunItAndTheNetCatchesItsDrop() {
        player.getAbilities().instabuild = true; // a creative player: the Pipotron neither fights nor follows them
        PipotronYellowEntity tron = TestWorld.spawn(ModEntities.PIPOTRON_YELLOW.get(), level, 20.5, 64, 0.5);
        attack(ModItems.STUN_CLUB.get(), tron); // mistake: the guard blocks the stun hit
        tron.setGuarded(false);
        // Four counted hits, each followed by 26 ticks so the next pair falls outside the
        // cooldown. The second attack of each pair lands on the same tick and is not counted, so
        // the count stands at four after the loop.
        for (int hit = 1; hit <= 4; hit++) {
            attack(ModItems.STUN_CLUB.get(), tron);
            attack(ModItems.STUN_CLUB.get(), tron); // within the hit cooldown: not counted
            for (int t = 0; t < 26; t++) tron.tick();
        }
        // Four counted hits are not enough to stun.
        assertFalse(tron.isStunned());
        attack(ModItems.STUN_CLUB.get(), tron);
        // The fifth counted hit stuns, and the stun timer starts at 300 ticks.
        assertTrue(tron.isStunned());
        assertEquals(300, tron.getStunnedTimer());

        // The Time Net on the stunned Pipotron removes it.
        attack(ModItems.TIME_NET.get(), tron);
        assertTrue(tron.isRemoved());
        // Searches within 2 blocks of where it stood; getFirst throws if nothing dropped, which
        // fails the test.
        ItemStack drop = level.getEntitiesOfClass(ItemEntity.class, new AABB(tron.blockPosition()).inflate(2)).getFirst().getItem();
        // Either item is accepted, because the test does not fix which of the two drops.
        assertTrue(drop.is(ModItems.PIPOTRON_YELLOW_HEAD.get()) || drop.is(ModItems.PIPOTRON_HELMET.get()));
    }

    @Test
    void stunEndsWithTheGuardBackUpAndTheCountCleared() {
        PipotronBlueEntity tron = TestWorld.spawn(ModEntities.PIPOTRON_BLUE.get(), level, 20.5, 64, 0.5);
        tron.setGuarded(false);
        // Seven hits with 19 ticks between them, a gap short enough to still let every hit count
        // here.
        for (int hit = 1; hit <= 7; hit++) {
            if (hit == 3) { // two hits in, a stun comes and goes: five more are needed
                tron.setStunned(true);
                tron.setStunned(false);
                // Ending the stun raises the guard again, so it is dropped once more before
                // counting resumes.
                assertTrue(tron.isGuarded());
                tron.setGuarded(false);
            }
            // Expect true only on hit 7: the stun wipes hits 1 and 2, and hits 3 through 7 make
            // the five.
            assertEquals(hit == 7, tron.recordStunHit());
            for (int t = 0; t < 19; t++) tron.tick();
        }
    }

    @Test
    void spawnsOnlyNearAProtagonistOfLevelFifteen() {
        BlockPos pos = new BlockPos(4, 64, 4);
        // With no level-15 protagonist nearby yet, the natural spawn check refuses.
        assertFalse(SpawnPlacements.checkSpawnRules(ModEntities.PIPOTRON_BLUE.get(), level, EntitySpawnReason.NATURAL, pos, level.random));
        ProtagonistLevel.addXpPercent(player, 1400);
        assertEquals(15, ProtagonistLevel.getLevel(player));
        assertTrue(SpawnPlacements.checkSpawnRules(ModEntities.PIPOTRON_BLUE.get(), level, EntitySpawnReason.NATURAL, pos, level.random));
        // a jack o'lantern within 64 blocks keeps natural Pipotrons away
        level.setBlock(new BlockPos(50, 70, 4), Blocks.JACK_O_LANTERN.defaultBlockState(), 3);
        // The same spawn that passed a moment ago is now refused.
        assertFalse(SpawnPlacements.checkSpawnRules(ModEntities.PIPOTRON_BLUE.get(), level, EntitySpawnReason.NATURAL, pos, level.random));
    }
}
