// Stand-in for Minecraft 1.21.11's MobSpawnSettings: weighted spawners per mob category.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new Builder().build();
    private final Map<MobCategory, WeightedList<SpawnerData>> spawners;

    private MobSpawnSettings(Map<MobCategory, WeightedList<SpawnerData>> spawners) { this.spawners = spawners; }

    public WeightedList<SpawnerData> getMobs(MobCategory category) { return spawners.getOrDefault(category, WeightedList.of(List.of())); }

    public record SpawnerData(EntityType<?> type, int minCount, int maxCount) {}

    public static class Builder {
        private final Map<MobCategory, List<Weighted<SpawnerData>>> spawners = new EnumMap<>(MobCategory.class);

        public Builder addSpawn(MobCategory category, int weight, SpawnerData data) {
            spawners.computeIfAbsent(category, c -> new ArrayList<>()).add(new Weighted<>(data, weight));
            return this;
        }
        public MobSpawnSettings build() {
            Map<MobCategory, WeightedList<SpawnerData>> m = new EnumMap<>(MobCategory.class);
            spawners.forEach((c, l) -> m.put(c, WeightedList.of(l)));
            return new MobSpawnSettings(m);
        }
    }
}
