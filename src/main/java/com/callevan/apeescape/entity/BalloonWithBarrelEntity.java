/*
 * A balloon that, on its first server tick, spawns a barrel entity below itself and keeps that
 * barrel pinned under it each tick by looking it up through a stored UUID. How the balloon ends
 * decides the barrel's fate: death releases it to fall and passes it to the event handler, while
 * removal or lifetime despawn of a still-tethered balloon discards it. Save data keeps the
 * barrel's UUID and marks spawning as done, so a reloaded balloon reattaches to its existing
 * barrel.
 */
package com.callevan.apeescape.entity;

import com.callevan.apeescape.handler.EntityEventHandler;
import com.callevan.apeescape.registry.ModEntities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class BalloonWithBarrelEntity extends BalloonEntity {
	/**
	 * Vertical gap in blocks, used both at spawn and on every tick, so a balloon at y=70 holds its
	 * barrel at y=69.
	 */
	private static final double BARREL_BELOW_OFFSET = 1.0D;
	private static final String NBT_TETHERED_BARREL = "TetheredBarrel";

	@Nullable
	private UUID tetheredBarrelUUID;

	// so we don't spawn another barrel on reload
	private boolean barrelSpawnInitialized;

	public static AttributeSupplier.Builder createAttributes() {
		return BalloonEntity.createAttributes();
	}

	// Set once the barrel has been released; separate from BalloonEntity's popped flag.
	private boolean popped = false;

	public BalloonWithBarrelEntity(EntityType<? extends BalloonWithBarrelEntity> type, Level level) {
		super(type, level);
	}


	@Override
	public void tick() {
		super.tick();

		if (level().isClientSide()) return;
		ServerLevel serverLevel = (ServerLevel) level();

		// Runs on the first server tick rather than in the constructor, and balloons loaded from
		// save skip it because readAdditionalSaveData sets the flag.
		if (!barrelSpawnInitialized) {
			barrelSpawnInitialized = true;
			trySpawnTetheredBarrel(serverLevel);
		}

		// Once popped is true the barrel is no longer pulled back; a failed lookup clears the UUID
		// so later ticks stop searching.
		if (!popped && tetheredBarrelUUID != null) {
			Entity e = serverLevel.getEntity(tetheredBarrelUUID);
			if (e != null && e.isAlive()) {
				if (e instanceof BalloonBarrelEntity barrel) {
					// Position, zero motion and no gravity are reapplied every tick so the barrel
					// cannot drift or fall between ticks.
					barrel.setPos(getX(), getY() - BARREL_BELOW_OFFSET, getZ());
					barrel.setDeltaMovement(Vec3.ZERO);
					barrel.setNoGravity(true);
					// Record when the balloon last held this barrel
					barrel.getPersistentData().putLong("LastSeenByBalloonAt", serverLevel.getGameTime());
				}
			} else {
				// Barrel died or removed
				tetheredBarrelUUID = null;
			}
		}
	}

	/**
	 * Discards the tethered barrel unless the balloon has released it.
	 */
	@Override
	public void remove(RemovalReason reason) {
		// Skipped when popped, so if remove runs after die, the barrel that die released is not
		// discarded.
		if (!popped && tetheredBarrelUUID != null && !level().isClientSide() && level() instanceof ServerLevel sl) {
			Entity entity = sl.getEntity(tetheredBarrelUUID);
			// The UUID is cleared before discarding so the barrel is looked up and discarded only
			// once.
			tetheredBarrelUUID = null;
			if (entity != null) {
				entity.discard();
			}
		}
		super.remove(reason);
	}

	@Override
	protected void onLifetimeDespawn(ServerLevel level) {
		// Ignores popped, but after a release the UUID is already null, so a released barrel is
		// left alone.
		if (tetheredBarrelUUID != null) {
			Entity e = level.getEntity(tetheredBarrelUUID);
			tetheredBarrelUUID = null;
			if (e != null) e.discard();
		}
		super.onLifetimeDespawn(level); // also removes any tethered monkey
	}

	@Override
	public void die(DamageSource damageSource) {
		detachBarrel(level());
		super.die(damageSource);
	}

	private void detachBarrel(Level level) {
		// Set even when there is no barrel, so tick and remove both treat the balloon as released.
		popped = true;

		if (tetheredBarrelUUID == null) return;

		Entity entity = level.getEntity(tetheredBarrelUUID);
		tetheredBarrelUUID = null;
		if (entity instanceof BalloonBarrelEntity barrel) {
			barrel.setNoGravity(false);
			// A small downward push starts the fall at once after gravity is restored.
			barrel.setDeltaMovement(0, -0.2, 0);
			// Mark as released by the balloon
			barrel.getPersistentData().putBoolean("ReleasedByBalloon", true);
			// Hand the released barrel to the event handler.
			if (level instanceof ServerLevel serverLevel) {
				EntityEventHandler.markBalloonBarrel(barrel);
			}
		}
	}

	@Override
	public void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// Any balloon loaded from save counts as having spawned its barrel; if the stored UUID is
		// missing or malformed it simply stays untethered.
		barrelSpawnInitialized = true;

		String s = input.getStringOr(NBT_TETHERED_BARREL, "");
		if (!s.isEmpty()) {
			try {
				tetheredBarrelUUID = UUID.fromString(s);
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	public void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		if (tetheredBarrelUUID != null) {
			output.putString(NBT_TETHERED_BARREL, tetheredBarrelUUID.toString());
		}
	}

	private void trySpawnTetheredBarrel(ServerLevel serverLevel) {
		BalloonBarrelEntity barrel = ModEntities.BALLOON_BARREL_ATTACHMENT.get()
				.spawn(serverLevel, this.blockPosition(), EntitySpawnReason.NATURAL);
		// A failed spawn leaves the balloon untethered, and since the init flag is already set, it
		// never retries.
		if (barrel == null) return;

		// The spawn uses the block position, so the barrel is moved to exact coordinates below the
		// balloon.
		barrel.setPos(getX(), getY() - BARREL_BELOW_OFFSET, getZ());
		barrel.setNoGravity(true);
		barrel.setDeltaMovement(Vec3.ZERO);

		setTetheredBarrelUUID(barrel.getUUID());
	}

	public void setTetheredBarrelUUID(@Nullable UUID uuid) {
		tetheredBarrelUUID = uuid;
	}

	@Nullable
	public UUID getTetheredBarrelUUID() {
		return tetheredBarrelUUID;
	}
}
