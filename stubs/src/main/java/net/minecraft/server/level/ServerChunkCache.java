// Stand-in for Minecraft 1.21.11's ServerChunkCache: no chunks; its generator's biomes are the level's biome.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ChunkGenerator generator;
    private final RandomState randomState = new RandomState();

    public ServerChunkCache(ServerLevel level) {
        // Unlike Minecraft, the biome source ignores the climate sampler and asks the level,
        // turning quart coordinates into block ones (x 3 gives block 12).
        generator = new ChunkGenerator(new BiomeSource() {
            @Override public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) { return level.getBiome(new BlockPos(x << 2, y << 2, z << 2)); }
        });
    }

    public ChunkGenerator getGenerator() { return generator; }
    public RandomState randomState() { return randomState; }
}
