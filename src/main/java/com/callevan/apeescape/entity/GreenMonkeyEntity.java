package com.callevan.apeescape.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Represents the Green Monkey variant with rocket launcher ability.
 * This monkey will:
 * 1. Fire bursts of 2 rockets at a visible player while escaping or when cornered
 * 2. Keep escaping while rocketing and until the player is far enough away
 * 3. Drop green shorts
 * 
 * Common monkey behavior lives in MonkeyEntity; only rocket-specific behavior is here.
 */
public class GreenMonkeyEntity extends MonkeyEntity {
    // Entity data accessors for networking (must be synced between server and client)
    private static final EntityDataAccessor<Boolean> DATA_ROCKETING =
            SynchedEntityData.defineId(GreenMonkeyEntity.class, EntityDataSerializers.BOOLEAN);
    private static final boolean DEFAULT_ROCKETING = false;
    
    // Track when rocket launching started (for animation timing sync)
    private static final EntityDataAccessor<Integer> DATA_ROCKET_ANIMATION_START_TICK =
            SynchedEntityData.defineId(GreenMonkeyEntity.class, EntityDataSerializers.INT);
    private static final int DEFAULT_ROCKET_ANIMATION_START_TICK = 0;
    
    private int rocketTimer = 0; // Timer for rocket launching
    private static final int ROCKET_DURATION = 40; // 2 seconds
    private int rocketsToShoot = 0; // Number of rockets remaining to shoot
    private static final int ROCKETS_PER_BURST = 2; // Shoot 2 rockets slowly
    private int rocketShootDelay = 10; // Ticks between rockets
    private static final int ROCKET_SHOOT_DELAY = 10; // 0.5 seconds between rockets
    private Player rocketTarget = null; // Target player for rockets
    private int rocketCooldown = 0; // Cooldown ticks before rocket ability can be used again
    private static final int ROCKET_COOLDOWN_TICKS = 80; // 4 seconds cooldown between rocket bursts
    private static final double ROCKET_MIN_DISTANCE = 8.0; // Green monkey tries to stay at least this distance from player
    
