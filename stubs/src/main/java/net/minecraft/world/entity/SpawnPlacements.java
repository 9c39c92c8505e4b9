// Stand-in for Minecraft 1.21.11's SpawnPlacements: the spawn rules per entity type (RegisterSpawnPlacementsEvent fills them).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

public final class SpawnPlacements {
    /**
     * Public here and filled directly; in Minecraft this map is private and filled through
     * registration.
     */
    public static final Map<EntityType<?>, Data> DATA_BY_TYPE = new HashMap<>();

    private SpawnPlacements() {}

    /** The type's rule, then NeoForge's SpawnPlacementCheck event, whose result (unless DEFAULT) decides. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        Data data = DATA_BY_TYPE.get(type);
        boolean rule = data == null || ((SpawnPredicate<T>) data.predicate()).test(type, level, reason, pos, random);
        MobSpawnEvent.SpawnPlacementCheck.Result result = NeoForge.EVENT_BUS.post(new MobSpawnEvent.SpawnPlacementCheck(type, level, reason, pos)).getResult();
        return result == MobSpawnEvent.SpawnPlacementCheck.Result.DEFAULT ? rule : result == MobSpawnEvent.SpawnPlacementCheck.Result.SUCCEED;
    }

    public record Data(SpawnPlacementType placement, Heightmap.Types heightmap, SpawnPredicate<?> predicate) {}

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random);
    }
}
