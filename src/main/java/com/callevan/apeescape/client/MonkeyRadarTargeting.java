package com.callevan.apeescape.client;

import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.PipotchiEntity;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MonkeyRadarTargeting {
	private MonkeyRadarTargeting() {}

	public static final double RADAR_RADIUS = 36.0;
	public static final double GREEN_DISTANCE = 62.0;
	public static final double RED_DISTANCE = 12.0;
	public static final double PIPOTCHI_SEARCH_RADIUS = 512.0;

	private static int lockedMonkeyId = -1;
	private static int cycleDirection = 0; // -1, 0, +1

	// Pipotchi targeting state
	private static boolean targetPipotchi = false;
	private static Vec3 storedPipotchiPos = null; // Stored position used when Pipotchi is not found
	private static String storedPipotchiDim = null;

	/**
	 * Sets the last known position of a Pipotchi that is not loaded nearby.
	 */
	public static void setStoredPipotchiPosition(Vec3 pos, String dimension) {
		if (dimension == null || dimension.isEmpty()) {
			storedPipotchiPos = null;
			storedPipotchiDim = null;
			return;
		}
		storedPipotchiPos = pos;
		storedPipotchiDim = dimension;
	}

	public static void cycleRadarSelection() {
		cycleDirection = 1;
	}

	public static void cycleRadarSelectionBack() {
		cycleDirection = -1;
	}

	/**
	 * Sets whether radar should target Pipotchi (from holding Use+Attack together)
	 */
	public static void setTargetPipotchi(boolean target) {
		targetPipotchi = target;
	}

	/**
	 * Checks if the player's Pipotchi is currently following them (not staying)
	 */
	public static boolean isPipotchiFollowingPlayer(Player player) {
		Level level = player.level();
		AABB searchBox = new AABB(player.blockPosition()).inflate(PIPOTCHI_SEARCH_RADIUS);
		List<PipotchiEntity> pipotchis = level.getEntitiesOfClass(
			PipotchiEntity.class,
			searchBox,
			p -> p.isAlive() && player.getUUID().equals(p.getOwnerUUID())
		);
		return pipotchis.stream().anyMatch(p -> p.getMode() != 2); // Mode 2 = STAY/SIT
	}

	public record TargetResult(
		@Nullable MonkeyEntity monkey,
		@Nullable PipotchiEntity pipotchi,
		@Nullable Vec3 storedTargetPosition,
		double distance,
		float proximity // 1.0 for <= RED, 0.5 for (RED..GREEN], else 0.0
	) {
		@Nullable
		public Entity targetEntity() {
			return monkey != null ? monkey : pipotchi;
		}

		@Nullable
		public Vec3 targetPosition() {
			if (monkey != null) {
				return new Vec3(monkey.getX(), monkey.getY() + monkey.getBbHeight() * 0.5, monkey.getZ());
			} else if (pipotchi != null) {
				return new Vec3(pipotchi.getX(), pipotchi.getY() + pipotchi.getBbHeight() * 0.5, pipotchi.getZ());
			} else {
				return storedTargetPosition;
			}
		}
	}

	public static TargetResult getTarget(Player player) {
		// If targeting Pipotchi mode
		if (targetPipotchi) {
			TargetResult result = findPlayerPipotchiOrStoredPosition(player);
			if (result == null) {
				// No Pipotchi and no stored position - return empty result
				return new TargetResult(null, null, null, Double.MAX_VALUE, 0.0f);
			}
			return result;
		}

		// Otherwise, target monkeys
		Level level = player.level();
		AABB searchBox = new AABB(player.blockPosition()).inflate(RADAR_RADIUS);
		List<MonkeyEntity> monkeyList = level.getEntitiesOfClass(
			MonkeyEntity.class,
			searchBox,
			m -> m.isAlive()
		);

		if (monkeyList.isEmpty()) {
			lockedMonkeyId = -1;
			cycleDirection = 0;
			return new TargetResult(null, null, null, Double.MAX_VALUE, 0.0f);
		}

		monkeyList.sort(Comparator.comparingDouble(player::distanceToSqr));

		// Apply cycling if requested
		if (cycleDirection != 0) {
			int currentIndex = -1;
			for (int i = 0; i < monkeyList.size(); i++) {
				if (monkeyList.get(i).getId() == lockedMonkeyId) {
					currentIndex = i;
					break;
				}
			}
			if (currentIndex < 0) {
				currentIndex = 0;
			}
			int newIndex = Math.floorMod(currentIndex + cycleDirection, monkeyList.size());
			lockedMonkeyId = monkeyList.get(newIndex).getId();
			cycleDirection = 0; // consume
		}

		// Find locked monkey or default to closest
		MonkeyEntity monkey = null;
		for (MonkeyEntity m : monkeyList) {
			if (m.getId() == lockedMonkeyId) {
				monkey = m;
				break;
			}
		}
		if (monkey == null) {
			monkey = monkeyList.get(0);
			lockedMonkeyId = monkey.getId();
		}

		double distance = Math.sqrt(player.distanceToSqr(monkey));
		float proximity;
		if (distance <= RED_DISTANCE) {
			proximity = 1.0f;
		} else if (distance <= GREEN_DISTANCE) {
			proximity = 0.5f;
		} else {
			proximity = 0.0f;
		}

		return new TargetResult(monkey, null, null, distance, proximity);
	}

	/**
	 * Finds player's Pipotchi entity, or returns stored position if Pipotchi not found
	 */
	@Nullable
	private static TargetResult findPlayerPipotchiOrStoredPosition(Player player) {
		Level level = player.level();
		ResourceKey<Level> dim = level.dimension();

		AABB searchBox = new AABB(player.blockPosition()).inflate(PIPOTCHI_SEARCH_RADIUS);
		List<PipotchiEntity> pipotchis = level.getEntitiesOfClass(
			PipotchiEntity.class,
			searchBox,
			p -> p.isAlive() && player.getUUID().equals(p.getOwnerUUID())
		);

		// First, try to find a Pipotchi in Stay mode (sitting)
		PipotchiEntity stayPipotchi = pipotchis.stream()
			.filter(p -> p.getMode() == 2) // STAY mode
			.min(Comparator.comparingDouble(player::distanceToSqr))
			.orElse(null);

		if (stayPipotchi != null) {
			// Found a Pipotchi in Stay mode - use it
			double distance = Math.sqrt(player.distanceToSqr(stayPipotchi));
			float proximity = distance <= RED_DISTANCE ? 1.0f : 0.5f;
			return new TargetResult(null, stayPipotchi, null, distance, proximity);
		}

		// If we found any Pipotchi (but not in Stay mode), clear the stored position
		// to avoid pointing to a stale location.
		if (!pipotchis.isEmpty()) {
			storedPipotchiPos = null;
			storedPipotchiDim = null;
			// No target while the Pipotchi is not in Stay mode
			return null;
		}

		// No live Pipotchi found - try to get position from stored data or PDC
		Vec3 storedPos = null;
		if (storedPipotchiPos != null && storedPipotchiDim != null) {
			// Check if stored position is in current dimension
			if (dim.toString().equals(storedPipotchiDim)) {
				storedPos = storedPipotchiPos;
			}
		}

		// If no stored position, try to read from persistent data
		if (storedPos == null) {
			CompoundTag pdc = player.getPersistentData();
			if (pdc.contains("PipotchiRadarX") && pdc.contains("PipotchiRadarY") 
					&& pdc.contains("PipotchiRadarZ") && pdc.contains("PipotchiRadarDim")) {
				String pdcDim = pdc.getStringOr("PipotchiRadarDim", "");
				// Check if stored position is in current dimension
				if (dim.toString().equals(pdcDim)) {
					double x = pdc.getDouble("PipotchiRadarX").orElse(0.0);
					double y = pdc.getDouble("PipotchiRadarY").orElse(0.0);
					double z = pdc.getDouble("PipotchiRadarZ").orElse(0.0);
					storedPos = new Vec3(x, y, z);
				}
			}
		}

		if (storedPos != null) {
			// Use stored position
			double distance = player.position().distanceTo(storedPos);
			float proximity = distance <= RED_DISTANCE ? 1.0f : 0.5f;
			return new TargetResult(null, null, storedPos, distance, proximity);
		}

		// No Pipotchi and no stored position
		return null;
	}
}
