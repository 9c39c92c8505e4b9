package com.callevan.apeescape.entity;

import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BlackMonkeyEntity extends MonkeyEntity {
    protected int shootCooldown = 0;
    protected static final int SHOOT_COOLDOWN = 20; // 1 second between bursts
    int bulletsInBurst = 0;
    static final int BURST_SIZE = 5; // 5 bullets per burst
    int burstDelay = 0;
    static final int BURST_DELAY = 7; // Ticks between bullets in burst (350ms at 20 TPS)
    Player shootingTarget = null; // Player being shot at during burst
    int postBurstFaceTimer = 0; // Keep facing player for a few ticks after burst
    static final int POST_BURST_FACE_DURATION = 10; // Ticks to face player after burst (0.5 seconds)

    public BlackMonkeyEntity(EntityType<? extends BlackMonkeyEntity> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createBlackAttributes() {
        return createAttributes()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.3);
    }

    @Override
    public ItemStack getDropItem() {
        return new ItemStack(ModItems.BLACK_SHORTS.get(), getDropCount());
    }
    
    /**
     * Only a stop is held back while bullets remain; setEscaping(true) always passes through.
     */
    @Override
    public void setEscaping(boolean escaping) {
        // Block stopping escape while shooting gun to prevent flickering
        if (!escaping && bulletsInBurst > 0) {
            return; // Block the stop - shooting gun takes priority
        }
        super.setEscaping(escaping);
    }
    
    @Override
    protected void addVariantGoals() {
        // Black monkeys shoot gun at player when escaping
        goalSelector.addGoal(3, new MonkeyShootGunGoal(this));
    }
    
    @Override
    protected void onCorneredBy(Player player, Vec3 threatPos) {
        if (!canUseCorneredResponse()) {
            return;
        }

        // First, shoot gun at player if possible
        if (player != null && shootCooldown <= 0 && !getMainHandItem().isEmpty() &&
            getMainHandItem().getItem() == com.callevan.apeescape.registry.ModItems.GUN.get()) {
            // Start shooting burst - this will set shootingTarget and start the burst
            shootingTarget = player;
            // Set before calling super, so the setEscaping guard already sees the pending burst
            // during that call.
            bulletsInBurst = BURST_SIZE;
            burstDelay = 0;
            // The cooldown of 20 ticks runs out before a 32-tick burst ends, so a new start can
            // arrive mid-burst and reset the count back to BURST_SIZE.
            shootCooldown = SHOOT_COOLDOWN;
            // Burst will be handled in tick()
        }

        // Then do the jump
        super.onCorneredBy(player, threatPos);
    }
    
    @Override
    public void tick() {
        super.tick();
        
        // Handle shoot cooldown
        if (shootCooldown > 0) {
            // Both timers count down before the burst section, because its early returns would
            // otherwise skip them.
            shootCooldown--;
        }
        
        // Handle post-burst facing timer - keep facing player briefly after burst completes
        if (postBurstFaceTimer > 0) {
            postBurstFaceTimer--;
            // Only the step down to zero clears the target, so a target set while the timer is
            // already 0 stays until something else clears it.
            if (postBurstFaceTimer == 0) {
                // Timer expired - clear shooting target and resume normal rotation
                shootingTarget = null;
            }
        }
        
        // Continuously rotate towards player while shooting or during post-burst facing
        if (shootingTarget != null && !shootingTarget.isRemoved()) {
            // Get the vector from monkey to player (horizontal only)
            Vec3 toPlayer = shootingTarget.position().subtract(this.position());
            double horizontalDistance = Math.sqrt(toPlayer.x * toPlayer.x + toPlayer.z * toPlayer.z);
            
            // With the player straight above or below there is no horizontal direction, so the yaw
            // is left unchanged.
            if (horizontalDistance > 0.001) {
                // Calculate yaw (horizontal rotation) towards player
                float yaw = (float) (Math.atan2(toPlayer.z, toPlayer.x) * 180.0 / Math.PI) - 90.0F;
                
                // Set body rotation immediately to face player (for hitbox)
                this.setYRot(yaw);
                // Setting the previous-tick rotation too means the turn is not interpolated over a
                // frame.
                this.yRotO = yaw;
            }
            
            // Also use look control for head rotation
            this.getLookControl().setLookAt(shootingTarget, 30.0F, this.getMaxHeadXRot());
        } else if (shootingTarget != null && shootingTarget.isRemoved()) {
            // Clear target if player is removed
            shootingTarget = null;
            postBurstFaceTimer = 0;
        }
        
        // Handle multi-bullet burst firing
        if (bulletsInBurst > 0) {
            // Only shoot if we have gun equipped
            if (getMainHandItem().isEmpty() || getMainHandItem().getItem() != com.callevan.apeescape.registry.ModItems.GUN.get()) {
                // Lost gun, stop shooting
                bulletsInBurst = 0;
                burstDelay = 0;
                shootingTarget = null;
                // Movement goals are disabled on every burst tick, so every path that ends a burst
                // has to re-enable them.
                goalSelector.enableControlFlag(net.minecraft.world.entity.ai.goal.Goal.Flag.MOVE);
                return;
            }
            
            // Prevent monkey from pacing while shooting - disable movement goals
            goalSelector.disableControlFlag(net.minecraft.world.entity.ai.goal.Goal.Flag.MOVE);
            
            // Stop all horizontal movement while shooting to prevent pacing
            net.minecraft.world.phys.Vec3 currentMovement = this.getDeltaMovement();
            // Vertical speed is kept so the monkey still falls or finishes a jump while firing.
            this.setDeltaMovement(currentMovement.multiply(0, 1, 0)); // Keep Y movement, stop X/Z
            
            // Wait for burst delay between bullets
            if (burstDelay > 0) {
                burstDelay--;
                return;
            }
            
            // Find the nearest player to shoot at
            Player player = this.level().getNearestPlayer(this, 16.0);
            if (player != null && shootingTarget == null) {
                shootingTarget = player;
            }
            
            // Spawn bullet if player is still nearby and escaping
            if (player != null && this.isEscaping() && !isStunned()) {
                if (shootingTarget == null) {
                    shootingTarget = player;
                }
                // The bullet goes to the nearest player within 16 blocks, who may not be the
                // shootingTarget being faced.
                shootBulletAt(player);
            }
            
            // Decrement burst count
            bulletsInBurst--;
            
            // Set delay for next bullet or end burst
            if (bulletsInBurst > 0) {
                // The countdown returns on each of the next 7 ticks and fires on the 8th, so
                // bullets leave 8 ticks apart and a 5-bullet burst spans 32 ticks from first to
                // last shot.
                burstDelay = BURST_DELAY;
            } else {
                // Burst complete - resume movement and keep facing player briefly
                goalSelector.enableControlFlag(net.minecraft.world.entity.ai.goal.Goal.Flag.MOVE);
                // Facing continues for these 10 ticks and ends when the timer reaches zero. A
                // bullet slot is used up even when no bullet spawned, so the burst ends on
                // schedule either way.
                postBurstFaceTimer = POST_BURST_FACE_DURATION;
            }
        }
    }
    
    /**
     * AI Goal that makes black monkeys shoot at the player when they're escaping
     */
    protected static class MonkeyShootGunGoal extends net.minecraft.world.entity.ai.goal.Goal {
        private final BlackMonkeyEntity monkey;
        private Player targetPlayer;
        private int shootTimer = 0;
        private static final int INITIAL_SHOOT_DELAY = 40; // 2 seconds before first shot
        private static final int SHOOT_INTERVAL = 60; // Shoot every 3 seconds (60 ticks)
        
        public MonkeyShootGunGoal(BlackMonkeyEntity monkey) {
            this.monkey = monkey;
        }
        
        @Override
        public boolean canUse() {
            // Only use when escaping, not stunned, and not alerted
            if (!monkey.isEscaping()) {
                return false;
            }
            
            if (monkey.isStunned()) {
                return false;
            }
            
            // If monkey is in alert mode, don't shoot
            if (monkey.isAlerted()) {
                return false;
            }
            
            // Check if player is nearby
            Player player = monkey.level().getNearestPlayer(monkey, 20.0);
            if (player == null) {
                return false;
            }
            
            // Check line of sight
            boolean hasLineOfSight = monkey.getSensing().hasLineOfSight(player);
            if (!hasLineOfSight) {
                return false;
            }
            
            targetPlayer = player;
            return true;
        }
        
        @Override
        public boolean canContinueToUse() {
            // Continue shooting while conditions are met
            boolean canContinue = this.canUse();
            return canContinue;
        }
        
        @Override
        public void start() {
            shootTimer = INITIAL_SHOOT_DELAY;
        }
        
        @Override
        public void tick() {
            if (targetPlayer == null) {
                return;
            }
            
            // Continuously rotate towards player while shooting
            // Get the vector from monkey to player (horizontal only)
            Vec3 toPlayer = targetPlayer.position().subtract(monkey.position());
            double horizontalDistance = Math.sqrt(toPlayer.x * toPlayer.x + toPlayer.z * toPlayer.z);
            
            if (horizontalDistance > 0.001) {
                // Calculate yaw (horizontal rotation) towards player
                float yaw = (float) (Math.atan2(toPlayer.z, toPlayer.x) * 180.0 / Math.PI) - 90.0F;
                
                // Set body rotation immediately to face player
                monkey.setYRot(yaw);
                monkey.yRotO = yaw;
            }
            
            // Also use look control for head rotation
            monkey.getLookControl().setLookAt(targetPlayer, 30.0F, monkey.getMaxHeadXRot());
            
            // The first burst comes 40 ticks after start, then one every 60. The timer resets even
            // when no burst could start, so a skipped burst waits the full interval.
            if (shootTimer > 0) {
                shootTimer--;
            } else {
                // Start a burst if we can shoot
                if (monkey.shootCooldown <= 0 && !monkey.getMainHandItem().isEmpty() && 
                    monkey.getMainHandItem().getItem() == com.callevan.apeescape.registry.ModItems.GUN.get()) {
                    // Make sure we're looking at the player before shooting
                    monkey.getLookControl().setLookAt(targetPlayer, 30.0F, monkey.getMaxHeadXRot());
                    // Start multi-bullet burst (5 bullets)
                    monkey.bulletsInBurst = BlackMonkeyEntity.BURST_SIZE;
                    monkey.burstDelay = 0; // Shoot first bullet immediately
                    monkey.shootCooldown = BlackMonkeyEntity.SHOOT_COOLDOWN;
                    monkey.shootingTarget = targetPlayer;
                }
                
                // Reset timer for next burst
                shootTimer = SHOOT_INTERVAL;
            }
        }
        
        @Override
        public void stop() {
            // Stop burst when goal stops
            monkey.bulletsInBurst = 0;
            // Clearing bulletsInBurst also lets setEscaping(false) through again.
            monkey.burstDelay = 0;
            monkey.shootingTarget = null; // Stop facing player
            // Re-enable movement goals when we stop shooting
            monkey.goalSelector.enableControlFlag(net.minecraft.world.entity.ai.goal.Goal.Flag.MOVE);
            targetPlayer = null;
            shootTimer = 0;
        }
    }
    
    /**
     * Shoot a bullet at the target player with some lead prediction
     */
    protected void shootBulletAt(Player target) {
        if (level().isClientSide()) {
            return;
        }

        // Always spawn bullets from the server
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        
        EntityType<BulletEntity> bulletType = ModEntities.BULLET.get();
        if (bulletType == null) {
            return;
        }
        BulletEntity bullet = new BulletEntity(bulletType, serverLevel, this);
        
        // Spawn from monkey's position - single bullet from center
        // Get monkey's exact position
        double spawnX = this.getX();
        double spawnY = this.getY() + this.getEyeHeight() - 0.1; // Slightly below eye
        double spawnZ = this.getZ();
        
        // Set bullet position at the monkey's center
        bullet.setPos(spawnX, spawnY, spawnZ);
        
        // Set damage
        bullet.setDamage(2.0);
        
        // Aim from eye height towards the target
        Vec3 shooterPos = this.position().add(0, this.getEyeHeight(), 0);
        Vec3 targetPos = target.position().add(0, target.getBbHeight() * 0.5, 0); // Aim for body center
        
        // Calculate bullet speed and predict where player will be
        float bulletSpeed = 2.0F;
        Vec3 toTarget = targetPos.subtract(shooterPos);
        double distance = toTarget.length();
        
        // Prevent shooting at very close targets
        if (distance < 0.1) {
            // The bullet was never added to the level, so it is only discarded.
            bullet.discard();
            return;
        }
        
        // Speed and player velocity are both per tick, so this is in ticks. At 10 blocks and speed
        // 2 it is 5 ticks, and a player moving 0.2 blocks per tick is led by 1 block.
        double timeToTarget = distance / bulletSpeed;
        
        // Predict player position based on their velocity
        Vec3 playerVelocity = target.getDeltaMovement();
        Vec3 predictedTargetPos = targetPos.add(playerVelocity.scale(timeToTarget));
        
        // Calculate direction to predicted position
        Vec3 toPredictedTarget = predictedTargetPos.subtract(shooterPos);
        Vec3 direction = toPredictedTarget.normalize();
        
        // Add some spread/recoil for realism (less spread for better accuracy)
        double spreadAngle = 0.015; // Small spread angle
        // Crossing a direction along the X axis with (1,0,0) gives a zero vector, so Y is used
        // there instead.
        Vec3 perpendicular = (direction.y == 0 && direction.z == 0) ? 
            new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 cross1 = direction.cross(perpendicular).normalize();
        // cross1 and cross2 are perpendicular to the direction and to each other, and span the
        // plane the spread is sampled in.
        Vec3 cross2 = direction.cross(cross1).normalize();
        
        // Add small random spread using cone sampling
        double angle = random.nextDouble() * Math.PI * 2;
        // The offset lies in [-0.0075, 0.0075), which is at most about 0.43 degrees off the aimed
        // line.
        double spreadAmount = (random.nextDouble() - 0.5) * spreadAngle;
        Vec3 spreadDirection = direction
            .add(cross1.scale(Math.cos(angle) * spreadAmount))
            .add(cross2.scale(Math.sin(angle) * spreadAmount))
            .normalize();
        
        // Shoot the bullet
        float finalSpeed = bulletSpeed;
        // Zero inaccuracy stops shoot from adding more spread on top of the cone above.
        float inaccuracy = 0.0F; // We already added spread above
        bullet.shoot(spreadDirection.x, spreadDirection.y, spreadDirection.z, finalSpeed, inaccuracy);
        
        // Spawn the bullet
        serverLevel.addFreshEntity(bullet);
    }
}
