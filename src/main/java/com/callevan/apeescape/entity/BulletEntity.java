package com.callevan.apeescape.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BulletEntity extends Projectile {
    private double damage = 2.0; // 1 heart of damage (1 heart = 2 health points)
    private int ticksInAir = 0;
    private static final int MAX_LIFETIME = 10; // Max 0.5 seconds (10 ticks at 20 TPS) to reach target
    private boolean applyStunOnHit = false; // Apply stun to monsters on hit
    
    public BulletEntity(net.minecraft.world.entity.EntityType<? extends BulletEntity> type, 
                       net.minecraft.world.level.Level level) {
        super(type, level);
        this.setNoGravity(true); // Bullets should fly straight
    }
    
    public BulletEntity(net.minecraft.world.entity.EntityType<? extends BulletEntity> type,
                       net.minecraft.world.level.Level level,
                       LivingEntity shooter) {
        this(type, level);
        this.setOwner(shooter);
    }
    
    public void setDamage(double damage) {
        this.damage = damage;
    }
    
    public void setApplyStunOnHit(boolean apply) {
        this.applyStunOnHit = apply;
    }
    
    public double getDamage() {
        return this.damage;
    }
    
    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        // No additional synced data
    }
    
    @Override
    protected boolean canHitEntity(Entity target) {
        // Can hit any entity except the shooter
        return super.canHitEntity(target) && target != this.getOwner();
    }
    
    @Override
    public void tick() {
        // Check for collision at the START of the tick, before moving
        Vec3 startPos = this.position();
        Vec3 velocity = this.getDeltaMovement();
        
        // Check if we're about to hit something before moving
        if (velocity.lengthSqr() > 0) {
            Vec3 endPos = startPos.add(velocity);
            
            // Check for a hit along the movement vector
            HitResult hitResult = ProjectileUtil.getHitResultOnMoveVector(this, 
                this::canHitEntity);
            
            if (hitResult.getType() != HitResult.Type.MISS) {
                // We hit something! Process the hit
                this.onHit(hitResult);
                return; // Stop processing this tick
            }
            
            // Also check for entity collisions (bounding box intersection)
            if (!this.level().isClientSide()) {
                AABB movementBox = this.getBoundingBox().expandTowards(velocity);
                for (Entity entity : this.level().getEntities(this, movementBox, 
                        this::canHitEntity)) {
                    if (entity != this.getOwner()) {
                        // Found an entity hit - create hit result
                        EntityHitResult entityHit = new EntityHitResult(entity);
                        this.onHitEntity(entityHit);
                        return; // Stop processing this tick
                    }
                }
            }
            
            // No collision detected, safe to move
            this.setPos(endPos.x, endPos.y, endPos.z);
        }
        
        super.tick();
        
        // Emit small smoke while the bullet is in flight
        if (this.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SMOKE,
                    this.getX(),
                    this.getY(),
                    this.getZ(),
                    1,
                    0.0D, 0.0D, 0.0D,
                    0.0D);
        }

        // Despawn after lifetime
        ticksInAir++;
        if (ticksInAir > MAX_LIFETIME) {
            this.discard();
            return;
        }
        
        // Despawn if outside build height
        if (this.level().isOutsideBuildHeight(this.blockPosition())) {
            this.discard();
        }
    }
    
    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        
        // Only apply damage on server side
        if (this.level().isClientSide()) {
            return;
        }
        
        // Don't hit the owner
        if (result.getEntity() == this.getOwner()) {
            return;
        }
        
        // Apply damage to entities (especially players)
        if (result.getEntity() instanceof LivingEntity living) {
            // Use DamageSource from shooter if available, otherwise generic
            DamageSource source;
            LivingEntity owner = (LivingEntity) this.getOwner();
            if (owner != null) {
                source = this.damageSources().mobAttack(owner);
            } else {
                source = this.damageSources().generic();
            }
            
            // Apply damage (server side)
            if (this.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                living.hurtServer(serverLevel, source, (float) this.damage);
            }
            
            // Apply stun effect if enabled and target is a monster
            if (applyStunOnHit && result.getEntity().getType().getCategory() == MobCategory.MONSTER) {
                // Apply slow and weakness effects to stun the monster
                // Slowness 10 (almost immobile) for 3 seconds
                living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 10, false, false, true));
                // Weakness 0 (reduces attack damage) for 3 seconds
                living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0, false, false, true));
            }
        }
        
        // Remove the bullet after hitting
        this.discard();
    }
    
    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        
        // Remove bullet on any hit
        if (!this.level().isClientSide()) {
            this.discard();
        }
    }
    
    /**
     * Set the bullet's velocity along the given direction, with optional random spread in degrees
     */
    public void shoot(double x, double y, double z, float speed, float inaccuracy) {
        // Normalize direction and set speed
        Vec3 direction = new Vec3(x, y, z).normalize();
        
        // Add inaccuracy if needed
        if (inaccuracy > 0.0F) {
            // Add some random spread to the direction
            Vec3 finalDirection = direction;
            // Create perpendicular vectors for spread
            Vec3 perpendicular = (direction.y == 0 && direction.z == 0) ? 
                new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            Vec3 cross1 = direction.cross(perpendicular).normalize();
            Vec3 cross2 = direction.cross(cross1).normalize();
            
            // Add random spread
            double angle = this.random.nextDouble() * Math.PI * 2;
            double spreadAmount = (this.random.nextDouble() - 0.5) * inaccuracy * 0.017453292F; // Convert degrees to radians
            
            finalDirection = finalDirection
                .add(cross1.scale(Math.cos(angle) * spreadAmount))
                .add(cross2.scale(Math.sin(angle) * spreadAmount))
                .normalize();
            
            direction = finalDirection;
        }
        
        // Set velocity
        Vec3 velocity = direction.scale(speed);
        this.setDeltaMovement(velocity);
    }
}
