package com.callevan.apeescape.entity;

import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModSounds;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Pellet that hits the first entity and explodes into 6 pellets that bounce off blocks.
 * When a pellet hits a mob that isn't a monkey, it's slowed down like the Ice Soap effect.
 * Deals 4 damage (2 hearts) by default to non-players it hits.
 */
public class RicochetPelletEntity extends Projectile {

    /**
     * Applied only to living non-players; players hit by a pellet take no damage.
     */
    private double damage = 4.0;

    public void setDamage(double damage) {
        this.damage = damage;
    }

    private int ticksInAir = 0;
    private static final int MAX_LIFETIME = 100; // 5 seconds
    /**
     * Zero means a freshly fired pellet splits or vanishes on its first block hit; split children
     * get 3.
     */
    private int maxBounces = 0; // Maximum bounces for this pellet
    private int bounces = 0; // Bounces performed so far
    /**
     * Children are built with false so a split never chains into further splits.
     */
    private boolean bounceChildren = true; // Whether this pellet spawns children on hit

    public RicochetPelletEntity(EntityType<? extends RicochetPelletEntity> entityType, Level level) {
        super(entityType, level);
        // Flight is a straight line; tick() adds no gravity of its own either.
        setNoGravity(true);
    }

    public RicochetPelletEntity(EntityType<? extends RicochetPelletEntity> entityType, Level level, LivingEntity shooter, boolean bounceChildren) {
        this(entityType, level);
        setOwner(shooter);
        this.bounceChildren = bounceChildren;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // No synced data needed
    }

    /**
     * Children carry the parent's owner, so the shooter is never hit by any pellet from the same
     * shot.
     */
    @Override
    protected boolean canHitEntity(Entity entity) {
        // Use default projectile hitting logic
        // but exclude the shooter (owner)
        return super.canHitEntity(entity) && entity != this.getOwner();
    }