    /**
     * Creates a new GreenMonkeyEntity with the specified type and level.
     * 
     * @param type The entity type
     * @param level The level/world
     */
    public GreenMonkeyEntity(EntityType<? extends GreenMonkeyEntity> type, Level level) {
        super(type, level);
    }
    
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ROCKETING, DEFAULT_ROCKETING);
        builder.define(DATA_ROCKET_ANIMATION_START_TICK, DEFAULT_ROCKET_ANIMATION_START_TICK);
    }
    
    /**
     * Creates the entity attributes for green monkey variant.
     * 
     * @return AttributeSupplier builder for entity attributes
     */
    public static AttributeSupplier.Builder createGreenAttributes() {
        return MonkeyEntity.createAttributes()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.35);
    }
    
    @Override
    public net.minecraft.world.item.ItemStack getDropItem() {
        return new net.minecraft.world.item.ItemStack(com.callevan.apeescape.registry.ModItems.GREEN_SHORTS.get(), getDropCount());
    }
    
    /**
     * Gets whether this monkey is currently launching rockets.
     * Uses SynchedEntityData for automatic network synchronization.
     * 
     * @return true if rocketing, false otherwise
     */
    public boolean isRocketing() {
        return this.entityData.get(DATA_ROCKETING);
    }
    
    /**
     * Sets whether this monkey is launching rockets.
     * This automatically syncs to all clients via EntityData.
     * 
     * @param rocketing true to start rocketing, false to stop
     */
    public void setRocketing(boolean rocketing) {
        boolean wasRocketing = isRocketing();
        // Only modify entityData on server side (client is read-only)
        if (!this.level().isClientSide()) {
            this.entityData.set(DATA_ROCKETING, rocketing);
        }
        
        if (rocketing && !wasRocketing) {
            // Starting rocketing
            rocketTimer = ROCKET_DURATION;
            // Track when animation started (for client sync)
            int startTick = this.tickCount;
            if (!this.level().isClientSide()) {
                this.entityData.set(DATA_ROCKET_ANIMATION_START_TICK, startTick);
            }
            // Disable movement during rocketing
            this.goalSelector.disableControlFlag(net.minecraft.world.entity.ai.goal.Goal.Flag.MOVE);
            this.getNavigation().stop();
            // Stop horizontal movement, keep vertical motion
            this.setDeltaMovement(this.getDeltaMovement().multiply(0, 1, 0));
        } else if (!rocketing && wasRocketing) {
            // Stopping rocketing
            rocketTimer = 0;
            rocketsToShoot = 0;
            rocketShootDelay = 0;
            rocketTarget = null;
            if (!this.level().isClientSide()) {
                this.entityData.set(DATA_ROCKET_ANIMATION_START_TICK, 0);
            }
            // Set cooldown before rocket ability can be used again
            rocketCooldown = ROCKET_COOLDOWN_TICKS;
            // Re-enable movement after rocketing
            this.goalSelector.enableControlFlag(net.minecraft.world.entity.ai.goal.Goal.Flag.MOVE);
        }
    }
    
    /**
     * Gets the game tick when the rocket launch animation started.
     * Used by client-side renderers to sync animations.
     * 
     * @return The tick count when animation started, or 0 if not rocketing
     */
    public int getRocketAnimationStartTick() {
        return this.entityData.get(DATA_ROCKET_ANIMATION_START_TICK);
    }
    
    @Override
    public void setEscaping(boolean escaping) {
        // Prevent escaping while rocketing
        if (!escaping && isRocketing()) {
            return; // Can't stop escaping while rocketing
        }
        super.setEscaping(escaping);
    }
    
    @Override
    protected void addBaseGoals() {
        // Float Goal - so monkey stays in water
        this.goalSelector.addGoal(0, new net.minecraft.world.entity.ai.goal.FloatGoal(this));
        
        // Green Monkey-specific avoid player goal - will continue escaping if rocket AI is active
        // This extends the parent's avoid goal but overrides canContinueToUse() to prevent stopping
        // during rocket pathfinding when target is between 8-16 blocks away
        this.goalSelector.addGoal(1, new GreenMonkeyAvoidPlayerGoal(this, Player.class, 10.0F, 1.0D, 1.5D));
        
        // Random stroll (lower priority than avoid)
        this.goalSelector.addGoal(3, new net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal(this, 1.0D));
        
        // Look around when idle
        this.goalSelector.addGoal(5, new net.minecraft.world.entity.ai.goal.RandomLookAroundGoal(this));
    }
    
    /**
     * Override to add green monkey-specific rocket launching goal.
     */
    @Override
    protected void addVariantGoals() {
        // Rocket launching goal - same priority as random stroll, lower than avoid
        this.goalSelector.addGoal(3, new GreenMonkeyRocketGoal(this));
    }
    
    /**
     * Override to add rocket AI when monkey can't move.
     * If cornered and the player is visible, fire a rocket burst when the ability is ready.
     */
    @Override
    protected void onCorneredBy(Player player, Vec3 threatPos) {
        if (!canUseCorneredResponse()) {
            return;
        }
        // Start rocket launch if can see player, cooldown is over, and not already rocketing
        if (player != null && !isRocketing() && rocketCooldown <= 0) {
            // Check if we can see the player (line of sight check)
            if (this.getSensing().hasLineOfSight(player)) {
                // Set up rocket launch
                this.rocketTarget = player;
                this.rocketsToShoot = ROCKETS_PER_BURST;
                this.rocketShootDelay = 5; // Shorter delay when cornered
                this.setRocketing(true);
            }
        }
        
        // Also do normal cornering response
        super.onCorneredBy(player, threatPos);
    }
    
    /**
     * Override tick to handle rocketing behavior on the server: keeps the monkey still and
     * facing its target, fires rockets on a delay, and decides whether to keep escaping afterwards.
     */
    @Override
    public void tick() {
        super.tick();
        
        if (!this.level().isClientSide()) {
            // Update rocket cooldown timer
            if (rocketCooldown > 0) {
                rocketCooldown--;
            }
            
            // Handle rocketing state
            if (isRocketing()) {
                // Keep monkey in place (no horizontal movement)
                this.goalSelector.disableControlFlag(net.minecraft.world.entity.ai.goal.Goal.Flag.MOVE);
                this.getNavigation().stop();
                this.setDeltaMovement(this.getDeltaMovement().multiply(0, 1, 0));
                
                // Rotate to face player when shooting (only on horizontal axis - yaw, not pitch)
                if (rocketTarget != null && !rocketTarget.isRemoved()) {
                    Vec3 toPlayer = rocketTarget.position().subtract(this.position());
                    double horizontalDistance = Math.sqrt(toPlayer.x * toPlayer.x + toPlayer.z * toPlayer.z);
                    
                    // Only rotate on horizontal axis (yaw) if there's meaningful horizontal distance
                    if (horizontalDistance > 0.001) {
                        float yaw = (float)(Math.atan2(toPlayer.z, toPlayer.x) * 180.0 / Math.PI) - 90.0F;
                        // Only update yaw (horizontal rotation), never pitch (vertical rotation)
                        this.setYRot(yaw);
                        this.yRotO = yaw;
                    }
                    
                    // Also rotate head to face player
                    this.getLookControl().setLookAt(rocketTarget, 30.0F, this.getMaxHeadXRot());
                }
                
                // Handle rocket shooting timing
                if (rocketTimer > 0) {
                    rocketTimer--;
                    
                    // Shoot rockets slowly
                    if (rocketsToShoot > 0) {
                        if (rocketShootDelay > 0) {
                            rocketShootDelay--;
                        } else {
                            // Time to shoot a rocket
                            if (rocketTarget != null && !rocketTarget.isRemoved()) {
                                shootRocketAt(rocketTarget);
                            }
                            rocketsToShoot--;
                            if (rocketsToShoot > 0) {
                                rocketShootDelay = ROCKET_SHOOT_DELAY;
                            }
                        }
                    }
                } else {
                    // Rocketing finished - check if we need to escape to maintain distance
                    // setRocketing(false) clears the target, so keep it for the distance check
                    Player finishedTarget = rocketTarget;
                    setRocketing(false);
                    // Re-enable movement after rocketing
                    this.goalSelector.enableControlFlag(net.minecraft.world.entity.ai.goal.Goal.Flag.MOVE);
                    
                    // Check if we need to escape to maintain minimum distance
                    if (finishedTarget != null && !finishedTarget.isRemoved()) {
                        double distance = this.distanceTo(finishedTarget);
                        if (distance < ROCKET_MIN_DISTANCE) {
                            this.setEscaping(true);
                        } else {
                            this.setEscaping(false);
                        }
                    }
                }
            } else {
                if (this.isEscaping() && !isRocketing()) {
                    // Re-enable movement if escaping
                    this.goalSelector.enableControlFlag(net.minecraft.world.entity.ai.goal.Goal.Flag.MOVE);
                }
            }
        }
    }
    
    /**
     * Shoots a rocket at a player.
     * This method is called on the server side and spawns the rocket entity.
     * 
     * @param target The player to shoot at
     */
    protected void shootRocketAt(Player target) {
        if (this.level().isClientSide()) {
            return; // Only shoot on server side
        }
        
        if (this.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            // Create rocket entity from registry
            net.minecraft.world.entity.EntityType<com.callevan.apeescape.entity.RocketEntity> rocketType = 
                    com.callevan.apeescape.registry.ModEntities.ROCKET.get();
            if (rocketType == null) {
                return; // Entity type not registered, can't shoot rocket
            }
            
            com.callevan.apeescape.entity.RocketEntity rocket = 
                    new com.callevan.apeescape.entity.RocketEntity(rocketType, serverLevel, this, target);
            
            // Position rocket at the monkey's head
            double spawnX = this.getX();
            double spawnY = this.getY() + this.getEyeHeight() - 0.1; // Slightly below eye height
            double spawnZ = this.getZ();
            
            rocket.setPos(spawnX, spawnY, spawnZ);
            
            // Set 7 damage for green monkey rockets (3.5 hearts = 7 health)
            rocket.setDamage(7.0);
            
            // Add rocket to world (server side)
            serverLevel.addFreshEntity(rocket);
            
            // Shoot straight up to get above monkey
            rocket.shoot(0.0, 1.0, 0.0, 1.0F, 0.0F);
        }
    }
    
    /**
     * Custom avoid goal for Green Monkey that continues escaping during rocket AI activation
     * and while the player is still within 16 blocks.
     */
    static class GreenMonkeyAvoidPlayerGoal extends MonkeyEntity.MonkeyAvoidPlayerGoal {
        private static final double ROCKET_ACTIVATION_DISTANCE = 16.0; // Keep escaping while player is within 16 blocks
        
        private final GreenMonkeyEntity greenMonkey;
        
        public GreenMonkeyAvoidPlayerGoal(GreenMonkeyEntity greenMonkey, Class<Player> avoidClass, float maxDist, double walkSpeedMod, double sprintSpeedMod) {
            super(greenMonkey, avoidClass, maxDist, walkSpeedMod, sprintSpeedMod);
            this.greenMonkey = greenMonkey;
        }
        
        @Override
        public boolean canContinueToUse() {
            // Don't continue escaping if stunned
            if (greenMonkey.isStunned()) {
                greenMonkey.setAlerted(false);
                greenMonkey.setEscaping(false);
                return false;
            }
            
            // If alerted (not escaping), continue for the full alert duration
            if (greenMonkey.isAlerted() && !greenMonkey.isEscaping()) {
                // Ensure toAvoid is set even when alerted (but not escaping)
                if (toAvoid == null) {
                    canUse(); // Try to find the player
                }
                return true; // Continue while alerted
            }
            
            // If escaping, continue until safe distance from player is reached
            if (greenMonkey.isEscaping()) {
                // If rocketing, always continue escaping
                if (greenMonkey.isRocketing()) {
                    return true; // Rocket AI is active, keep escaping
                }
                
                // Ensure toAvoid is set even when escaping
                if (toAvoid == null) {
                    canUse(); // Try to find the player
                }
                
                if (toAvoid != null) {
                    double distance = greenMonkey.distanceTo(toAvoid);
                    // Check if pathfinding is still in progress
                    boolean navInProgress = greenMonkey.getNavigation().getPath() != null;
                    boolean navIsDone = navInProgress && greenMonkey.getNavigation().getPath().isDone();
                    boolean stillMoving = greenMonkey.getNavigation().isInProgress();
                    
                    // Green monkey has special safe distance logic - continue until 8+ blocks away
                    if (distance < ROCKET_MIN_DISTANCE) {
                        // Too close - must keep escaping
                        if (navInProgress && !navIsDone) {
                            // Still navigating, continue
                            return true;
                        }
                        // Path done but still too close, or never had path - keep the goal running
                        // so tick() can create new paths
                        return true;
                    }
                    
                    // Still within 16 blocks - keep escaping
                    if (distance < ROCKET_ACTIVATION_DISTANCE) {
                        if (navInProgress && !navIsDone) {
                            return true; // Still navigating
                        }
                        if (stillMoving) {
                            return true;
                        }
                        // Path done - ask the parent, but stay active within range
                        boolean superResult = super.canContinueToUse();
                        if (!superResult && distance < ROCKET_ACTIVATION_DISTANCE) {
                            // Still within range, force continue
                            return true;
                        }
                        return superResult;
                    }
                    
                    // 16+ blocks away - stop escaping
                    greenMonkey.setEscaping(false);
                    return false;
                } else {
                    // No target found - check if pathfinding is still trying to reach escape location
                    boolean navInProgress = greenMonkey.getNavigation().getPath() != null;
                    boolean navIsDone = navInProgress && greenMonkey.getNavigation().getPath().isDone();
                    boolean stillMoving = greenMonkey.getNavigation().isInProgress();
                    
                    // If pathfinding hasn't reached the escape location yet, keep trying
                    if (navInProgress && !navIsDone) {
                        return true; // Still navigating to escape location
                    }
                    // If navigation is in progress but not done, keep trying
                    if (stillMoving) {
                        return true;
                    }
                    
                    // No target found and no path in progress - stop escaping
                    greenMonkey.setEscaping(false);
                    return false;
                }
            }
            
            // If not alerted and not escaping, but target exists, use default behavior
            if (toAvoid == null) {
                return false;
            }
            
            return super.canContinueToUse();
        }
        
        @Override
        public void tick() {
            // Continuously update escape path when escaping to prevent getting stuck
            if (greenMonkey.isEscaping() && !greenMonkey.isRocketing()) {
                // Check if path is done or missing
                boolean hasPath = greenMonkey.getNavigation().getPath() != null;
                boolean pathIsDone = hasPath && greenMonkey.getNavigation().getPath().isDone();
                
                // If path is done or missing, create a new escape path
                if ((!hasPath || pathIsDone) && toAvoid != null) {
                    if (this.createEscapePath() && path != null) {
                        // Use speedModifier 1.0D for green monkey
                        greenMonkey.getNavigation().moveTo(path, 1.0D);
                    }
                }
            }
            
            // Call parent's tick to handle normal escape logic
            super.tick();
        }
    }
    
    /**
     * Goal that makes the green monkey launch rockets at players.
     * While escaping, a burst of 2 rockets starts once pathfinding is done and a visible
     * player is between 8 and 16 blocks away.
     */
    protected static class GreenMonkeyRocketGoal extends net.minecraft.world.entity.ai.goal.Goal {
        private static final double ROCKET_MAX_DISTANCE = 16.0; // Maximum distance to shoot rockets
        
        private final GreenMonkeyEntity monkey;
        private Player targetPlayer;
        
        public GreenMonkeyRocketGoal(GreenMonkeyEntity monkey) {
            this.monkey = monkey;
        }
        
        @Override
        public boolean canUse() {
            // Can't shoot if stunned
            if (monkey.isStunned()) {
                return false;
            }
            
            // Can't shoot if already rocketing or cooldown hasn't reached 0 yet
            if (monkey.isRocketing() || monkey.rocketCooldown > 0) {
                return false;
            }
            
            // Not escaping, don't rocket
            if (!monkey.isEscaping()) {
                return false;
            }
            
            // Find nearest player within 20 blocks
            Player nearestPlayer = monkey.level().getNearestPlayer(monkey, 20.0);
            if (nearestPlayer == null) {
                return false;
            }
            
            // Player must be between the minimum and maximum rocket distance
            double distance = monkey.distanceTo(nearestPlayer);
            if (distance < ROCKET_MIN_DISTANCE || distance > ROCKET_MAX_DISTANCE) {
                return false;
            }
            
            // Don't start rocketing if still pathfinding (wait until pathfinding is done)
            if (monkey.getNavigation().getPath() != null && !monkey.getNavigation().getPath().isDone()) {
                return false;
            }
            
            // Check line of sight
            boolean hasLineOfSight = monkey.getSensing().hasLineOfSight(nearestPlayer);
            if (!hasLineOfSight) {
                return false;
            }
            
            targetPlayer = nearestPlayer;
            return true;
        }
        
        @Override
        public boolean canContinueToUse() {
            // Stop if stunned
            if (monkey.isStunned()) {
                return false;
            }
            
            // Continue until rocketing is finished (handled in entity's tick())
            if (monkey.isRocketing()) {
                // Only check if the SAME target player is still valid and within range
                if (targetPlayer != null && !targetPlayer.isRemoved()) {
                    double distance = monkey.distanceTo(targetPlayer);
                    if (distance <= ROCKET_MAX_DISTANCE) {
                        return true;
                    }
                    // Target player moved too far, stop rocketing
                    monkey.setRocketing(false);
                    return false;
                }
                // Target player removed or null, but let current rocket finish
                return true;
            }
            
            return canUse();
        }
        
        @Override
        public void start() {
            monkey.setRocketing(true);
            monkey.rocketTarget = targetPlayer;
            monkey.rocketsToShoot = ROCKETS_PER_BURST;
            monkey.rocketShootDelay = 20; // 1 second initial delay
        }
        
        @Override
        public void tick() {
            // All rocket logic is in entity's tick() method
        }
        
        @Override
        public void stop() {
            if (monkey.isRocketing()) {
                monkey.setRocketing(false);
            }
            targetPlayer = null;
        }
    }
}
