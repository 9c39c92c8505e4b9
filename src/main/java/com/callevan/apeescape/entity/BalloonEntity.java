package com.callevan.apeescape.entity;

import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.registry.ModEntities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A floating balloon entity that drifts east; after {@link #LIFETIME_BEFORE_ASCEND_TICKS}
 * it ascends and despawns.
 * 
 * 80% of balloons spawn with a monkey tethered below, which the balloon carries along.
 */
public class BalloonEntity extends Mob {

	// Persistent-data flag set on a monkey that was dropped from this balloon.
	public static final String DROPPED_FROM_BALLOON_KEY = "DroppedFromBalloon";

	// Persistent-data flag that, when present, decides whether a monkey is tethered
	// instead of the random roll.
	public static final String SPAWN_WITH_MONKEY_KEY = "ApeEscapeSpawnWithMonkey";

	private static final EntityDataAccessor<String> DATA_TETHERED_MONKEY_UUID =
			SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.STRING);

	private static final double MAX_HEALTH = 1D;

	// Follow the same Y offset as barrel so the balloon looks like it is holding it.
	private static final double MONKEY_BELOW_OFFSET = 1.0D;

	// Drift east by default, like a balloon blowing.
	private static final double EAST_DRIFT_SPEED = 0.016D;
	// After this time it begins ascending.
	public static final int LIFETIME_BEFORE_ASCEND_TICKS = 20 * 60 * 2;
	// Ascend until this height above the starting height, then despawn.
	public static final double ASCEND_BLOCKS = 15.0D;
	// To this speed
	public static final double ASCEND_SPEED = 0.106;

	private static final float MONKEY_TETHER_CHANCE = 0.8F;

	private static final EntityType<? extends MonkeyEntity>[] MONKEY_TYPES = new EntityType[] {
			ModEntities.MONKEY.get(),
			ModEntities.YELLOW_MONKEY.get(),
			ModEntities.BLUE_MONKEY.get(),
			ModEntities.WHITE_MONKEY.get(),
			ModEntities.SKY_BLUE_MONKEY.get(),
			ModEntities.RED_MONKEY.get(),
			ModEntities.BLACK_MONKEY.get(),
			ModEntities.GREEN_MONKEY.get()
	};

	private static final String NBT_TETHERED_MONKEY = "TetheredMonkey";

	// so we don't re-roll every reload
	private boolean spawnInitialized;
	protected boolean popped = false;

	private double ascendStartY = Double.NaN;

	public BalloonEntity(EntityType<? extends BalloonEntity> type, Level level) {
		super(type, level);
		this.setNoGravity(true); // balloon floats
		this.noPhysics = false; // still collides
	}

	@Override
	protected void registerGoals() {
		// No goals; movement is set directly in tick().
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, MAX_HEALTH)
				.add(Attributes.MOVEMENT_SPEED, 0D)
				.add(Attributes.KNOCKBACK_RESISTANCE, 1D)
				.add(Attributes.GRAVITY, 0D);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_TETHERED_MONKEY_UUID, "");
	}

	@Override
	public void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// If this balloon is being restored from save, it is already "a balloon instance" and must not spawn a second tethered monkey.
		spawnInitialized = true;
		String uuidStr = input.getStringOr(NBT_TETHERED_MONKEY, "");
		if (!uuidStr.isEmpty()) {
			try {
				setTetheredMonkeyUUID(UUID.fromString(uuidStr));
			} catch (Exception ignored) {}
		}
	}

	@Override
	public void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		UUID uuid = getTetheredMonkeyUUID();
		if (uuid != null) {
			output.putString(NBT_TETHERED_MONKEY, uuid.toString());
		}
	}

	@Nullable
	public UUID getTetheredMonkeyUUID() {
		String s = entityData.get(DATA_TETHERED_MONKEY_UUID);
		if (s == null || s.isEmpty()) return null;
		try {
			return UUID.fromString(s);
		} catch (Exception e) {
			return null;
		}
	}

	public String getTetheredMonkeyUUIDString() {
		String s = entityData.get(DATA_TETHERED_MONKEY_UUID);
		return s != null ? s : "";
	}

	private void setTetheredMonkeyUUID(@Nullable UUID uuid) {
		entityData.set(DATA_TETHERED_MONKEY_UUID, uuid != null ? uuid.toString() : "");
	}

	@Override
	public void tick() {
		super.tick();
		if (level().isClientSide()) return;
		ServerLevel serverLevel = (ServerLevel) level();

		// One-time: randomly spawn a monkey below this balloon

		if (!spawnInitialized) {
			spawnInitialized = true;
			if (!(this instanceof BalloonWithBarrelEntity)) { // Only spawn monkey when balloon isn't carrying a barrel.
				boolean spawnWithMonkey = false;
				// If tagged with SPAWN_WITH_MONKEY_KEY, that flag decides; otherwise a random chance.
				if (this.getPersistentData().contains(SPAWN_WITH_MONKEY_KEY)) {
					spawnWithMonkey = this.getPersistentData().getBoolean(SPAWN_WITH_MONKEY_KEY).orElse(false);
					this.getPersistentData().remove(SPAWN_WITH_MONKEY_KEY);
				} else { // Just randomly
					spawnWithMonkey = random.nextFloat() < MONKEY_TETHER_CHANCE;
				}
				if (spawnWithMonkey) {
					trySpawnTetheredMonkey(serverLevel);
				}
			}
		}

		// Motion
		if (tickCount >= LIFETIME_BEFORE_ASCEND_TICKS) {
			if (Double.isNaN(ascendStartY)) {
				ascendStartY = this.getY();
			}
			this.setDeltaMovement(0, ASCEND_SPEED, 0);

			// Once ASCEND_BLOCKS above start, remove any held monkey and despawn balloon
			if (this.getY() >= ascendStartY + ASCEND_BLOCKS) {
				if (level() instanceof ServerLevel sl) {
					onLifetimeDespawn(sl);
				}
				discard();
				return;
			}
		} else {
			this.setDeltaMovement(EAST_DRIFT_SPEED, 0, 0);
		}
		UUID uuid = getTetheredMonkeyUUID();

		if (uuid != null) {
			Entity e = serverLevel.getEntity(uuid);
			if (e != null && e.isAlive()) {
				// Only move the tethered entity if it's a mob
				if (e instanceof Mob m) {
					double y0 = this.getY() - MONKEY_BELOW_OFFSET;
					m.setPos(this.getX(), y0, this.getZ());
					m.setDeltaMovement(0, 0, 0);
					m.setNoGravity(true);
					if (m instanceof MonkeyEntity monkey) {
						// Notify tethered to balloon to avoid knock off
						monkey.setTetheredToBalloon(true);
					}
				}
			} else {
				// If the monkey is gone/dead, it will never come back, forget.
				setTetheredMonkeyUUID(null);
			}
		}
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		boolean hurt = super.hurtServer(level, source, amount);
		if (hurt) {
			if (!this.isAlive()) {
				// On destroyed, let it pop
				pop(level);
			}
		}
		return hurt;
	}

	@Override
	public void die(DamageSource damageSource) {
		if (!level().isClientSide() && level() instanceof ServerLevel serverLevel) {
			Entity e = damageSource.getEntity();
			if (e instanceof ServerPlayer player) {
				MissionManager.onBalloonPopped(player);
			} else if (e instanceof Projectile p && p.getOwner() instanceof ServerPlayer shooter) {
				MissionManager.onBalloonPopped(shooter);
			}
			pop(serverLevel);
		}
	}

	@Override
	public void remove(RemovalReason reason) {
		if (!level().isClientSide() && level() instanceof ServerLevel serverLevel) {
			UUID uuid = getTetheredMonkeyUUID();
			if (uuid != null) {
				// Always clear our tether reference when the balloon is leaving.
				setTetheredMonkeyUUID(null);

				Entity entity = serverLevel.getEntity(uuid);
				if (entity instanceof Mob m) {
					// Unflag so the monkey can be knocked off again
					if(entity instanceof MonkeyEntity monkey) {
						monkey.setTetheredToBalloon(false);
					}
					// If balloon actually popped, allow monkey to free-fall briefly
					if(popped) {
						m.setNoGravity(false);
						m.setDeltaMovement(0, -0.3, 0);
						m.fallDistance = 0;
						// Flag the monkey as dropped from a balloon.
						m.getPersistentData().putBoolean(DROPPED_FROM_BALLOON_KEY, true);
					} else {
						// Not popped: remove the monkey so it isn't left floating.
						m.discard();
					}
				}
			}
		}
		super.remove(reason);
	}

	protected void onLifetimeDespawn(ServerLevel serverLevel) {
		UUID uuid = getTetheredMonkeyUUID();
		if (uuid == null) return;
		// Detach first, then discard the monkey.
		setTetheredMonkeyUUID(null);
		Entity e = serverLevel.getEntity(uuid);
		if (e != null) e.discard();
	}

	private void trySpawnTetheredMonkey(ServerLevel serverLevel) {
		// Choose a random monkey type
		EntityType<? extends MonkeyEntity> type =
				MONKEY_TYPES[random.nextInt(MONKEY_TYPES.length)];

		// Use vanilla spawn so type-specific spawn/finalize logic runs.
		BlockPos pos = this.blockPosition();
		MonkeyEntity monkey = type.spawn(serverLevel, pos, EntitySpawnReason.NATURAL);
		if (monkey == null) return;

		// Never allow alphas for balloon tethers.
		monkey.setAlpha(false);

		// Snap to the exact tether position below balloon.
		monkey.setPos(this.getX(), this.getY() - MONKEY_BELOW_OFFSET, this.getZ());
		monkey.setNoGravity(true);
		monkey.setDeltaMovement(Vec3.ZERO);
		// Mark the monkey as tethered to a balloon.
		monkey.setTetheredToBalloon(true);

		// Remember it so tick() keeps it below the balloon.
		setTetheredMonkeyUUID(monkey.getUUID());
	}

	private void pop(ServerLevel level) {
		if (isRemoved()) return;

		popped = true;

		Vec3 p = position();
		level.playSound(null, p.x, p.y, p.z, SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 0.6F, 1.2F);

		for (int i = 0; i < 16; i++) {
			level.sendParticles(ParticleTypes.CLOUD, p.x, p.y + 0.5, p.z, 1,
					0.2, 0.2, 0.2, 0.02);
		}

		this.discard();
	}
}
