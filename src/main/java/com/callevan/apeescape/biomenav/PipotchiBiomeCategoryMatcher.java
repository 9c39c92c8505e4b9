/*
 * Decides whether a biome belongs to one of the coarse PipotchiBiomeType categories. A static
 * table, filled once in the static initializer, maps each category to a set of biome id paths.
 * matches() first checks an optional table of biome tags, then compares the biome's registry key
 * against the path set. Some paths appear in more than one set, so one biome can belong to several
 * categories.
 */
package com.callevan.apeescape.biomenav;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/** Matches biomes to coarse Pipotchi map categories (path membership or biome tag). */
public final class PipotchiBiomeCategoryMatcher {

    /**
     * The sets hold bare paths without a namespace. snowy_beach, stony_shore, frozen_ocean,
     * deep_frozen_ocean and pale_garden each sit under two categories, so such a biome matches
     * both.
     */
    private static final EnumMap<PipotchiBiomeType, Set<String>> PATHS = new EnumMap<>(PipotchiBiomeType.class);
    /**
     * A category with no tag array here is judged by its path set alone.
     */
    private static final EnumMap<PipotchiBiomeType, TagKey<Biome>[]> TAGS = new EnumMap<>(PipotchiBiomeType.class);

    static {
        // FOREST
        PATHS.put(PipotchiBiomeType.FOREST, setOf("forest","birch_forest","dark_forest","flower_forest","old_growth_birch_forest","old_growth_pine_taiga","old_growth_spruce_taiga","taiga","pale_garden"));
        // PLAINS
        PATHS.put(PipotchiBiomeType.PLAINS, setOf("plains","meadow","savanna","savanna_plateau","sunflower_plains","windswept_savanna"));
        // JUNGLE
        PATHS.put(PipotchiBiomeType.JUNGLE, setOf("jungle","sparse_jungle","bamboo_jungle"));
        // DESERT
        PATHS.put(PipotchiBiomeType.DESERT, setOf("desert","badlands","wooded_badlands","eroded_badlands"));
        // BEACH
        PATHS.put(PipotchiBiomeType.BEACH, setOf("beach","stony_shore","snowy_beach"));
        // SNOW
        PATHS.put(PipotchiBiomeType.SNOW, setOf("snowy_plains","snowy_taiga","ice_spikes","snowy_slopes","frozen_river","frozen_ocean","deep_frozen_ocean","frozen_peaks","snowy_beach","grove"));
        // MOUNTAINS
        PATHS.put(PipotchiBiomeType.MOUNTAINS, setOf("jagged_peaks","stony_peaks","windswept_hills","windswept_forest","windswept_gravelly_hills","stony_shore"));
        // OCEAN
        PATHS.put(PipotchiBiomeType.OCEAN, setOf("ocean","deep_ocean","warm_ocean","lukewarm_ocean","deep_lukewarm_ocean","cold_ocean","deep_cold_ocean","frozen_ocean","deep_frozen_ocean","river"));
        // SWAMP
        PATHS.put(PipotchiBiomeType.SWAMP, setOf("swamp","mangrove_swamp"));
        // RARE
        PATHS.put(PipotchiBiomeType.RARE, setOf("mushroom_fields","pale_garden","cherry_grove"));

    }

    private PipotchiBiomeCategoryMatcher() {}

    public static boolean matches(PipotchiBiomeType type, Holder<Biome> biomeHolder) {
        // Any tag the holder carries returns true before the path comparison runs.
        TagKey<Biome>[] tagKeys = TAGS.get(type);
        if (tagKeys != null) {
            for (TagKey<Biome> tag : tagKeys) {
                if (biomeHolder.is(tag)) {
                    return true;
                }
            }
        }
        Set<String> wanted = PATHS.get(type);
        if (wanted == null || wanted.isEmpty()) {
            return false;
        }
        // A holder without a registry key has no id to compare, so it cannot match by path.
        ResourceKey<Biome> key = biomeHolder.unwrapKey().orElse(null);
        if (key == null) {
            return false;
        }
        String path = key.identifier().getPath();
        String fullId = key.identifier().toString();
        // Both forms are accepted. For "minecraft:snowy_taiga", the path "snowy_taiga" is in the
        // SNOW set, and a biome from another namespace with the same path matches as well.
        return wanted.contains(path) || wanted.contains(fullId);
    }

    /**
     * Builds a mutable HashSet, in which duplicate paths collapse into one entry.
     */
    private static Set<String> setOf(String... paths) {
        HashSet<String> s = new HashSet<>();
        for (String p : paths) {
            s.add(p);
        }
        return s;
    }
}
