/*
 * Checks two rules the biome navigator depends on: whether a biome holder counts as a given
 * PipotchiBiomeType, and how solveNoise picks a direction towards the nearest matching biome. The
 * matching test builds some holders by hand that reuse a registered biome's value under a
 * different key, so only the key's path can decide those results. The search test uses a
 * ServerLevel whose getBiome is replaced by a plain position function, so every strip sits at a
 * known distance. It then checks the target, yaw and distance, and how the excluded id and the
 * last target narrow the search.
 */
package com.callevan.apeescape.biomenav;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;

import org.junit.jupiter.api.Test;

/** The rules the biome navigator rests on: category matching and the noise direction search. */
class PipotchiBiomeRulesTest {
    /**
     * Looked up once per class from the test server's registry, so each holder is a reference that
     * carries its key as well as its biome value.
     */
    private static final Holder<Biome> PLAINS = registered("plains"), FOREST = registered("forest"), HILLS = registered("windswept_hills");

    /**
     * Throws if the vanilla id is missing from the biome registry, which fails the class's static
     * setup rather than one test.
     */
    private static Holder<Biome> registered(String name) {
        return TestWorld.host().server().registryAccess().lookupOrThrow(Registries.BIOME).get(Identifier.withDefaultNamespace(name)).orElseThrow();
    }

    @Test
    void categoriesMatchByPathInAnyNamespaceButNeedAKey() {
        assertTrue(PipotchiBiomeCategoryMatcher.matches(PipotchiBiomeType.FOREST, FOREST));
        assertFalse(PipotchiBiomeCategoryMatcher.matches(PipotchiBiomeType.PLAINS, FOREST));
        // windswept_hills has no "mountain" in its path, yet it still counts as MOUNTAINS.
        assertTrue(PipotchiBiomeCategoryMatcher.matches(PipotchiBiomeType.MOUNTAINS, HILLS));
        // a modded biome named like a vanilla one counts; one in two categories counts for both
        Holder<Biome> moddedForest = new Holder.Reference<>(ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("othermod", "forest")), FOREST.value());
        // The namespace is othermod but the path is forest, and the value is vanilla forest's, so
        // this match rests on the path alone.
        assertTrue(PipotchiBiomeCategoryMatcher.matches(PipotchiBiomeType.FOREST, moddedForest));
        // The key says stony_shore while the value is plains', so a passing check here shows the
        // value is never consulted.
        Holder<Biome> stonyShore = new Holder.Reference<>(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("stony_shore")), PLAINS.value());
        assertTrue(PipotchiBiomeCategoryMatcher.matches(PipotchiBiomeType.BEACH, stonyShore));
        // The same biome passes for BEACH and for MOUNTAINS, so one biome can match several
        // categories.
        assertTrue(PipotchiBiomeCategoryMatcher.matches(PipotchiBiomeType.MOUNTAINS, stonyShore));
        // A direct holder has no registry key and so no path; it fails even with a real biome
        // inside.
        assertFalse(PipotchiBiomeCategoryMatcher.matches(PipotchiBiomeType.FOREST, Holder.direct(new Biome(MobSpawnSettings.EMPTY))));
    }

    /** Along z = 0: a forest strip just west of the player and a birch forest strip further east. */
    private static ServerLevel twoForests() {
        Holder<Biome> birch = new Holder.Reference<>(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("birch_forest")), FOREST.value());
        // Any |z| of 100 or more is plains. Nearer the axis, x strictly between 700 and 800 is
        // birch_forest, x strictly between -300 and -200 is forest, and everything else is plains.
        Function<BlockPos, Holder<Biome>> at = p -> Math.abs(p.getZ()) >= 100 ? PLAINS : p.getX() > 700 && p.getX() < 800 ? birch : p.getX() < -200 && p.getX() > -300 ? FOREST : PLAINS;
        // Only getBiome is overridden, so this map takes effect only because the solver reads
        // biomes through getBiome(BlockPos).
        return new ServerLevel(TestWorld.host().server(), Level.OVERWORLD) {
            @Override public Holder<Biome> getBiome(BlockPos pos) { return at.apply(pos); }
        };
    }

    @Test
    void noiseSearchTakesTheNearestMatchUnlessExcluded() {
        ServerLevel level = twoForests();
        ServerPlayer player = TestWorld.player(level);

        // A null last target and an empty excluded id mean nothing is skipped on this first
        // search.
        PipotchiBiomeDirectionSolver.Result near = PipotchiBiomeDirectionSolver.solveNoise(level, player, PipotchiBiomeType.FOREST, 64, null, "");
        assertFalse(near.searching());
        // The hit is -256 rather than the strip's near edge at -201, so the search reports a
        // sampled point, not the exact border.
        assertEquals(new BlockPos(-256, 64, 0), near.targetPos());
        // Minecraft yaw 90 faces -x and -90 faces +x, which is why west and east read this way.
        assertEquals(90.0F, near.yaw(), 1e-3); // west
        // 256 is the horizontal gap from the player to x -256 along z 0.
        assertEquals(256, near.distanceBlocks());

        // cycling on past the forest biome: the birch forest
        PipotchiBiomeDirectionSolver.Result next = PipotchiBiomeDirectionSolver.solveNoise(level, player, PipotchiBiomeType.FOREST, 64, null, "minecraft:forest");
        assertEquals(new BlockPos(768, 64, 0), next.targetPos());
        assertEquals(-90.0F, next.yaw(), 1e-3); // east

        // a spot within 32 blocks of the last target is skipped too: nothing left, still searching with a wider probe
        PipotchiBiomeDirectionSolver.Result none = PipotchiBiomeDirectionSolver.solveNoise(level, player, PipotchiBiomeType.FOREST, 64, new BlockPos(-250, 0, 10), "minecraft:birch_forest");
        assertTrue(none.searching());
        // With no hit, the result has a null target and -1 as its distance, and nextRadius gives
        // the wider probe for the next call.
        assertNull(none.targetPos());
        assertEquals(-1, none.distanceBlocks());
        assertEquals(576, none.nextRadius());
    }
}
