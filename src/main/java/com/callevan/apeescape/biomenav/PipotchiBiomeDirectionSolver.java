/*
 * Computes a yaw and a distance from a player toward a biome of a chosen category, in two ways.
 * solveNoise asks the dimension's BiomeSource, with the climate sampler, for matching biomes at
 * growing radii without reading chunks. It filters hits through PipotchiBiomeCategoryMatcher and
 * optional exclusions. solve samples rings of points, reading only already loaded chunks. Each
 * returns a Result that either carries a target or marks the search as still going with a larger
 * radius, and callers are expected to pass nextRadius back in.
 */
package com.callevan.apeescape.biomenav;

import com.mojang.datafixers.util.Pair;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;

public final class PipotchiBiomeDirectionSolver {

    private PipotchiBiomeDirectionSolver() {}

    /**
     * When searching is true no target was found: distanceBlocks is -1, targetPos is null and yaw
     * is the player's current yaw. Otherwise yaw points at targetPos and distanceBlocks is the
     * floored horizontal distance.
     */
    public static record Result(
            float yaw,
            boolean searching,
            int nextRadius,
            int distanceBlocks,
            @Nullable BlockPos targetPos
    ) {}

    /** Radii (blocks) to query dimension biome geometry for nearest matching category samples. */
    private static final int[] PROBE_RADII = new int[]{ 64,128,256,512,1024,2048,3072,4096,5120,6144,8192 };
    /**
     * Twelve sample points per ring in solve, 30 degrees apart.
     */
    private static final int PROBES_PER_RING = 12;
    private static final int NOISE_SEARCH_RETRIES = 3;

    /**
     * Uses the dimension {@link BiomeSource} noise fields to find the nearest matching biome in the
     * category, optionally skipping a given biome id and a previous target position.
     * Works without loading chunks.
     */
    public static Result solveNoise(ServerLevel level, Player player, PipotchiBiomeType type,
                                    int currentRadius, @Nullable BlockPos excludePos, String excludeBiomeId) {
        ServerChunkCache chunkSource = level.getChunkSource();
        ChunkGenerator generator = chunkSource.getGenerator();
        BiomeSource biomeSource = generator.getBiomeSource();
        Climate.Sampler sampler = chunkSource.randomState().sampler();
        int px = Mth.floor(player.getX());
        int py = Mth.floor(player.getY());
        int pz = Mth.floor(player.getZ());
        // A null or empty excluded id turns the id filter off.
        boolean skipByBiomeId = excludeBiomeId != null && !excludeBiomeId.isEmpty();
        // Matches the category, minus the excluded biome id
        Predicate<Holder<Biome>> predicate = entry -> {
            if (!PipotchiBiomeCategoryMatcher.matches(type, entry)) {
                return false;
            }
            if (skipByBiomeId) {
                String foundId = entry.unwrapKey().map(k -> k.identifier().toString()).orElse("");
                if (excludeBiomeId.equals(foundId)) {
                    return false;
                }
            }
            return true;
        };
        // Each attempt queries the biome source again with the level's random source, so a repeat
        // can return different samples.
        for (int attempt = 0; attempt < NOISE_SEARCH_RETRIES; attempt++) {
            // Horizontal-only noise scan over all radii, keeping the closest hit.
            BlockPos closestPos = null;
            double closestDistSq = Double.MAX_VALUE;
            int maxRadius = 0;
            for (int radius : PROBE_RADII) {
                if (radius > 10_000) break;
                // The false flag means the hit need not be the nearest match, and the random
                // source takes part in the choice. That is why hits from all radii are compared
                // below; 64 is the sampling step.
                Pair<BlockPos, Holder<Biome>> found = biomeSource.findBiomeHorizontal(px, py, pz, radius, 64, predicate, level.getRandom(), false, sampler);
                if (found != null) {
                    BlockPos biomePos = found.getFirst();
                    //keep at least 32 blocks away from the guides previous target
                    if (excludePos != null) {
                        long dxEx = biomePos.getX() - excludePos.getX();
                        long dzEx = biomePos.getZ() - excludePos.getZ();
                        // continue drops only this radius's hit, and a larger radius may still
                        // give one. Example: with the previous target at (100,100) and a hit at
                        // (120,110), 20²+10² = 500 < 1024, so the hit is skipped.
                        if (dxEx * dxEx + dzEx * dzEx < 32L * 32L) continue;
                    }
                    // Compare distances without sqrt — fewer ops when evaluating candidates.
                    double bx = biomePos.getX() + 0.5, bz = biomePos.getZ() + 0.5;
                    double distSq = (bx - player.getX()) * (bx - player.getX()) + (bz - player.getZ()) * (bz - player.getZ());
                    if (distSq < closestDistSq) {
                        closestDistSq = distSq;
                        closestPos = biomePos;
                        // The radius that produced the closest hit becomes nextRadius.
                        maxRadius = radius;
                    }
                }
            }
            if (closestPos != null) {
                double bx = closestPos.getX() + 0.5, bz = closestPos.getZ() + 0.5;
                // The float square root is floored: a squared distance of 10000.25 gives 100.
                int dist = Mth.floor((float) Math.sqrt(closestDistSq));
                float yaw = yawToward(player.getX(), player.getZ(), bx, bz);
                return new Result(yaw, false, maxRadius, Math.max(0, dist), closestPos);
            }
            // Reached only when the scan above kept no hit; this pass returns the first acceptable
            // hit in radius order instead of comparing hits.
            for (int radius : PROBE_RADII) {
                if (radius > 10_000) {
                    break;
                }
                Pair<BlockPos, Holder<Biome>> found = biomeSource.findBiomeHorizontal(px,py,pz, radius, 64, predicate, level.getRandom(), false, sampler);
                if (found != null) {
                    BlockPos biomePos = found.getFirst();
                    //keep at least 32 blocks away from the guides previous target
                    if (excludePos != null) {
                        long dxEx = biomePos.getX() - excludePos.getX();
                        long dzEx = biomePos.getZ() - excludePos.getZ();
                        if (dxEx * dxEx + dzEx * dzEx < 32L * 32L) continue;
                    }
                    double bx = biomePos.getX() + 0.5, bz = biomePos.getZ() + 0.5;
                    double distSq = (bx - player.getX()) * (bx - player.getX()) + (bz - player.getZ()) * (bz - player.getZ());
                    int dist = Mth.floor((float) Math.sqrt(distSq));
                    float yaw = yawToward(player.getX(), player.getZ(), bx, bz);
                    return new Result(yaw, false, radius, Math.max(0, dist), biomePos);
                }
            }
        }
        // When every attempt fails, the current yaw is kept and the radius grows by 512, capped at
        // 10000: 9800 becomes 10000.
        return new Result(player.getYRot(), true, Math.min(10_000, currentRadius + 512), -1, null);
    }

