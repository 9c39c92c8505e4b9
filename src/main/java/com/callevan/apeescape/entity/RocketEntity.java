/*
 * Flies a rocket projectile in one of two modes: straight flight at constant velocity, or a homing
 * arc that climbs for a fixed number of ticks and then dives toward a target position captured
 * when the rocket was built. Each tick sets velocity for the current phase, emits a trail on the
 * server, applies any magnet pull found in persistent data, then sweeps for block and entity hits
 * before moving the position by hand. Block hits go to onHit and entity hits to onHitEntity, and
 * both usually end in explode. explode damages nearby living entities with distance falloff,
 * updates monkey anger and stun state and mission progress, then discards the rocket. A pending or
 * just-applied magnet pull turns any hit or arrival into a plain discard with no explosion.
 */
package com.callevan.apeescape.entity;

import com.callevan.apeescape.mission.MissionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class RocketEntity extends Projectile {
    /**
     * Homing mode lives in synched entity data so clients see the same value; isHomingRocket reads
     * this entry, not the isHomingMode field.
     */
    private static final EntityDataAccessor<Boolean> DATA_HOMING_MODE = SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Damage at the blast centre, scaled down linearly with distance in explode.
     */
    private double damage = 10.0;
    /**
     * Counts ticks since spawn or since the last shoot call, and drives both the ascent phase and
     * the lifetime limit.
     */
    private int ticksInAir = 0;
    /**
     * tick discards the rocket once ticksInAir exceeds this, so it lasts 200 ticks.
     */
    private static final int MAX_LIFETIME = 200;
    /**
     * ticksInAir is incremented before it is tested, so ascent covers ticks 1 to 10 inclusive.
     */
    private static final int ASCENT_PHASE_TICKS = 10;
    private static final double ASCENT_SPEED = 0.4;
    private static final double DESCENT_SPEED = 0.5;
    /**
     * Taken once from the target's position at construction and never updated, so the dive aims
     * where the target stood at launch.
     */
    private Vec3 targetPosition = null;
    private boolean isHomingMode = false;

    public RocketEntity(EntityType<? extends RocketEntity> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
        // The synched entry already exists here, because defineSynchedData runs during the
        // superclass constructor.
        this.setHomingMode(false);
    }

    /**
     * A non-null target selects homing mode. The gravity flag is not read by tick for homing
     * rockets, since tick sets their velocity directly.
     */
    public RocketEntity(EntityType<? extends RocketEntity> entityType, Level level, LivingEntity shooter, LivingEntity target) {
        this(entityType, level);
        this.setOwner(shooter);
        if (target != null) {
            this.targetPosition = target.position();
            this.setHomingMode(true);
            this.setNoGravity(false);
        } else {
            this.targetPosition = null;
            this.setHomingMode(false);
            this.setNoGravity(true);
        }
    }

    public Vec3 getTargetPosition() {
        return targetPosition;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    public double getDamage() {
        return damage;
    }

    // Define synched data via builder
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults to false, so a rocket reads as non-homing until a homing value is set and
        // synced.
        builder.define(DATA_HOMING_MODE, false);
    }

    /**
     * Only the constructors call this, so a rocket's mode is fixed once it is built.
     */
    private void setHomingMode(boolean homingMode) {
        this.isHomingMode = homingMode;
        this.entityData.set(DATA_HOMING_MODE, homingMode);
    }

    public boolean isHomingRocket() {
        return this.entityData.get(DATA_HOMING_MODE);
    }

    public boolean isHomingAscentPhase() {
        // Blocks are passed through while this is true; see the collision sweep in tick.
        return this.isHomingRocket() && this.ticksInAir <= ASCENT_PHASE_TICKS;
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Excluding the owner stops the rocket from hitting its shooter at launch.
        return super.canHitEntity(entity) && entity != this.getOwner();
    }

    @Override
    public void tick() {
        super.tick();
        this.ticksInAir++;

        // Movement and physics
        if (this.isHomingRocket()) {
            // Ascent replaces velocity with 0.4 straight up, so ten ascent ticks lift the rocket
            // about 4 blocks.
            if (ticksInAir <= ASCENT_PHASE_TICKS) {
                // Ascent phase
                this.setDeltaMovement(0.0, ASCENT_SPEED, 0.0);
            } else {
                // Descent phase
                if (targetPosition != null) {
                    Vec3 currentPos = this.position();
                    Vec3 toTarget = targetPosition.subtract(currentPos);
                    double distance = toTarget.length();
                    if (distance > 0.1) {
                        // Example: with the target 5 blocks straight below, direction is (0,-1,0),
                        // so velocity becomes (0,-0.5,0) and then (0,-0.55,0) after the extra 0.05
                        // drop.
                        Vec3 direction = toTarget.normalize();
                        Vec3 velocity = direction.multiply(DESCENT_SPEED, DESCENT_SPEED, DESCENT_SPEED);
                        velocity = new Vec3(velocity.x, velocity.y - 0.05, velocity.z);
                        this.setDeltaMovement(velocity);
                    } else {
                        // Close to target: if not being pulled by magnet, explode; otherwise discard
                        if (!isBeingPulledByMagnet()) {
                            // explode returns at once on the client, so only the server deals
                            // damage. The return below skips the trail, magnet and movement steps
                            // for this tick.
                            explode();
                        } else if (!level().isClientSide()) {
                            this.discard();
                        }
                        return;
                    }
                } else {
                    // A homing rocket with no stored target simply falls straight down at 0.5
                    // blocks per tick.
                    this.setDeltaMovement(0.0, -DESCENT_SPEED, 0.0);
                }
            }
        } else {
            // shoot always turns gravity off for non-homing rockets, so a shot rocket keeps
            // constant velocity unless the flag is set again.
            if (!this.isNoGravity()) {
                Vec3 velocity = this.getDeltaMovement();
                this.setDeltaMovement(velocity.x, velocity.y - 0.05, velocity.z);
            }
        }

        // Visual trail
        if (this.level() instanceof ServerLevel serverLevel) {
            // Trail particles are placed 0.2 blocks behind the rocket, opposite to its velocity; a
            // near-zero velocity emits none.
            Vec3 velocity = this.getDeltaMovement();
            double velLength = velocity.length();
            if (velLength > 0.001) {
                Vec3 normalized = velocity.normalize();
                Vec3 trailDirection = normalized.multiply(-1.0, -1.0, -1.0);
                double trailX = this.getX() + trailDirection.x * 0.2;
                double trailY = this.getY() + trailDirection.y * 0.2;
                double trailZ = this.getZ() + trailDirection.z * 0.2;
                // Small flame trail plus light smoke puffs
                serverLevel.sendParticles(ParticleTypes.FLAME, trailX, trailY, trailZ, 1, 0.05, 0.05, 0.05, 0.01);
                serverLevel.sendParticles(ParticleTypes.SMOKE, trailX, trailY, trailZ, 2, 0.1, 0.1, 0.1, 0.005);
                // Adds an extra flame during the homing climb.
                if (this.isHomingAscentPhase()) {
                    serverLevel.sendParticles(ParticleTypes.FLAME, trailX, trailY, trailZ, 1, 0.08, 0.08, 0.08, 0.015);
                }
            }
        }

        // Magnet pull handling
        CompoundTag data = this.getPersistentData();
        // Pull data is read from persistent data, whose keys are written outside this class. A
        // pull counts only when MagnetPullTicks is above 0.
        boolean isBeingPulled = data.contains("MagnetPullTicks") && data.getInt("MagnetPullTicks").orElse(0) > 0;
        if (isBeingPulled) {
            double pullX = data.getDouble("MagnetPullX").orElse(0.0);
            double pullY = data.getDouble("MagnetPullY").orElse(0.0);
            double pullZ = data.getDouble("MagnetPullZ").orElse(0.0);
            double pullForce = data.getDouble("MagnetPullForce").orElse(0.0);
            Vec3 currentVel = this.getDeltaMovement();
            Vec3 pullVec = new Vec3(pullX, pullY, pullZ).scale(pullForce);
            // Keeps 30% of the current velocity and adds the pull direction scaled by force.
            // Example: velocity (0,-0.5,0), pull (1,0,0) and force 0.4 give (0.4,-0.15,0).
            this.setDeltaMovement(currentVel.x * 0.3 + pullVec.x, currentVel.y * 0.3 + pullVec.y, currentVel.z * 0.3 + pullVec.z);
            // The marker keeps isBeingPulledByMagnet true until the next tick that has no pull,
            // after this tick's pull keys are removed.
            data.putInt("MagnetPulledThisTick", 1);
            // Removing the keys means one write of pull data affects a single tick.
            data.remove("MagnetPullTicks");
            data.remove("MagnetPullX");
            data.remove("MagnetPullY");
            data.remove("MagnetPullZ");
            data.remove("MagnetPullForce");
        } else {
            // The marker is cleared on the first tick without a pull, which ends the magnet
            // exemption.
            data.remove("MagnetPulledThisTick");
        }

        // Movement and collision detection
        Vec3 velocity = this.getDeltaMovement();
        // A rocket with zero velocity skips movement and all collision checks.
        if (velocity.lengthSqr() > 0) {
            // Skip collision detection if being pulled by magnet
            if (isBeingPulled) {
                // While pulled, the rocket moves with no collision checks, so it passes through
                // blocks and entities.
                Vec3 startPos = this.position();
                Vec3 endPos = startPos.add(velocity);
                this.setPos(endPos.x, endPos.y, endPos.z);
            } else {
                // Ray-sweeps from the current position along this tick's velocity, skipping
                // entities that canHitEntity rejects.
                HitResult hitResult = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
                if (hitResult.getType() != HitResult.Type.MISS) {
                    boolean inAscentPhase = this.isHomingAscentPhase();
                    if (hitResult instanceof BlockHitResult blockHit) {
                        BlockPos hitPos = blockHit.getBlockPos();
                        BlockState hitState = this.level().getBlockState(hitPos);
                        // During the climb and through leaves a block hit is ignored. Control then
                        // falls through to the entity box check and the position update.
                        boolean passThrough = inAscentPhase || hitState.is(BlockTags.LEAVES);
                        if (!passThrough) {
                            this.onHit(hitResult);
                            return;
                        }
                    } else {
                        // Entity hits go straight to onHitEntity and bypass onHit. Any non-miss,
                        // non-block result ends the tick here.
                        if (hitResult instanceof EntityHitResult entityHit) {
                            this.onHitEntity(entityHit);
                        } else {
                            this.onHit(hitResult);
                        }
                        return;
                    }
                }

                // Manual entity hit check
                if (!this.level().isClientSide()) {
                    // A server-only box sweep along the velocity catches entities the ray did not.
                    // Only the first match is hit.
                    AABB movementBox = this.getBoundingBox().expandTowards(velocity);
                    for (Entity entity : this.level().getEntities(this, movementBox, this::canHitEntity)) {
                        if (entity != this.getOwner()) {
                            EntityHitResult entityHit = new EntityHitResult(entity);
                            this.onHitEntity(entityHit);
                            return;
                        }
                    }
                }

                // Update position after checking for collisions
                Vec3 currentPos = this.position();
                // tick never calls move, so the position is advanced by hand after the hit checks
                // find nothing.
                Vec3 newPos = currentPos.add(velocity);
                this.setPos(newPos.x, newPos.y, newPos.z);
            }
        }

        // Remove if too old or off build height
        if (this.ticksInAir > MAX_LIFETIME) {
            this.discard();
            return;
        }
        if (this.level().isOutsideBuildHeight(this.blockPosition())) {
            this.discard();
        }
    }

    private void explode() {
        if (this.level().isClientSide()) {
            return;
        }
        if (this.level() instanceof ServerLevel serverLevel) {
            // Entities are first gathered from a cube 3 blocks out on each axis. The distance test
            // below then keeps only those within a 3-block sphere.
            float explosionRadius = 3.0F;
            AABB explosionBox = new AABB(
                this.getX() - explosionRadius, this.getY() - explosionRadius, this.getZ() - explosionRadius,
                this.getX() + explosionRadius, this.getY() + explosionRadius, this.getZ() + explosionRadius
            );
            for (Entity entity : this.level().getEntities(this, explosionBox, this::canHitEntity)) {
                if (entity instanceof LivingEntity livingEntity) {
                    double distance = this.distanceTo(entity);
                    if (distance <= explosionRadius) {
                        // Linear falloff: with damage 10, an entity 1.5 blocks away takes 10 × (1
                        // − 0.5) = 5. At exactly 3 blocks it takes 0.
                        double damageMultiplier = 1.0 - (distance / explosionRadius);
                        double finalDamage = damage * damageMultiplier;
                        // The cast needs the owner to be a LivingEntity or null.
                        LivingEntity owner = (LivingEntity) this.getOwner();

                        DamageSource damageSource;
                        if (owner != null) {
                            damageSource = this.damageSources().mobAttack(owner);
                        } else {
                            damageSource = this.damageSources().generic();
                        }

                        // Rockets fired by a player hurt neither players nor monkeys. Rockets with
                        // any other owner, or none, hurt every living entity in range.
                        if (owner instanceof Player) {
                            if (!(livingEntity instanceof Player) && !(livingEntity instanceof MonkeyEntity)) {
                                livingEntity.hurtServer(serverLevel, damageSource, (float) finalDamage);
                            }
                        } else {
                            livingEntity.hurtServer(serverLevel, damageSource, (float) finalDamage);
                        }

                        // Alert hit monkeys - use existing methods
                        // Red monkeys that are not stunned: first hit angers, later hits count toward a stun
                        if (livingEntity instanceof RedMonkeyEntity redMonkey && !redMonkey.isStunned()) {
                            // For a red monkey that is not stunned, the first hit only angers it.
                            // Later hits are counted by recordStunHit.
                            if (!redMonkey.isAngry()) {
                                redMonkey.setAngry(true);
                            } else {
                                // When recordStunHit returns true, the red monkey is stunned for
                                // 60 ticks and calmed. A server-player owner gets mission credit.
                                if (redMonkey.recordStunHit()) {
                                    redMonkey.setStunnedTimer(60); // 3 seconds
                                    redMonkey.setStunned(true);
                                    redMonkey.setAngry(false);
                                    // Track mission progress
                                    if (this.getOwner() instanceof ServerPlayer sp) {
                                        MissionManager.onSlingbackRocketHit(sp, redMonkey.getId());
                                    }
                                }
                            }
                        } else if (livingEntity instanceof MonkeyEntity monkey) {
                            // Use the existing recordStunHit method for all monkey types
                            if (monkey.recordStunHit()) {
                                // Other monkeys are stunned for 60 ticks when recordStunHit
                                // returns true, and their anger is left unchanged.
                                monkey.setStunnedTimer(60); // 3 seconds
                                monkey.setStunned(true);
                                if (this.getOwner() instanceof ServerPlayer sp) {
                                    MissionManager.onSlingbackRocketHit(sp, monkey.getId());
                                }
                            }
                        }

                        // Every other non-player entity is slowed heavily and weakened for 60
                        // ticks, and a pathfinding mob's current path is dropped. These effects
                        // apply whoever the owner is.
                        if (!(livingEntity instanceof MonkeyEntity) && !(livingEntity instanceof Player)) {
                            livingEntity.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 3 * 20, 10, false, false, true));
                            livingEntity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 3 * 20, 0, false, false, true));
                            if (livingEntity instanceof PathfinderMob pathfinder) {
                                pathfinder.getNavigation().stop();
                            }
                        }
                    }
                }
            }
            // Particle burst: short, medium explosion + light smoke puffs
            double cx = this.getX();
            // Particles centre 0.2 blocks above the rocket's position.
            double cy = this.getY() + 0.2;
            double cz = this.getZ();
            int bursts = 10; // number of EXPLOSION bursts
            double radius = 0.4;
            double speed = 0.02; // minimal speed variation
            for (int i = 0; i < bursts; i++) {
                // Offsets fall within ±0.4 blocks horizontally and ±0.24 vertically, with speeds
                // within ±0.02.
                double ox = (serverLevel.random.nextDouble() * 2 - 1) * radius;
                double oy = (serverLevel.random.nextDouble() * 2 - 1) * (radius * 0.6);
                double oz = (serverLevel.random.nextDouble() * 2 - 1) * radius;
                double vx = (serverLevel.random.nextDouble() * 2 - 1) * speed;
                double vy = (serverLevel.random.nextDouble() * 2 - 1) * speed;
                double vz = (serverLevel.random.nextDouble() * 2 - 1) * speed;
                // Use single-count EXPLOSION particles for a snappy, short burst
                serverLevel.sendParticles(ParticleTypes.EXPLOSION, cx + ox, cy + oy, cz + oz, 1, vx, vy, vz, 0.0);
            }
            // Smoke: short fade
            serverLevel.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.2, this.getZ(), 8, 0.25, 0.25, 0.25, 0.25);
            // The rocket is removed only on this server path, after damage and particles.
            this.discard();
        }
    }

    private boolean isBeingPulledByMagnet() {
        CompoundTag data = this.getPersistentData();
        // True while a pull is pending, and on the ticks when a pull was applied, until the marker
        // clears.
        return (data.contains("MagnetPullTicks") && data.getInt("MagnetPullTicks").orElse(0) > 0) ||
               (data.contains("MagnetPulledThisTick") && data.getInt("MagnetPulledThisTick").orElse(0) > 0);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);

        // If being pulled by magnet, discard only on server (both sides should stop processing)
        if (isBeingPulledByMagnet()) {
            // A magnet-held rocket is removed on the server without exploding. The client just
            // stops handling the hit.
            if (!level().isClientSide()) {
                this.discard();
            }
            return;
        }

        // explode itself returns early on the client.
        this.explode();
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);

        // If being pulled by magnet, discard only on server (both sides should stop processing)
        if (isBeingPulledByMagnet()) {
            if (!level().isClientSide()) {
                this.discard();
            }
            return;
        }

        if (result instanceof BlockHitResult blockHit) {
            BlockPos hitPos = blockHit.getBlockPos();
            BlockState hitState = this.level().getBlockState(hitPos);
            // A leaf hit leaves the rocket alive and unexploded.
            if (hitState.is(BlockTags.LEAVES)) {
                return;
            }
        }
        if (!this.level().isClientSide()) {
            this.explode();
        }
    }

    public void shoot(double x, double y, double z, float speed, float inaccuracy) {
        // The direction is normalized, so speed alone sets blocks per tick.
        Vec3 direction = new Vec3(x, y, z).normalize();
        if (inaccuracy > 0) {
            // The helper axis is x unless the direction lies along x. This keeps the cross product
            // from being zero.
            Vec3 perpendicular = direction.y != 0 || direction.z != 0 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 cross1 = direction.cross(perpendicular).normalize();
            Vec3 cross2 = direction.cross(cross1).normalize();
            double angle = this.random.nextDouble() * Math.PI * 2;
            // The constant converts degrees to radians. With inaccuracy 2, the offset is within ±1
            // degree in a random direction around the aim.
            double spreadAmount = (this.random.nextDouble() - 0.5) * inaccuracy * 0.01745329238474369;
            direction = direction.add(cross1.scale(Math.cos(angle) * spreadAmount)).add(cross2.scale(Math.sin(angle) * spreadAmount)).normalize();
        }
        Vec3 velocity = direction.scale(speed);
        this.setDeltaMovement(velocity);
        // Resetting the age restarts both the ascent phase and the lifetime count.
        this.ticksInAir = 0;
        // Non-homing shots clear the target and turn gravity off, so they fly straight. Homing
        // rockets keep their constructor state, since tick overrides their velocity anyway.
        if (!this.isHomingRocket()) {
            this.targetPosition = null;
            this.setNoGravity(true);
        }
    }
}
