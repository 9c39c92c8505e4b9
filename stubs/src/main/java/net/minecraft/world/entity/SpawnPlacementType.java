// Stand-in for Minecraft 1.21.11's SpawnPlacementType: the placement kinds the host keeps per entity type.
package net.minecraft.world.entity;

public interface SpawnPlacementType {
}
