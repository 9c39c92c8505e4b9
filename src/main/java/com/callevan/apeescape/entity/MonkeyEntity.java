package com.callevan.apeescape.entity;

import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.registry.ModSounds;
import com.callevan.apeescape.util.PipotchiHelper;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Alerted, escaping, stunned, tethered, name, alpha and stun reaction live in synced data. Timers,
 * hit count, threat memory and the cornered cooldown are plain fields. setAlerted, setEscaping and
 * setStunned write synced data only on the server but update the plain fields on whichever side
 * calls them.
 */
public class MonkeyEntity extends PathfinderMob {
    
    public float getAlertRange() {
        return 10.0f;
    }
    
    private static final EntityDataAccessor<Boolean> DATA_ALERTED = SynchedEntityData.defineId(MonkeyEntity.class, EntityDataSerializers.BOOLEAN);
    private static final boolean DEFAULT_ALERTED = false;
    private static final EntityDataAccessor<Boolean> DATA_ESCAPING = SynchedEntityData.defineId(MonkeyEntity.class, EntityDataSerializers.BOOLEAN);
    private static final boolean DEFAULT_ESCAPING = false;
    private static final EntityDataAccessor<Boolean> DATA_STUNNED = SynchedEntityData.defineId(MonkeyEntity.class, EntityDataSerializers.BOOLEAN);
    private static final boolean DEFAULT_STUNNED = false;
    private static final EntityDataAccessor<Boolean> DATA_TETHERED_TO_BALLOON = SynchedEntityData.defineId(MonkeyEntity.class, EntityDataSerializers.BOOLEAN);
    private static final boolean DEFAULT_TETHERED_TO_BALLOON = false;
    private static final EntityDataAccessor<String> DATA_NAME = SynchedEntityData.defineId(MonkeyEntity.class, EntityDataSerializers.STRING);
    private static final String DEFAULT_NAME = "Al";
    private static final EntityDataAccessor<Boolean> DATA_ALPHA = SynchedEntityData.defineId(MonkeyEntity.class, EntityDataSerializers.BOOLEAN);
    private static final boolean DEFAULT_ALPHA = false;
    private static final EntityDataAccessor<Integer> DATA_STUN_REACTION_TICKS = SynchedEntityData.defineId(MonkeyEntity.class, EntityDataSerializers.INT);
    private static final int DEFAULT_STUN_REACTION_TICKS = 0;
    private int stunHitsReceived = 0; // Tracks hits received while stunned (3 hits = death for Alpha)
    private static final Identifier ALPHA_DAMAGE_MODIFIER_ID = Identifier.fromNamespaceAndPath("apeescape", "alpha_damage");
    private boolean wasEverAlerted = false; // Track if monkey was ever alerted (for persistence)
    private int alertTimer = 0;
    private static final int ALERT_DURATION = 5; // 0.25 seconds (5 ticks) before escaping
    private int alertAnimationStartTick = 0; // When the excited animation started (for smooth transition to walk)
    private int stunnedTimer = 0;
    private static final int THREAT_MEMORY_TICKS = 120;
    private Vec3 lastThreatPos = null;
    private int lastThreatTick = -THREAT_MEMORY_TICKS;
    private boolean lastThreatWasHeard = false;
    private int corneredCooldown = 0;
    private static final int CORNERED_COOLDOWN_TICKS = 30;
    
    
    public MonkeyEntity(EntityType<? extends MonkeyEntity> entityType, Level level) {
        super((EntityType<? extends PathfinderMob>) entityType, level);
        // Hitbox scaling is handled in getDefaultDimensions, but we need to refresh subclass hitboxes
        this.refreshDimensions();
    }
    
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 25)
            .add(Attributes.MOVEMENT_SPEED, 0.29)
            .add(Attributes.FOLLOW_RANGE, 24.0D);
    }
    
    // Monkeys drop shorts: normal 1 YELLOW_SHORTS, alpha 5 YELLOW_SHORTS
    protected int getDropCount() {
        return isAlpha() ? 5 : 1;
    }
    
    public ItemStack getDropItem() {
        return new ItemStack(ModItems.YELLOW_SHORTS.get(), getDropCount());
    }

    public List<ItemStack> getCaptureDrops() {
        ItemStack itemstack = this.getDropItem();
        return itemstack.isEmpty() ? List.of() : List.of(itemstack.copy());
    }

    public List<ItemStack> getCaptureDrops(@Nullable Player captor) {
        return this.getCaptureDrops();
    }
    
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
        // No custom death loot
    }
    
    public static <T extends MonkeyEntity> boolean checkMonkeySpawnRules(EntityType<T> type, ServerLevelAccessor level,
            EntitySpawnReason spawnType, BlockPos pos, RandomSource random) {
        // Monkey spawn rules:
        // - Block below must be face sturdy
        // - No jack o lanterns within 20 blocks horizontally and 10 blocks vertically
        
        // Check block below is face sturdy
        BlockPos below = pos.below();
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
            return false;
        }
        
        // Check for jack o lanterns within 20 blocks horizontally and 10 blocks vertically
        int horizontalRadius = 20;
        int verticalRadius = 10;
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        
        // Scans a 41 × 41 × 21 box, up to 35,301 block lookups per spawn check, stopping at the
        // first jack o'lantern. The box is square, so its corners reach about 28 blocks
        // horizontally.
        for (int y = -verticalRadius; y <= verticalRadius; y++) {
            for (int x = -horizontalRadius; x <= horizontalRadius; x++) {
                for (int z = -horizontalRadius; z <= horizontalRadius; z++) {
                    mutablePos.set(pos.getX() + x, pos.getY() + y, pos.getZ() + z);
                    if (level.getBlockState(mutablePos).is(Blocks.JACK_O_LANTERN)) {
                        return false; // Found a jack o lantern within range
                    }
                }
            }
        }

        return true;
    }
    
    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // Scale hitbox: width 0.4 (60% reduction from 1.0), height 1.0 (same)
        EntityDimensions baseDimensions = EntityDimensions.scalable(0.4F, 1.0F);
        
        // Alpha monkeys get a larger hitbox
        if (isAlpha()) {
            // The alpha size replaces the base size rather than scaling it. Because isAlpha is
            // synced, onSyncedDataUpdated and setAlpha refresh the box whenever it changes.
            return EntityDimensions.scalable(1.2F, 5.5F);
        }
        
        return baseDimensions;
    }
    
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ALERTED, DEFAULT_ALERTED);
        builder.define(DATA_ESCAPING, DEFAULT_ESCAPING);
        builder.define(DATA_STUNNED, DEFAULT_STUNNED);
        builder.define(DATA_TETHERED_TO_BALLOON, DEFAULT_TETHERED_TO_BALLOON);
        builder.define(DATA_NAME, this instanceof PipotronEntity ?
            "Pipotron " + ((PipotronEntity) this).getPipotronColor() :
            DEFAULT_NAME);
        builder.define(DATA_ALPHA, DEFAULT_ALPHA);
        builder.define(DATA_STUN_REACTION_TICKS, DEFAULT_STUN_REACTION_TICKS);
    }
    
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Update hitbox when alpha status changes
        if (DATA_ALPHA.equals(key)) {
            // Clients receive the alpha flag through sync rather than through setAlpha, so this is
            // where their hitbox follows it.
            this.refreshDimensions();
        }
    }
    
    public int getStunReactionTicks() {
        return this.entityData.get(DATA_STUN_REACTION_TICKS);
    }
    
    public void setStunReactionTicks(int ticks) {
        // Negative values clamp to 0, so the countdown in tick stops there.
        this.entityData.set(DATA_STUN_REACTION_TICKS, Math.max(0, ticks));
    }
    
    public boolean isAlpha() {
        return this.entityData.get(DATA_ALPHA);
    }
    
    /**
     * setAlpha(true) does not add the damage modifier; finalizeSpawn and readAdditionalSaveData do
     * that. setAlpha(false) removes it.
     */
    public void setAlpha(boolean alpha) {
        this.entityData.set(DATA_ALPHA, alpha);
        if (!alpha) {
            // Remove damage modifier if no longer alpha
            AttributeInstance attribute = this.getAttribute(Attributes.ATTACK_DAMAGE);
            if (attribute != null) {
                attribute.removeModifier(ALPHA_DAMAGE_MODIFIER_ID);
            }
        }
        // Update hitbox when alpha status changes
        this.refreshDimensions();
    }
    
    /**
     * Returns the number of stun hits required to kill this monkey.
     * Normal monkeys: 1 hit (instant death)
     * Alpha monkeys: 3 hits
     */
    public int getStunHitsRequired() {
        return isAlpha() ? 3 : 1;
    }
    
    /**
     * Records a stun hit and returns true if the monkey should die.
     * Called when a projectile hits a stunned monkey.
     */
    public boolean recordStunHit() {
        // For an alpha, hits 1 and 2 return false and start a one-tick reaction, and hit 3 returns
        // true and resets the count. A normal monkey returns true on the first hit.
        stunHitsReceived++;
        
        // Check if we've received enough hits to kill the monkey
        if (stunHitsReceived >= getStunHitsRequired()) {
            stunHitsReceived = 0; // Reset for next use
            return true; // Monkey should die
        }
        
        // Alpha monkeys start reacting immediately when first hit
        if (isAlpha()) {
            // tick counts this down, so a value of 1 lasts a single tick.
            setStunReactionTicks(1);
        }
        
        // Not dead yet
        return false;
    }
    
    /**
     * Gets the pitch for this monkey's sounds. Override in subclasses to modify pitch.
     * Default pitch is 1.0.
     */
    public float getSoundPitch() {
        return 1.0F;
    }
    
    public boolean isAlerted() {
        return this.entityData.get(DATA_ALERTED);
    }
    
    public void setAlerted(boolean alerted) {
        boolean wasAlerted = isAlerted();
        // Synced data is only written on the server
        if (!this.level().isClientSide()) {
            this.entityData.set(DATA_ALERTED, alerted);
        }
        if (!alerted) {
            // If clearing alerted and not escaping, reset wasEverAlerted (monkey became non-threatening)
            // But if escaping, keep the icon so the monkey doesn't become invisible while running
            if (wasAlerted && !isEscaping()) {
                wasEverAlerted = false;
            }
            this.alertTimer = 0;
            this.alertAnimationStartTick = 0;
            // Re-enable movement when alert stops
            this.goalSelector.enableControlFlag(Goal.Flag.MOVE);
        } else {
            // Once alerted, track that it was ever alerted
            wasEverAlerted = true;
            // Play alert sound when first alerted
            if (!wasAlerted && !this.level().isClientSide()) {
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(), 
                    ModSounds.ALERT.get(), SoundSource.NEUTRAL, 1.0F, getSoundPitch());
            }
            // Set alert timer when alerted (will escape after timer expires)
            // But don't reset if timer is already counting down (prevents resetting every tick)
            if (this.alertTimer <= 0) {
                // The goal sets the timer to 5 just before calling setAlerted(true), so this
                // default only applies when a caller leaves it at 0.
                this.alertTimer = ALERT_DURATION;
            }
            // Track when alert animation starts
            this.alertAnimationStartTick = this.tickCount;
            // Disable movement when alerted - monkey stays still
            this.goalSelector.disableControlFlag(Goal.Flag.MOVE);
            // Stop navigation
            this.getNavigation().stop();
            // Stop all movement immediately
            Vec3 motion = this.getDeltaMovement();
            // Vertical speed is kept so a monkey alerted in mid-air still falls.
            this.setDeltaMovement(motion.multiply(0.0, 1.0, 0.0));
        }
    }
    
    public int getAlertAnimationStartTick() {
        return this.alertAnimationStartTick;
    }
    
    public boolean wasEverAlerted() {
        return wasEverAlerted;
    }
    
    public boolean isEscaping() {
        return this.entityData.get(DATA_ESCAPING);
    }
    
    public void setEscaping(boolean escaping) {
        boolean wasEscaping = isEscaping();
        // Synced data is only written on the server
        if (!this.level().isClientSide()) {
            this.entityData.set(DATA_ESCAPING, escaping);
        }
        // Reset wasEverAlerted when monkey is no longer escaping (became non-threatening again)
        if (wasEscaping && !escaping) {
            wasEverAlerted = false;
        }
    }
    
    public boolean isStunned() {
        return this.entityData.get(DATA_STUNNED);
    }
    
    public boolean isTetheredToBalloon() {
        return this.entityData.get(DATA_TETHERED_TO_BALLOON);
    }
    
    public void setTetheredToBalloon(boolean tethered) {
        this.entityData.set(DATA_TETHERED_TO_BALLOON, tethered);
    }
    
    public void setStunned(boolean stunned) {
        boolean wasStunned = this.entityData.get(DATA_STUNNED);
        // Synced data is only written on the server
        if (!this.level().isClientSide()) {
            this.entityData.set(DATA_STUNNED, stunned);
        }
        if (!stunned) {
            this.stunnedTimer = 0;
            // Re-enable movement when stun ends
            this.goalSelector.enableControlFlag(Goal.Flag.MOVE);
        } else {
            // Reset hit counter when first stunned
            if (!wasStunned) {
                // The hit counter is reset only when a stun starts, so hits taken during one stun
                // add up toward getStunHitsRequired.
                stunHitsReceived = 0;
            }
            
            // Clear alert and escaping states when stunned
            if (!this.level().isClientSide()) {
                // Writes the flags directly instead of calling setAlerted or setEscaping. That
                // means no alert sound plays, MOVE is not re-enabled, and wasEverAlerted is left
                // unchanged.
                this.entityData.set(DATA_ALERTED, false);
                this.entityData.set(DATA_ESCAPING, false);
            }
            this.alertTimer = 0;
            this.alertAnimationStartTick = 0;
            
            // Only set a new random timer if no stun duration is running yet
            if (this.stunnedTimer <= 0) {
                // nextInt(31) yields 0 to 30, so a new stun lasts 30 to 60 ticks. Stunning again
                // while one is running does not extend it.
                this.stunnedTimer = 30 + this.random.nextInt(31); // 30-60 ticks (1.5-3 seconds)
            }
            // Disable movement when stunned - monkey stays still
            this.goalSelector.disableControlFlag(Goal.Flag.MOVE);
            // Stop navigation immediately
            this.getNavigation().stop();
            // Stop all movement immediately
            Vec3 motion = this.getDeltaMovement();
            this.setDeltaMovement(motion.multiply(0.0, 1.0, 0.0)); // Keep Y velocity (gravity) but stop horizontal
        }
        // Update hitbox when stunned state changes
        this.refreshDimensions();
    }
    
    public int getAlertTimer() {
        return this.alertTimer;
    }
    
    public void setAlertTimer(int timer) {
        this.alertTimer = timer;
    }
    
    public int getStunnedTimer() {
        return this.stunnedTimer;
    }
    
    public void setStunnedTimer(int timer) {
        this.stunnedTimer = timer;
    }
    
    public String getMonkeyName() {
        return this.entityData.get(DATA_NAME);
    }
    
    public void setMonkeyName(String name) {
        this.entityData.set(DATA_NAME, name);
    }
    
    /**
     * Get the color identifier for this monkey (for icon display).
     */
    public String getIconColor() {
        if (this instanceof YellowMonkeyEntity) return "yellow";
        if (this instanceof BlueMonkeyEntity) return "blue";
        if (this instanceof WhiteMonkeyEntity) return "white";
        if (this instanceof SkyBlueMonkeyEntity) return "sky_blue";
        if (this instanceof RedMonkeyEntity) return "red";
        if (this instanceof BlackMonkeyEntity) return "black";
        if (this instanceof GreenMonkeyEntity) return "green";
        if (this instanceof UnknownMonkeyEntity) return "unknown";
        if (this instanceof PipotronEntity p) return "unknown";
        
        // Any type not listed falls back to yellow.
        return "yellow"; // Base MonkeyEntity or unspecified
    }
    
    /**
     * The name "Alpha" is only a display name; alpha status comes from DATA_ALPHA.
     */
    private static final String[] MONKEY_NAMES = {
        "Al", "Ace", "Alex", "Andy", "Ben", "Benny", "Billy", "Bingo", "Bob", "Bobo", "Bruno",
        "Buddy", "Charlie", "Chico", "Chuck", "Clyde", "Coco", "Dash", "Dino", "Doc", "Don",
        "Eddie", "Felix", "Flash", "Floyd", "Gizmo", "Gordon", "Hank", "Harry", "Hero", "Hopper",
        "Igor", "Jack", "Jazz", "Joker", "Ken", "Leo", "Loki", "Louie", "Lucky", "Mac", "Max",
        "Milo", "Mojo", "Monty", "Oscar", "Otto", "Paco", "Pete", "Rex", "Ricky", "Rocky", "Sam",
        "Sammy", "Spike", "Tango", "Tommy", "Turbo", "Wally", "Winston",
        // Funny banana and ape names
        "Bananzo", "Biscuit", "Boing", "Bonk", "Cheese", "Cheesy", "Chomp", "Churro", "Goober",
        "Jelly", "Loopy", "Mango", "Muffin", "Nacho", "Noodle", "Nutty", "Peanut", "Pickles", "Pop",
        "Popcorn", "Pogo", "Splat", "Squishy", "Sticky", "Stinky", "Sushi", "Taco", "Toast",
        "Waffle", "Wiggle", "Wobble", "Zippy",
        "Xavier",
        "Aitan",
        "Twinjamin",
        "Bone",
        "Lee",
        "Peter",
        "Retep",
        "Sokol",
        "Chunky",
        "Cypher",
        "Laffa",
        "Luigi",
        "Monkio",
        "Monkalamew",
        "Caesar",
        "Spanky",
        "Uki",
        "Joe",
        "Uki Steve",
        "Badboon",
        "Samuel",
        "Shmueli",
        "Pizza Steve",
        "Pipo",
        "Alpha",
        "Omega",
        "Julius",
        "Sman",
        "Spencer",
        "Monkreeper",
        "Diddy",
        "Aidan",
        "Patty"
    };

    @Override
    protected void registerGoals() {
        addBaseGoals();
        addVariantGoals();
    }


    
    protected void addBaseGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // getAlertRange is read here for the goal's search distance and again in canUse.
        // registerGoals runs from the Mob constructor, so an override must not rely on subclass
        // fields.
        this.goalSelector.addGoal(1, new MonkeyAvoidPlayerGoal(this, Player.class, getAlertRange(), 1.0, 1.5));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
    }
    
    protected void addVariantGoals() {
        // Base implementation does nothing
        // Subclasses override to add their specific goals
    }

    /**
     * Ignored on the client and for a null player. The tick stamp drives the 120-tick memory
     * window.
     */
    protected void rememberThreat(Player player, boolean heardOnly) {
        if (player == null || this.level().isClientSide()) {
            return;
        }

        this.lastThreatPos = player.position();
        this.lastThreatTick = this.tickCount;
        this.lastThreatWasHeard = heardOnly;
    }

    protected Vec3 getRecentThreatPos() {
        if (this.lastThreatPos == null) {
            return null;
        }
        // 120 ticks is 6 seconds at 20 ticks per second. Older memory reads as absent.
        if (this.tickCount - this.lastThreatTick > THREAT_MEMORY_TICKS) {
            return null;
        }
        return this.lastThreatPos;
    }

    protected boolean wasRecentThreatHeardOnly() {
        // The heard-only flag counts only while the memory is still recent.
        return this.lastThreatWasHeard && getRecentThreatPos() != null;
    }

    protected boolean canUseCorneredResponse() {
        return this.corneredCooldown <= 0 && !isStunned();
    }

    protected void markCorneredResponseUsed() {
        this.corneredCooldown = CORNERED_COOLDOWN_TICKS;
    }

    protected void onCorneredBy(Player player, Vec3 threatPos) {
        if (!canUseCorneredResponse()) {
            return;
        }

        // Starts the 30-tick cooldown counted down in tick. A stunned monkey never responds.
        markCorneredResponseUsed();

        if (this.onGround()) {
            this.jumpFromGround();
        }

        Vec3 awayFromThreat = this.position().subtract(threatPos);
        // A threat straight above or below gives no horizontal direction, so only the jump
        // applies. The cooldown is spent either way.
        if (awayFromThreat.horizontalDistanceSqr() > 0.001) {
            // Normalizing includes the vertical offset, so the horizontal push shrinks when the
            // threat is above or below. A threat 3 up and 4 across gives 0.8 × 0.35 = 0.28.
            Vec3 kick = awayFromThreat.normalize().scale(0.35);
            this.setDeltaMovement(this.getDeltaMovement().add(kick.x, 0.15, kick.z));
        }
    }
    
    @Override
    public void tick() {
        super.tick();
        
        if (this.corneredCooldown > 0) {
            this.corneredCooldown--;
        }
        
        // Handle stun timer and immobility
        if (isStunned()) {
            // Stop all movement immediately
            this.getNavigation().stop();
            Vec3 motion = this.getDeltaMovement();
            // Runs after super.tick, so any horizontal motion gained this tick is dropped.
            // Vertical speed is kept so a stunned monkey still falls.
            this.setDeltaMovement(0.0, motion.y, 0.0); // Keep Y velocity (gravity), stop horizontal
            
            // Apply slowness effect to make them move very slowly
            MobEffectInstance slowness = new MobEffectInstance(MobEffects.SLOWNESS, 10, 3);
            // Slowness amplifier 3 for 10 ticks, added again every tick while stunned so it never
            // lapses. It wears off within 10 ticks after the stun ends.
            this.addEffect(slowness);
            
            // Spawn particles above stunned monkey
            if (!this.level().isClientSide() && this.level() instanceof ServerLevel serverLevel) {
                Vec3 pos = this.position();
                double height = this.getBbHeight();
                // Spawn star particles above monkey (every few ticks for visibility)
                if (this.tickCount % 3 == 0) { // Only spawn every 3 ticks to reduce performance impact
                    // Two particles every third tick.
                    serverLevel.sendParticles(
                        ParticleTypes.CRIT, // Using critical hit particles (golden stars)
                        pos.x,
                        pos.y + height + 0.3, // Slightly above monkey's head
                        pos.z,
                        2, // Number of particles
                        0.3, // X spread
                        0.2, // Y spread
                        0.3, // Z spread
                        0.05 // Speed/velocity
                    );
                }
            }
            
            // Decrement stunned timer
            if (this.stunnedTimer > 0) {
                // The stun clears on the tick after the timer reaches 0, so a 30-tick timer holds
                // the stun for 31 ticks. On a client setStunned does not write the synced flag, so
                // isStunned stays true there until the server's value arrives.
                this.stunnedTimer--;
            } else {
                // Stun expired, clear the stunned state
                this.setStunned(false);
            }
        }
        
        // Count down the stun reaction timer
        if (this.getStunReactionTicks() > 0) {
            this.setStunReactionTicks(this.getStunReactionTicks() - 1);
        }
        
        // Note: Stun states (alerted, escaping, stunned) are synchronized via SynchedEntityData
        // and automatically sync to clients, so no need for manual sync here
    }
    
    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason spawnType, @Nullable SpawnGroupData spawnGroupData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        
        if (!level.isClientSide()) {
            // 2.5% chance to spawn as alpha monkey
            boolean isAlpha = random.nextFloat() < 0.025f;
            if (isAlpha) {
                this.setAlpha(true);
                // Add damage modifier directly when spawning alpha
                AttributeInstance attribute = this.getAttribute(Attributes.ATTACK_DAMAGE);
                if (attribute != null) {
                    // ADD_MULTIPLIED_BASE with 4.0 adds four times the base value. With no other
                    // modifiers, attack damage becomes five times base (base 2 gives 10). This is
                    // skipped when the type has no ATTACK_DAMAGE attribute.
                    attribute.addTransientModifier(new AttributeModifier(ALPHA_DAMAGE_MODIFIER_ID, 4.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
                
                // Play alpha spawn sound
                if (level instanceof ServerLevel serverLevel) {
                    serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), 
                        ModSounds.ALPHA_SPAWN.get(), SoundSource.HOSTILE, 1.0F, getSoundPitch());
                }
            }
            
            // Random name
            String selectedName = MONKEY_NAMES[random.nextInt(MONKEY_NAMES.length)];
            // A name is drawn even for Pipotrons, which then use their color name instead.
            this.setMonkeyName(this instanceof PipotronEntity ?
                "Pipotron " + ((PipotronEntity) this).getPipotronColor() :
                selectedName);
            
            // 25% chance to spawn with items
            if (random.nextFloat() < 0.25f && this.getType() != ModEntities.BLACK_MONKEY.get()) {
                // Black monkeys skip this roll and always get the gun below. CARROT_ON_A_STICK is
                // listed twice, so it comes up 2 times in 16 (12.5%) and each other item 1 in 16.
                ItemStack[] possibleItems = {
                    new ItemStack(Items.BREAD),
                    new ItemStack(Items.STONE_SHOVEL),
                    new ItemStack(Items.STONE_PICKAXE),
                    new ItemStack(Items.WOODEN_HOE),
                    new ItemStack(Items.COOKIE),
                    new ItemStack(Items.STICK),
                    new ItemStack(ModItems.BANANA_PEEL.get()),
                    new ItemStack(Items.BOOK),
                    new ItemStack(Items.SPYGLASS),
                    new ItemStack(Items.CARROT_ON_A_STICK),
                    new ItemStack(Items.BRUSH),
                    new ItemStack(Items.END_ROD),
                    new ItemStack(Items.LIGHTNING_ROD),
                    new ItemStack(Items.BONE),
                    new ItemStack(Items.FIREWORK_ROCKET),
                    new ItemStack(Items.CARROT_ON_A_STICK)
                };
                ItemStack selectedItem = possibleItems[random.nextInt(possibleItems.length)].copy();
                this.setItemInHand(InteractionHand.MAIN_HAND, selectedItem);
                // Set drop chance to 25% for monkey-held items when dying (defeated)
                if (this.getType() != ModEntities.BLACK_MONKEY.get()) {
                    this.setDropChance(EquipmentSlot.MAINHAND, 0.25f);
                }
            } else if (this.getType() == ModEntities.BLACK_MONKEY.get()) {
                // Black Monkeys always spawn with a GUN in their main hand
                this.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GUN.get()));
            }
            
            // Monkeys can spawn with costumes or halloween items (not Pipotrons)
            if (this.getType() != ModEntities.PIPOTRON_BLUE.get() &&
                this.getType() != ModEntities.PIPOTRON_RED.get() &&
                this.getType() != ModEntities.PIPOTRON_YELLOW.get()) {
                // Day time wraps every 24000 ticks. Night here is 13000 up to, but not including,
                // 23000.
                long dayTime = this.level().getDayTime() % 24000L;
                boolean isNight = dayTime >= 13000 && dayTime < 23000;
                
                // Creeper, Villager and Pig Monkeys get no halloween items
                if (this.getType() == ModEntities.CREEPER_MONKEY.get() || 
                    this.getType() == ModEntities.VILLAGER_MONKEY.get() ||
                    this.getType() == ModEntities.PIG_MONKEY.get()) {
                    // No halloween items for these monkeys
                } else {
                    // Small chance (~5%) to have a carved pumpkin on their head (during night)
                    if (isNight && random.nextFloat() < 0.05f) {
                        // The 8% Halloween roll below also runs at night when this 5% roll fails.
                        // Both fill the head slot.
                        this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
                    } else {
                        // ~8% chance to spawn with a Halloween item
                        if (random.nextFloat() < 0.08f) {
                            ItemStack[] halloweenItems = {
                                new ItemStack(ModItems.BANANA_HEAD.get()),
                                new ItemStack(ModItems.BANANA_HORNS.get()),
                                new ItemStack(ModItems.CASI_HEADPHONES.get())
                            };
                            ItemStack halloweenItem = halloweenItems[random.nextInt(halloweenItems.length)].copy();
                            this.setItemSlot(EquipmentSlot.HEAD, halloweenItem);
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean result = super.hurtServer(level, source, amount);
        
        return result;
    }
    
    @Override
    protected boolean isImmobile() {
        // Monkeys cannot move when stunned
        return super.isImmobile() || isStunned();
    }
    
    @Override
    protected void addAdditionalSaveData(ValueOutput nbt) {
        super.addAdditionalSaveData(nbt);
        // Save persistent states (but don't force them on load if they were cleared)
        nbt.putBoolean("Alerted", isAlerted());
        nbt.putBoolean("Escaping", isEscaping());
        nbt.putBoolean("Stunned", isStunned());
        nbt.putBoolean("Alpha", isAlpha());
        nbt.putString("MonkeyName", getMonkeyName());
        // Save normal variables
        nbt.putInt("AlertTimer", alertTimer);
        nbt.putInt("StunnedTimer", stunnedTimer);
        nbt.putInt("StunHitsReceived", stunHitsReceived);
        nbt.putBoolean("WasEverAlerted", wasEverAlerted);
    }
    
    @Override
    protected void readAdditionalSaveData(ValueInput nbt) {
        super.readAdditionalSaveData(nbt);
        // setAlpha(true) refreshes the hitbox but does not add the damage modifier; the block
        // below does that.
        setAlpha(nbt.getBooleanOr("Alpha", false));
        // A missing name keeps the current value.
        setMonkeyName(nbt.getStringOr("MonkeyName", getMonkeyName()));
        stunHitsReceived = nbt.getIntOr("StunHitsReceived", 0);
        wasEverAlerted = nbt.getBooleanOr("WasEverAlerted", false);
        
        // Apply damage modifier if loaded as alpha
        if (isAlpha()) {
            AttributeInstance attribute = this.getAttribute(Attributes.ATTACK_DAMAGE);
            if (attribute != null && !attribute.hasModifier(ALPHA_DAMAGE_MODIFIER_ID)) {
                // The modifier is transient and is not written with the entity, so it must be
                // added again after every load. hasModifier keeps the same id from being applied
                // twice.
                attribute.addTransientModifier(new AttributeModifier(ALPHA_DAMAGE_MODIFIER_ID, 4.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }
        
        // When loading, start fresh - don't restore alerted/escaping/stunned states
        // These should only be set when players are actively around, not from saved persistence
        // This prevents monkeys from immediately escaping when the world loads
        setAlerted(false);
        // These flags were saved but are reset here. setAlerted and setEscaping only clear
        // wasEverAlerted when their flag was already true, so on an entity whose flags are still
        // false the value just loaded survives.
        setEscaping(false);
        setStunned(false); // Monkeys never load in a stunned state
        this.alertTimer = 0;
        this.stunnedTimer = 0; // Reset stun timer on load - don't restore stun
        // Re-enable movement goal when loading (don't restore stunned state)
        this.goalSelector.enableControlFlag(Goal.Flag.MOVE);
    }
    
    
    /**
     * Two phases: alerted (stand still, face the player, count down), then escaping (run along a
     * scored path). A player is noticed by sound when close and out of view, or by sight within
     * the view cone and with line of sight.
     */
    static class MonkeyAvoidPlayerGoal extends AvoidEntityGoal<Player> {
        private final MonkeyEntity monkey;
        private static final double FIELD_OF_VIEW_ANGLE = 120.0;
        private static final double FIELD_OF_VIEW_ANGLE_CROUCHING = 45.0; // Much smaller cone when crouching (ambush attack)
        private boolean hasJumped = false;
        private static final double MAX_VERTICAL_DETECTION = 8.0; // Maximum Y height difference for player detection
        
        public MonkeyAvoidPlayerGoal(MonkeyEntity monkey, Class<Player> avoidClass, float maxDistance, double walkSpeedModifier, double sprintSpeedModifier) {
            super(monkey, avoidClass, maxDistance, walkSpeedModifier, sprintSpeedModifier);
            this.monkey = monkey;
        }
        
        /**
         * Flees from the live target, or from the remembered threat when there is none, and
         * returns false with neither. It tries up to 14 random spots up to 18 blocks out and 8 up
         * or down, and replaces this.path, with null when nothing qualifies.
         */
        protected boolean createEscapePath() {
            Vec3 threatPos = this.toAvoid != null ? this.toAvoid.position() : monkey.getRecentThreatPos();
            if (threatPos == null) {
                return false;
            }

            Path bestPath = null;
            // The best score starts at negative infinity, so any candidate with a path wins even
            // if every score is negative. Penalties only rank candidates and never rule one out.
            double bestScore = Double.NEGATIVE_INFINITY;
            double currentDistSqr = this.monkey.position().distanceToSqr(threatPos);

            for (int i = 0; i < 14; i++) {
                Vec3 candidate = DefaultRandomPos.getPosAway(this.monkey, 18, 8, threatPos);
                if (candidate == null) {
                    continue;
                }

                double candidateDistSqr = candidate.distanceToSqr(threatPos);
                // These are squared distances, so the required gain grows with range. A monkey 5
                // blocks from the threat (25) needs a candidate beyond 29, about 5.4 blocks. At 10
                // blocks (100) it needs beyond 104, about 10.2 blocks.
                if (candidateDistSqr <= currentDistSqr + 4.0) {
                    continue;
                }

                Path candidatePath = this.monkey.getNavigation().createPath(candidate.x, candidate.y, candidate.z, 0);
                if (candidatePath == null) {
                    continue;
                }

                double score = scoreEscapeCandidate(candidate, threatPos, currentDistSqr);
                if (score > bestScore) {
                    bestScore = score;
                    bestPath = candidatePath;
                }
            }

            this.path = bestPath;
            return this.path != null;
        }

        private double scoreEscapeCandidate(Vec3 candidate, Vec3 threatPos, double currentDistSqr) {
            BlockPos pos = BlockPos.containing(candidate);
            // The score is the gain in squared distance from the threat, plus 0.35 per block
            // travelled. Going from 5 to 10 blocks away with an 8-block trip gives 75 + 2.8 =
            // 77.8. Lava or fire (-120) turns that negative.
            double score = candidate.distanceToSqr(threatPos) - currentDistSqr;
            score += this.monkey.position().distanceTo(candidate) * 0.35;

            if (isDangerousDestination(pos)) {
                score -= 120.0;
            }

            if (isLikelyDrop(pos)) {
                score -= 45.0;
            }

            boolean isWater = this.monkey.level().getFluidState(pos).is(FluidTags.WATER);
            // Sky blue monkeys are drawn toward water (+35); all others avoid it (-25).
            if (isWater && this.monkey instanceof SkyBlueMonkeyEntity) {
                score += 35.0;
            } else if (isWater) {
                score -= 25.0;
            }

            // Every player in the level counts, not only the threat. Each detectable player costs
            // 35 if the candidate is nearer to them than the monkey is now. It costs another 60 if
            // the candidate is within 6 blocks (36 squared) of them.
            for (Player nearbyPlayer : this.monkey.level().players()) {
                if (PipotchiHelper.shouldPlayerBeUndetectableByMobs(nearbyPlayer, this.monkey)) {
                    continue;
                }

                double currentNearbyDist = this.monkey.distanceToSqr(nearbyPlayer);
                double candidateNearbyDist = nearbyPlayer.distanceToSqr(candidate.x, candidate.y, candidate.z);
                // Both sides are squared: player-to-candidate against the monkey's present squared
                // distance to that player.
                if (candidateNearbyDist < currentNearbyDist) {
                    score -= 35.0;
                }
                if (candidateNearbyDist < 36.0) {
                    score -= 60.0;
                }
            }

            return score;
        }

        /**
         * Lava, fire and cactus at the spot, or magma and campfires directly under it.
         */
        private boolean isDangerousDestination(BlockPos pos) {
            return this.monkey.level().getFluidState(pos).is(FluidTags.LAVA)
                || this.monkey.level().getBlockState(pos).is(Blocks.FIRE)
                || this.monkey.level().getBlockState(pos).is(Blocks.SOUL_FIRE)
                || this.monkey.level().getBlockState(pos).is(Blocks.CACTUS)
                || this.monkey.level().getBlockState(pos.below()).is(Blocks.MAGMA_BLOCK)
                || this.monkey.level().getBlockState(pos.below()).is(Blocks.CAMPFIRE)
                || this.monkey.level().getBlockState(pos.below()).is(Blocks.SOUL_CAMPFIRE);
        }

        private boolean isLikelyDrop(BlockPos pos) {
            // Three air blocks under the spot count as a drop.
            return this.monkey.level().getBlockState(pos.below()).isAir()
                && this.monkey.level().getBlockState(pos.below(2)).isAir()
                && this.monkey.level().getBlockState(pos.below(3)).isAir();
        }
        
        private boolean isPlayerInFieldOfView(Player player) {
            // Use smaller field of view when player is crouching (for ambush attacks)
            double fovAngle = player.isCrouching() ? FIELD_OF_VIEW_ANGLE_CROUCHING : FIELD_OF_VIEW_ANGLE;
            return isPlayerInFieldOfViewWithAngle(player, fovAngle);
        }
        
        private boolean isPlayerInFieldOfViewWithAngle(Player player, double fovAngle) {
            // Check vertical distance - if player is too far above/below, they're out of range
            double playerY = player.getY() + player.getBbHeight() * 0.5; // Use player's center
            double monkeyY = this.monkey.getY() + this.monkey.getBbHeight() * 0.5; // Use monkey's center
            // Box centres are compared, so the 8-block limit is between mid-heights. An alpha's
            // 5.5-tall box puts its centre 2.75 above its feet.
            double verticalDiff = Math.abs(playerY - monkeyY);
            if (verticalDiff > MAX_VERTICAL_DETECTION) {
                return false; // Too high up/down, out of range
            }
            
            // Calculate direction from monkey to player
            double dx = player.getX() - this.monkey.getX();
            double dz = player.getZ() - this.monkey.getZ();
            double distance = Math.sqrt(dx * dx + dz * dz);
            
            // Guards the division below. A player in the same block column counts as seen.
            if (distance < 0.001) {
                return true; // Player is too close, consider them in view
            }
            
            // Normalize direction
            dx /= distance;
            dz /= distance;
            
            // Get monkey's view direction based on its rotation
            double monkeyYaw = Math.toRadians(this.monkey.getYRot());
            // Yaw 0 gives the vector (0, 1), facing +Z, and yaw 90 gives (-1, 0), facing -X.
            double monkeyViewX = -Math.sin(monkeyYaw);
            double monkeyViewZ = Math.cos(monkeyYaw);
            
            // Calculate angle between monkey's view direction and player direction
            double dot = dx * monkeyViewX + dz * monkeyViewZ;
            // The clamp keeps rounding from pushing the dot product outside [-1, 1], where acos
            // returns NaN. The angle is measured from the facing direction to one side only.
            double angle = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, dot))));
            
            // The limit is half the cone. 120 leaves only a 120-degree wedge behind the monkey
            // unseen, and the crouching 45 gives a 90-degree cone in front.
            return angle <= fovAngle;
        }
        
        @Override
        public boolean canUse() {
            // Don't apply avoidance goal to CreeperMonkeys that are disguised as Creepers
            if (this.monkey instanceof CreeperMonkeyEntity creeperMonkey) {
                if (creeperMonkey.isDisguised()) {
                    return false; // Don't avoid when disguised
                }
            }
            // Don't apply avoidance goal to VillagerMonkeys that are disguised as Villagers
            if (this.monkey instanceof VillagerMonkeyEntity villagerMonkey) {
                if (villagerMonkey.isDisguised()) {
                    return false; // Don't avoid when disguised
                }
            }
            // Don't apply avoidance goal to PigMonkeys that are disguised as Pigs
            if (this.monkey instanceof PigMonkeyEntity pigMonkey) {
                if (pigMonkey.isDisguised()) {
                    return false; // Don't avoid when disguised
                }
            }
            float alertRange = this.monkey.getAlertRange();
            // Don't run away from players in creative mode
            Player nearestPlayerCreativeCheck = this.monkey.level().getNearestPlayer(this.monkey, alertRange);
            // Only the nearest player in alert range is checked. A creative player standing
            // nearest therefore stops avoidance of everyone else in range too.
            if (nearestPlayerCreativeCheck instanceof ServerPlayer serverPlayer && serverPlayer.isCreative()) {
                return false; // Don't avoid creative mode players
            }
            // Stunned monkeys can't avoid players
            if (this.monkey.isStunned()) {
                return false;
            }
            // Angry RedMonkeys don't avoid players
            if (this.monkey instanceof RedMonkeyEntity redMonkey) {
                if (redMonkey.isAngry()) {
                    return false; // Don't avoid player when angry
                }
            }
            // Once alerted or escaping, the goal stays usable even without a target, so tick can
            // finish the countdown or the escape.
            if (this.monkey.isAlerted() || this.monkey.isEscaping()) {
                // Set toAvoid if not already set
                if (this.toAvoid == null) {
                    super.canUse(); // This will set toAvoid if a player is detected
                }
                // If we have a target to avoid, check if they should be undetectable
                if (this.toAvoid != null && PipotchiHelper.shouldPlayerBeUndetectableByMobs((Player) this.toAvoid, this.monkey)) {
                    this.toAvoid = null; // Clear the target
                    // If alerted/escaping was set because of this player, clear it immediately
                    this.monkey.setAlerted(false);
                    this.monkey.setEscaping(false);
                    this.hasJumped = false;
                    return false;
                }
                return true; // Continue if already alerted or escaping
            }
            
            // Check if monkey should act scared purely from audio
            Player nearestPlayer = this.monkey.level().getNearestPlayer(this.monkey, alertRange);
            
            if (nearestPlayer != null) {
                // Crouching players don't make noise, undetectable players are ignored,
                // and players in view are left to visual detection below
                if (!nearestPlayer.isCrouching()
                        && !PipotchiHelper.shouldPlayerBeUndetectableByMobs(nearestPlayer, this.monkey)
                        && !isPlayerInFieldOfView(nearestPlayer)) {
                    // Sprint noise should be audible, so only require some stealth from non-sprinting sounds
                    boolean playerIsSprinting = nearestPlayer.isSprinting();
                    // Sound detection applies only to the nearest player. It triggers within 6
                    // blocks when sprinting and 3 otherwise, compared squared as 36 and 9.
                    double audioRadius = playerIsSprinting ? 6.0 : 3.0; // Sprinting is louder
                    double monkeyDistSq = this.monkey.distanceToSqr(nearestPlayer);
                    if (monkeyDistSq <= audioRadius * audioRadius) {
                        // Player is close enough to be heard - make monkey act scared
                        this.toAvoid = nearestPlayer;
                        this.monkey.rememberThreat(nearestPlayer, true);
                        
                        // Set alert timer and alerted state
                        this.monkey.setAlertTimer(5);
                        // The timer is already set to 5, so setAlerted keeps it instead of
                        // applying its own default.
                        this.monkey.setAlerted(true);
                        
                        // Indicate the player with a head turn
                        this.monkey.getLookControl().setLookAt(nearestPlayer, 30.0F, this.monkey.getMaxHeadXRot());
                        this.hasJumped = false; // Reset jump flag for exciting animation
                        return true;
                    }
                }
            }
            // If audio detection didn't trigger, fall back to normal field of view detection
            if (!super.canUse()) {
                return false;
            }
            
            // Double-check that the player found by super.canUse() is still detectable
            if (this.toAvoid != null && PipotchiHelper.shouldPlayerBeUndetectableByMobs((Player) this.toAvoid, this.monkey)) {
                this.toAvoid = null;
                return false;
            }
            
            // If super.canUse() found a crouching player, validate distance (crouching players need to be much closer)
            if (this.toAvoid != null && ((Player) this.toAvoid).isCrouching()) {
                // Crouching players found by the wider search count only within 6 blocks, and must
                // also fall inside the 45-degree check below.
                double detectionRangeSq = 36.0; // 6 blocks squared radius
                double distSq = this.monkey.distanceToSqr(this.toAvoid);
                if (distSq > detectionRangeSq) {
                    // Player is crouching but too far away even for fallback detection
                    this.toAvoid = null;
                    return false;
                }
            }
            
            // Check if player is in field of view
            if (this.toAvoid != null) {
                if (!isPlayerInFieldOfView((Player) this.toAvoid)) {
                    return false; // Player is outside field of view
                }
            }
            
            // Check for line of sight
            if (this.toAvoid != null) {
                boolean hasLineOfSight = this.monkey.getSensing().hasLineOfSight(this.toAvoid);
                if (!hasLineOfSight) {
                    return false; // No line of sight, don't trigger
                }
                
                this.monkey.rememberThreat((Player) this.toAvoid, false);

                // Set alert timer and alerted state
                this.monkey.setAlertTimer(5);
                this.monkey.setAlerted(true);
                
                // Indicate the player with a head turn
                this.monkey.getLookControl().setLookAt(this.toAvoid, 30.0F, this.monkey.getMaxHeadXRot());
                this.hasJumped = false; // Reset jump flag for exciting animation
                return true;
            }
            
            return false;
        }
        
        @Override
        public boolean canContinueToUse() {
            // Don't continue for disguised CreeperMonkeys or VillagerMonkeys
            if (this.monkey instanceof CreeperMonkeyEntity creeperMonkey) {
                if (creeperMonkey.isDisguised()) {
                    this.monkey.setAlerted(false);
                    this.monkey.setEscaping(false);
                    this.hasJumped = false;
                    return false;
                }
            }
            if (this.monkey instanceof VillagerMonkeyEntity villagerMonkey) {
                if (villagerMonkey.isDisguised()) {
                    this.monkey.setAlerted(false);
                    this.monkey.setEscaping(false);
                    this.hasJumped = false;
                    return false;
                }
            }
            // Don't continue for disguised PigMonkeys
            if (this.monkey instanceof PigMonkeyEntity pigMonkey) {
                if (pigMonkey.isDisguised()) {
                    this.monkey.setAlerted(false);
                    this.monkey.setEscaping(false);
                    this.hasJumped = false;
                    return false;
                }
            }
            // Stunned monkeys can't continue avoiding players
            if (this.monkey.isStunned()) {
                this.monkey.setAlerted(false);
                this.monkey.setEscaping(false);
                hasJumped = false;
                return false;
            }
            // If alerted, continue the goal (timer is managed in tick method)
            if (this.monkey.isAlerted() && !this.monkey.isEscaping()) {
                // Set toAvoid if not already set
                if (this.toAvoid == null) {
                    super.canUse(); // This will set toAvoid if a player is detected
                }
                // If we have a target to avoid, check if they should be undetectable
                if (this.toAvoid != null && PipotchiHelper.shouldPlayerBeUndetectableByMobs((Player) this.toAvoid, this.monkey)) {
                    this.toAvoid = null; // Clear the target
                    this.monkey.setAlerted(false);
                    hasJumped = false;
                    return false;
                }
                // The alert phase keeps the goal alive without a target; tick handles the
                // countdown and the transition.
                return true; // Continue if alerted (timer handled in tick)
            }
            // Continue escaping if in escaping state
            if (this.monkey.isEscaping()) {
                // Set toAvoid if not already set
                if (this.toAvoid == null) {
                    super.canUse(); // This will set toAvoid if a player is detected
                }
                // If we have a target to avoid, check if they should be undetectable
                if (this.toAvoid != null && PipotchiHelper.shouldPlayerBeUndetectableByMobs((Player) this.toAvoid, this.monkey)) {
                    this.toAvoid = null; // Clear the target
                    this.monkey.setEscaping(false);
                    hasJumped = false;
                    return false;
                }
                // Keep escaping while a player is within the alert range
                float alertRange = this.monkey.getAlertRange();
                double detectionRadiusSq = alertRange * alertRange; // alertRange blocks squared
                
                // Check all nearby players, not just the one that caused escape
                Player nearbyPlayer = this.monkey.level().getNearestPlayer(this.monkey, alertRange);
                if (nearbyPlayer != null && PipotchiHelper.shouldPlayerBeUndetectableByMobs(nearbyPlayer, this.monkey)) {
                    nearbyPlayer = null;
                }
                if (nearbyPlayer != null) {
                    double distSq = this.monkey.distanceToSqr(nearbyPlayer);
                    // getNearestPlayer already limits the search to alertRange. This strict check
                    // also drops a player exactly at that distance.
                    if (distSq < detectionRadiusSq) {
                        return true; // Player is near, continue escaping
                    }
                }
                
                // Also continue escaping while the threat is still remembered
                if (this.monkey.getRecentThreatPos() != null) {
                    // Escape goes on for up to 120 ticks after the threat was last seen or heard,
                    // even with nobody in range.
                    return true; // Continue escaping using cached threat memory
                }
                if (this.toAvoid != null) {
                    boolean shouldContinue = super.canContinueToUse();
                    // Keep going while the escape path isn't finished
                    if (!shouldContinue && this.monkey.getNavigation().getPath() != null && !this.monkey.getNavigation().getPath().isDone()) {
                        return true; // Continue running to destination
                    }
                    // Also continue if navigation is still active (monkey is still moving)
                    if (!shouldContinue && this.monkey.getNavigation().isInProgress()) {
                        return true; // Continue running
                    }
                    return shouldContinue;
                }
                // If no player target but monkey has a path, continue until it reaches destination
                if (this.monkey.getNavigation().getPath() != null && !this.monkey.getNavigation().getPath().isDone()) {
                    return true; // Continue running to destination
                }
                // If navigation is still in progress, continue
                if (this.monkey.getNavigation().isInProgress()) {
                    return true; // Continue running
                }
                return false; // Stop behavior if far away and no active path
            }
            // If we get here and we don't have a player to avoid, stop
            if (toAvoid == null) {
                return false;
            }
            
            // If crouching and outside field of view, reset
            if (((Player) toAvoid).isCrouching()) {
                // A crouching player outside the narrow cone also clears the flags. Every other
                // case reaching here simply ends the goal.
                if (!isPlayerInFieldOfView((Player) toAvoid)) {
                    this.monkey.setAlerted(false);
                    this.monkey.setEscaping(false);
                    this.hasJumped = false;
                    return false;
                }
            }
            
            return false;
        }
        
        @Override
        public void start() {
            // Don't start escaping behavior if not escaping (e.g., when just alerted but timer hasn't expired)
            if (this.monkey.isEscaping()) {
                // While only alerted the monkey stands still. Movement starts from tick once it is
                // escaping.
                super.start();
            }
        }
        
        
        @Override
        public void tick() {
            // If alerted and timer is running, handle timer countdown
            if (this.monkey.isAlerted() && !this.monkey.isEscaping()) {
                // Always face the player while alert timer is running
                if (toAvoid != null) {
                    // Update last-known threat while we can still see the player.
                    if (this.monkey.getSensing().hasLineOfSight(toAvoid)) {
                        this.monkey.rememberThreat((Player) toAvoid, false);
                    }

                    this.monkey.getLookControl().setLookAt(toAvoid, 30.0F, this.monkey.getMaxHeadXRot());
                    
                    // Do exciting overjoy jump when first alerted (just once)
                    if (!this.hasJumped && this.monkey.onGround()) {
                        this.monkey.jumpFromGround();
                        this.hasJumped = true;
                    }
                }
                
                int timer = this.monkey.getAlertTimer();
                // With a timer of 5, five calls count it down to 0 and the sixth call makes the
                // transition.
                if (timer > 0) {
                    this.monkey.setAlertTimer(timer - 1);
                } else {
                    // Timer expired - make sure we have a player to escape from
                    if (toAvoid == null) {
                        super.canUse(); // Try to find a player
                    }
                    // Without a live target, escape from a remembered threat or stay alerted
                    if (toAvoid == null) {
                        if (this.monkey.getRecentThreatPos() != null) {
                            // No live target now, but memory still has a recent threat.
                            this.monkey.setEscaping(true);
                            // Cleared only after escaping is set, for the same reason as in the
                            // live-target case below. Otherwise wasEverAlerted would be reset.
                            this.monkey.setAlerted(false);
                            if (createEscapePath() && path != null) {
                                this.monkey.getNavigation().moveTo(path, 1.5);
                            }
                        } else {
                            // With no live target and no recent threat, the monkey stays alerted
                            // and re-arms the timer, checking again every six calls.
                            this.monkey.setEscaping(false);
                            this.monkey.setAlerted(true);
                            this.monkey.setAlertTimer(ALERT_DURATION);
                        }
                        return;
                    }
                    // Timer expired and we have a player - transition to escape state
                    this.monkey.setEscaping(true);
                    this.monkey.setAlerted(false);
                    // Create path and start escaping
                    this.createEscapePath();
                    // If no scored path was found, AvoidEntityGoal's own path search is the
                    // fallback. If that also fails, the monkey is escaping without a path, and the
                    // escaping branch tries again on later ticks.
                    if (path == null) {
                        boolean canUseResult = super.canUse();
                        if (!canUseResult || path == null) {
                            return;
                        }
                    }
                    // Follows this.path at the walk speed modifier.
                    super.start();
                }
            } else if (this.monkey.isEscaping()) {
                // Handle escaping behavior
                // Set toAvoid if not already set
                if (toAvoid == null) {
                    super.canUse(); // This will set toAvoid if a player is detected
                }
                // Keep remembering the threat as long as it has line of sight.
                if (toAvoid != null && this.monkey.getSensing().hasLineOfSight(toAvoid)) {
                    this.monkey.rememberThreat((Player) toAvoid, false);
                }
                // Check whether a player is still close to the monkey
                Player nearbyPlayerCheck = this.monkey.level().getNearestPlayer(this.monkey, 16.0);
                // This check uses a 16-block radius, wider than the 10-block alert range in
                // canContinueToUse; 256 is 16 squared.
                boolean isNearPlayer = nearbyPlayerCheck != null && this.monkey.distanceToSqr(nearbyPlayerCheck) < 256.0; // 16 blocks squared
                boolean hasActivePath = this.monkey.getNavigation().getPath() != null;
                boolean pathDone = hasActivePath && this.monkey.getNavigation().getPath().isDone();
                boolean isNavigating = this.monkey.getNavigation().isInProgress();
                
                if (toAvoid != null) {
                    // AvoidEntityGoal's tick picks walk or sprint speed from the distance to
                    // toAvoid.
                    super.tick();

                    boolean navigationInProgressAfterTick = this.monkey.getNavigation().isInProgress();
                    boolean hasPathAfterTick = this.monkey.getNavigation().getPath() != null;
                    boolean pathDoneAfterTick = hasPathAfterTick && this.monkey.getNavigation().getPath().isDone();

                    // Repaths only once navigation has stopped. When no new path exists, the
                    // monkey makes a cornered hop instead.
                    if (!navigationInProgressAfterTick && (!hasPathAfterTick || pathDoneAfterTick)) {
                        if (createEscapePath() && path != null) {
                            this.monkey.getNavigation().moveTo(path, 1.5);
                        } else {
                            this.monkey.onCorneredBy(toAvoid, toAvoid.position());
                        }
                    }
                } else if (hasActivePath && !pathDone) {
                    // May pick up a target again; the current path is followed either way.
                    super.canUse();
                    if (toAvoid != null) {
                        super.tick();
                    }
                } else if (isNearPlayer && nearbyPlayerCheck != null) {
                    Player targetPlayer = toAvoid != null ? toAvoid : nearbyPlayerCheck;
                    if (!isNavigating || pathDone) {
                        if (createEscapePath() && path != null) {
                            this.monkey.getNavigation().moveTo(path, 1.5);
                        } else {
                            this.monkey.onCorneredBy(targetPlayer, targetPlayer.position());
                        }
                    }
                } else if (this.monkey.getRecentThreatPos() != null) {
                    // Memory only: repaths, but there is no cornered hop since there is no player
                    // to hop away from.
                    if ((!isNavigating || pathDone) && createEscapePath() && path != null) {
                        this.monkey.getNavigation().moveTo(path, 1.5);
                    }
                } else {
                    // Clearing escaping also clears wasEverAlerted.
                    this.monkey.setEscaping(false);
                    hasJumped = false;
                }
            }
        }
        
        @Override
        public void stop() {
            super.stop();
            this.hasJumped = false;
        }
    }
}
