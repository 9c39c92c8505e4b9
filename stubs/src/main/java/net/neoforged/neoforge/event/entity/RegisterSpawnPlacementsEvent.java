// Stand-in for NeoForge's RegisterSpawnPlacementsEvent: only the members this mod calls; rules go to SpawnPlacements.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends net.neoforged.bus.api.Event implements IModBusEvent {
    public <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        SpawnPlacements.Data old = SpawnPlacements.DATA_BY_TYPE.get(type);
        SpawnPlacements.SpawnPredicate<T> combined = predicate;
        if (old != null && operation != Operation.REPLACE) {
            @SuppressWarnings("unchecked") SpawnPlacements.SpawnPredicate<T> prev = (SpawnPlacements.SpawnPredicate<T>) old.predicate();
            combined = operation == Operation.AND
                    ? (t, l, r, p, rnd) -> prev.test(t, l, r, p, rnd) && predicate.test(t, l, r, p, rnd)
                    : (t, l, r, p, rnd) -> prev.test(t, l, r, p, rnd) || predicate.test(t, l, r, p, rnd);
        }
        // Writes into the vanilla placement table at once, during the call, where NeoForge
        // collects the rules and applies them after the event is posted.
        SpawnPlacements.DATA_BY_TYPE.put(type, new SpawnPlacements.Data(placementType, heightmap, combined));
    }

    public enum Operation {
        REPLACE, OR, AND
    }
}