    /** Vanilla Minecraft yaw for a horizontal direction from (fromX,fromZ) toward (toX,toZ). */
    private static float yawToward(double fromX, double fromZ, double toX, double toZ) {
        // atan2(dz, dx) minus 90 degrees turns the math angle into Minecraft yaw, where 0 faces
        // +Z. A target due south (dx 0, dz 1) gives 90 - 90 = 0, and one due east (dx 1, dz 0)
        // gives -90.
        double dx = toX - fromX;
        double dz = toZ - fromZ;
        return (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
    }

    public static Result solve(Level level, Player player, PipotchiBiomeType type, int currentRadius) {
        double px = player.getX();
        double pz = player.getZ();
        float bestYaw = player.getYRot();
        boolean foundAnyLoaded = false;
        Holder<Biome> playerBiome = level.getBiome(player.blockPosition());
        for (int radius : PROBE_RADII) {
            for (int i = 0; i < PROBES_PER_RING; i++) {
                // Example: i = 3 gives angle π/2, so that point lies radius blocks along +Z from
                // the player.
                double angle = Math.PI * 2.0 * (i / (double) PROBES_PER_RING);
                int dx = (int) Math.round(Math.cos(angle) * radius);
                int dz = (int) Math.round(Math.sin(angle) * radius);
                int x = Mth.floor(px) + dx;
                int z = Mth.floor(pz) + dz;
                // x >> 4 and z >> 4 are chunk coordinates; points in unloaded chunks are skipped,
                // so only loaded chunks are read.
                if (!level.hasChunk(x >> 4, z >> 4)) {
                    continue;
                }
                foundAnyLoaded = true;
                // The biome is read at the surface height from the heightmap, which ignores
                // leaves.
                BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
                Holder<Biome> foundBiome = level.getBiome(surface);
                if (PipotchiBiomeCategoryMatcher.matches(type, foundBiome)) {
                    // Skip samples in the same biome the player is standing in
                    Optional<ResourceKey<Biome>> pKey = playerBiome.unwrapKey();
                    Optional<ResourceKey<Biome>> fKey = foundBiome.unwrapKey();
                    // A match counts unless both keys exist and are equal; if either key is
                    // missing, the sample is accepted.
                    if (!pKey.isPresent() || !fKey.isPresent() || !pKey.get().equals(fKey.get())) {
                        double targetX = x + 0.5D;
                        double targetZ = z + 0.5D;
                        double dx2 = targetX - px;
                        double dz2 = targetZ - pz;
                        float deltaYaw = (float)(Math.atan2(dz2, dx2) * (180D / Math.PI)) - 90.0F;
                        int dist = Mth.floor((float) Math.hypot(dx2, dz2));
                        BlockPos target = new BlockPos(x, 0, z);
                        // Radii run innermost first and points run in angle order, so the first
                        // match wins. It lies on the smallest ring that has a match, not
                        // necessarily at the nearest point, and its target keeps y 0.
                        return new Result(deltaYaw, false, radius, Math.max(0, dist), target);
                    }
                }
            }
        }
        if (!foundAnyLoaded) {
            return new Result(player.getYRot(), true, Math.min(3072, currentRadius + 256), -1, null);
        }
        // The radius grows by 256 up to 3072: 2900 becomes 3072.
        int next = Math.min(3072, currentRadius + 256);
        return new Result(bestYaw, true, next, -1, null);
    }
}
