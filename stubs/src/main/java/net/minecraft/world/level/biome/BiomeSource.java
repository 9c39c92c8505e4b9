// Stand-in for Minecraft 1.21.11's BiomeSource: biomes by quart position, searched as vanilla does.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;

public abstract class BiomeSource {
    /** The biome at quart (4-block) coordinates. */
    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);

    /** Vanilla's square-ring search: the closest match (findClosest) or a random one on the outer ring. */
    public Pair<BlockPos, Holder<Biome>> findBiomeHorizontal(int x, int y, int z, int radius, int step, Predicate<Holder<Biome>> allowed,
                                                             RandomSource random, boolean findClosest, Climate.Sampler sampler) {
        int cx = x >> 2, cz = z >> 2, qr = radius >> 2, qy = y >> 2, found = 0;
        Pair<BlockPos, Holder<Biome>> result = null;
        for (int r = findClosest ? 0 : qr; r <= qr; r += step) {
            for (int dz = -r; dz <= r; dz += step) {
                boolean zEdge = Math.abs(dz) == r;
                for (int dx = -r; dx <= r; dx += step) {
                    if (findClosest && Math.abs(dx) != r && !zEdge) continue;
                    Holder<Biome> biome = getNoiseBiome(cx + dx, qy, cz + dz, sampler);
                    if (!allowed.test(biome)) continue;
                    if (result == null || random.nextInt(found + 1) == 0) {
                        result = Pair.of(new BlockPos((cx + dx) << 2, y, (cz + dz) << 2), biome);
                        if (findClosest) return result;
                    }
                    found++;
                }
            }
        }
        return result;
    }
}