    /**
     * Movement is done here by hand with setPos before super.tick(), so the pellet travels exactly
     * its delta movement each tick.
     */
    @Override
    public void tick() {
        // Get current position and velocity before movement
        Vec3 startPos = this.position();
        Vec3 velocity = this.getDeltaMovement();
        
        // Calculate where we're going to be after this tick
        if (velocity.lengthSqr() > 0) {
            Vec3 endPos = startPos.add(velocity);
            
            // Use vanilla's ray tracing to find hits along the move vector
            HitResult hitResult = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            
            // On a hit the pellet stays where it was for this tick and ticksInAir is not counted;
            // after a bounce the new velocity takes effect next tick.
            if (hitResult.getType() != HitResult.Type.MISS) {
                // We hit something - handle it
                handleHit(hitResult);
                return; // Don't move further this tick
            }
            
            // No hit - check for entity hits in the movement box
            if (!level().isClientSide()) {
                // This sweep catches entities the ray missed, since it uses the whole bounding box
                // stretched along the move. It runs only on the server.
                AABB movementBox = this.getBoundingBox().expandTowards(velocity);
                for (Entity entity : level().getEntities(this, movementBox, this::canHitEntity)) {
                    if (entity != this.getOwner()) {
                        EntityHitResult entityHit = new EntityHitResult(entity);
                        handleHit(entityHit);
                        return;
                    }
                }
            }
            
            // No collision - move to new position
            this.setPos(endPos.x, endPos.y, endPos.z);
        }
        
        super.tick();

        // Spawn trail particles
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.CRIT,
                    this.getX(),
                    this.getY(),
                    this.getZ(),
                    1, // Count
                    0, 0, 0, // Spread
                    0 // Speed
            );
        }

        // Tick lifetime
        ticksInAir++;
        // The check is strictly greater than, so the pellet is removed on its 101st counted tick.
        if (ticksInAir > MAX_LIFETIME) {
            this.discard();
            return;
        }

        // Check if we left the world
        if (level().isOutsideBuildHeight(this.blockPosition())) {
            this.discard();
        }
    }

    private void handleHit(HitResult result) {
        if (result instanceof EntityHitResult entityHitResult) {
            onHitEntity(entityHitResult);
        } else {
            // Hit block
            if (bounces < maxBounces) {
                bounce(result);
            } else {
                // Out of bounces - split if allowed and discard
                if (bounceChildren) {
                    split();
                }
                this.discard();
            }
        }
    }

    /**
     * Reflects velocity about the hit face normal, then keeps 80% of it. For example (0.8, 0, 0)
     * hitting a face with normal (-1, 0, 0) gives dot -0.8, so it reflects to (-0.8, 0, 0) and
     * damps to (-0.64, 0, 0).
     */
    private void bounce(HitResult result) {
        Vec3 velocity = this.getDeltaMovement();
        Vec3 normal = Vec3.ZERO;

        if (result instanceof BlockHitResult blockResult) {
            Direction direction = blockResult.getDirection();
            normal = new Vec3(direction.getStepX(), direction.getStepY(), direction.getStepZ());
        } else {
            // Fallback to negative velocity if something weird happens
            normal = velocity.normalize().scale(-1);
        }

        // Reflect velocity
        double dotProduct = velocity.dot(normal);
        Vec3 reflected = velocity.subtract(normal.scale(2 * dotProduct));

        // Apply some damping
        Vec3 newVelocity = reflected.scale(0.8);
        this.setDeltaMovement(newVelocity);

        bounces++;


        // Add slight random variation
        double angle = this.random.nextDouble() * Math.PI * 2;
        // Adds up to 0.1 horizontally and ±0.05 vertically after damping, so bounce speed is not
        // exactly 80%.
        double spread = 0.1;
        Vec3 randomOffset = new Vec3(
                Math.cos(angle) * spread,
                (this.random.nextDouble() - 0.5) * spread,
                Math.sin(angle) * spread
        );
        this.setDeltaMovement(this.getDeltaMovement().add(randomOffset));
    }

    /**
     * Only the server spawns children; on a client this does nothing.
     */
    private void split() {
        if (this.level().isClientSide() || !(this.level() instanceof ServerLevel serverLevel))
            return;

        Vec3 pos = this.position();

        // Create 6 new pellets
        int splitCount = 6;
        for (int i = 0; i < splitCount; i++) {
            // The owner is passed on so damage sources and mission credit still go to the original
            // shooter.
            RicochetPelletEntity pellet = new RicochetPelletEntity(ModEntities.RICOCHET_PELLET.get(), serverLevel, (LivingEntity) this.getOwner(), false); // False prevents them from splitting, so they won't split incessantly
            pellet.maxBounces = 3; // Children bounce a bit more
            pellet.setPos(pos.x, pos.y, pos.z);

            // Evenly spaced direction with random pitch
            double angle = (double) i / splitCount * Math.PI * 2;
            double pitch = (this.random.nextDouble() - 0.5) * Math.PI / 4; // Some vertical spread
            double speed = 0.8;

            double vx = Math.cos(pitch) * Math.cos(angle) * speed;
            double vy = Math.sin(pitch) * speed;
            double vz = Math.cos(pitch) * Math.sin(angle) * speed;

            // shoot normalizes the vector and rescales it to speed, and with zero inaccuracy there
            // is no spread.
            pellet.shoot(vx, vy, vz, (float) speed, 0);
            serverLevel.addFreshEntity(pellet);
        }

        // Splash particles
        serverLevel.sendParticles(
                ParticleTypes.EXPLOSION,
                pos.x, pos.y, pos.z,
                5,
                0.3, 0.3, 0.3,
                0.1);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);

        if (this.level().isClientSide())
            return;

        // Ignore collision with owner
        if (result.getEntity() == this.getOwner())
            return;

        // If we hit a WeakTntEntity, discard both
        if (result.getEntity() instanceof WeakTntEntity weakTnt) {
            // A weak TNT hit removes both entities, with no split, damage or stun.
            weakTnt.discard();
            this.discard();
            return;
        }

        // If we hit something that isn't us, split!
        ServerLevel serverLevel = (ServerLevel) this.level();
        // The split comes before damage, so children spawn even when the target is then ignored.
        if (bounceChildren) {
            split();
        }

        if (result.getEntity() instanceof LivingEntity livingEntity) {
            // Damage non-players; players don't take damage
            if (!(livingEntity instanceof Player)) {
                LivingEntity owner = (LivingEntity) this.getOwner();
                DamageSource damageSource = owner != null
                        ? this.damageSources().mobAttack(owner)
                        : this.damageSources().generic();
                // Without an owner the damage is generic, so it is not tied to any attacker.
                livingEntity.hurtServer(serverLevel, damageSource, (float) damage);
            }

            // Inflict stun based on mob type
            if (livingEntity instanceof RedMonkeyEntity redMonkey && !redMonkey.isStunned()) {
                // Respect invincibility frames (prevent rapid re-stuns and anger bypass)
                if (redMonkey.isInvincible()) {
                    this.discard();
                    return;
                }

                // Red Monkey Logic
                if (!redMonkey.isAngry()) {
                    // Not angry: Fully anger them immediately without stunning
                    redMonkey.setAngry(true);
                    // Play stun sound effect for cinematic feedback
                    this.level().playSound(null, redMonkey.getX(), redMonkey.getY(), redMonkey.getZ(),
                            ModSounds.STUN.get(), SoundSource.NEUTRAL, 1.0f, redMonkey.getSoundPitch());
                } else {
                    // Already angry: count a stun hit
                    boolean stunned = redMonkey.recordStunHit();
                    if (stunned) {
                        // 60 ticks is 3 seconds. The stun also clears anger, so the next hit
                        // angers it again.
                        redMonkey.setStunnedTimer(60);
                        redMonkey.setStunned(true);
                        redMonkey.setAngry(false);

                        // Mission tracking: ricochet stunned monkey
                        if (this.getOwner() instanceof ServerPlayer sp) {
                            MissionManager.onRicochetStunned(sp, redMonkey.getId());
                        }
                    }
                    this.level().playSound(null, redMonkey.getX(), redMonkey.getY(), redMonkey.getZ(),
                            ModSounds.STUN.get(), SoundSource.NEUTRAL, 1.0f, redMonkey.getSoundPitch());
                }
            } else if (livingEntity instanceof MonkeyEntity monkey) {
                // Other monkey logic
                boolean stunned = monkey.recordStunHit();
                if (stunned) {
                    monkey.setStunnedTimer(60);
                    monkey.setStunned(true); // Explicitly set since we call recordStunHit manually

                    // Mission tracking: ricochet stunned monkey
                    if (this.getOwner() instanceof ServerPlayer sp) {
                        MissionManager.onRicochetStunned(sp, monkey.getId());
                    }
                }
                // Play stun sound effect for cinematic feedback
                this.level().playSound(null, monkey.getX(), monkey.getY(), monkey.getZ(),
                        ModSounds.STUN.get(), SoundSource.NEUTRAL, 1.0f, monkey.getSoundPitch());
            }

            // Apply Ice Soap-like debuffs (extra freeze effect)
            if (!(livingEntity instanceof MonkeyEntity) && !(livingEntity instanceof Player)) {
                // An amplifier of 10 is Slowness XI.
                livingEntity.addEffect(new MobEffectInstance(
                        MobEffects.SLOWNESS,
                        60, // 3 seconds
                        10, // Very high amplifier = effectively immobilized
                        false, // not ambient
                        false, // no particles
                        true // show icon
                ));
                livingEntity.addEffect(new MobEffectInstance(
                        MobEffects.WEAKNESS,
                        60, // 3 seconds
                        0,
                        false,
                        false,
                        true));

                // Stop any navigation if it's a mob
                if (livingEntity instanceof PathfinderMob pathfinderMob) {
                    pathfinderMob.getNavigation().stop();
                }
            }
        }

        this.discard();
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);

        if (!this.level().isClientSide()) {
            // No impact particles - splitting handles this visually
        }
    }

    /**
     * velocity sets the final speed in blocks per tick, since the direction is normalized first.
     */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize();

        // Apply inaccuracy if specified
        Vec3 finalDirection = direction;
        if (inaccuracy > 0) {
            // The helper axis is swapped for pure x-axis directions, because a cross product with
            // a parallel axis would be zero.
            Vec3 perpendicular = direction.y == 0 && direction.z == 0
                    ? new Vec3(0, 1, 0)
                    : new Vec3(1, 0, 0);
            Vec3 cross1 = direction.cross(perpendicular).normalize();
            Vec3 cross2 = direction.cross(cross1).normalize();

            double angle = random.nextDouble() * Math.PI * 2;
            // Gives an offset of up to half of inaccuracy in either direction, converted to
            // radians with π/180.
            double spreadAmount = (random.nextDouble() - 0.5) * inaccuracy * 0.01745329238474369; // degrees to radians

            finalDirection = direction
                    .add(cross1.scale(Math.cos(angle) * spreadAmount))
                    .add(cross2.scale(Math.sin(angle) * spreadAmount))
                    .normalize();
        }

        Vec3 velocity_vec = finalDirection.scale(velocity);
        this.setDeltaMovement(velocity_vec);
    }
}
