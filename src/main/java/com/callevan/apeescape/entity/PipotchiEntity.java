/*
 * A companion entity bound to one owner player rides on the owner's head, sways in front of them,
 * or holds still, depending on a synched mode byte. The server runs tick(): it reads the variant
 * from the item in inventory slot 2, then runs one of three paths: a white-variant bomb run, a
 * variant-specific combat step, or the current mode's movement. After a combat step or mode
 * movement it also runs the jump-hold lift and the white variant's light block, then moves by the
 * velocity those steps set. Values the client needs sit in synched entity data. These are mode,
 * variant, tiredness, cooldown bars, guide heading and distance, and activity flags. Counters,
 * targets and the placed light block stay in server-only fields. The client only smooths the
 * shoulder position in clientVisualTick, and setMode mirrors the stay position into the owner's
 * persistent data and sends it to their client.
 */
package com.callevan.apeescape.entity;

import com.callevan.apeescape.biomenav.PipotchiBiomeCategoryMatcher;
import com.callevan.apeescape.biomenav.PipotchiBiomeDirectionSolver;
import com.callevan.apeescape.biomenav.PipotchiBiomeType;
import com.callevan.apeescape.item.PipotchiSpawnEggItem;
import com.callevan.apeescape.menu.PipotchiMenu;
import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.util.PipotchiHelper;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class PipotchiEntity extends Entity {
    /**
     * Owner UUID kept as text; the empty DEFAULT_OWNER means unowned, and getOwnerUUID turns empty
     * or unparsable text into null.
     */
    private static final EntityDataAccessor<String> OWNER = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.STRING);
    private static final String DEFAULT_OWNER = "";
    /**
     * Holds MODE_SHOULDER, MODE_ORBIT or MODE_STAY; tick() dispatches on it and several steps
     * force it each tick.
     */
    private static final EntityDataAccessor<Byte> MODE = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.BYTE);
    /**
     * Shown flag only; the server-side counters tiredTicks and holdCooldownTicks decide when it is
     * set and cleared.
     */
    private static final EntityDataAccessor<Boolean> TIRED = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> HOLDING_PLAYER = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.BOOLEAN);
    private static final boolean DEFAULT_HOLDING_PLAYER = false;
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.INT);
    /**
     * COOLDOWN_TICKS and COOLDOWN_MAX are recomputed every server tick from the tired and hold
     * counters so the client can draw a bar as ticks/max.
     */
    private static final EntityDataAccessor<Integer> COOLDOWN_TICKS = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.INT);
    private static final int DEFAULT_COOLDOWN_TICKS = 0;
    private static final EntityDataAccessor<Integer> COOLDOWN_MAX = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.INT);
    private static final int DEFAULT_COOLDOWN_MAX = 0;
    /**
     * Guide state: active flag, biome type ordinal, heading yaw in degrees, searching flag,
     * smoothed distance in blocks (-1 when unknown) and the target biome id (empty when none).
     */
    private static final EntityDataAccessor<Boolean> GUIDE_ACTIVE = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> GUIDE_TYPE = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> GUIDE_YAW = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> GUIDE_SEARCHING = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> GUIDE_DISTANCE = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> GUIDE_TARGET_BIOME = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.STRING);
    private static final String DEFAULT_GUIDE_TARGET_BIOME = "";
    private static final EntityDataAccessor<Boolean> FLUTTER_HOLD_ENABLED = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.BOOLEAN);
    private static final boolean DEFAULT_FLUTTER_HOLD_ENABLED = true;
    /**
     * Turns true once a hold has run half of HOLD_DURATION_TICKS, i.e. from the 40th tick on.
     */
    private static final EntityDataAccessor<Boolean> HOLD_LOW_ENERGY = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.BOOLEAN);
    private static final boolean DEFAULT_HOLD_LOW_ENERGY = false;
    /**
     * True only while bombRunPhase is non-zero; the client reads it to stop shoulder smoothing
     * during the run.
     */
    private static final EntityDataAccessor<Boolean> BOMB_RUN_ACTIVE = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.BOOLEAN);
    private static final boolean DEFAULT_BOMB_RUN_ACTIVE = false;
    /**
     * True on ticks where a combat branch ran; clientVisualTick skips shoulder smoothing while it
     * is set.
     */
    private static final EntityDataAccessor<Boolean> COMBAT_ACTIVE = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.BOOLEAN);
    private static final boolean DEFAULT_COMBAT_ACTIVE = false;
    
    private static final EntityDataAccessor<Boolean> SITTING = SynchedEntityData.defineId(PipotchiEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Consecutive shoulder ticks in which the owner barely moved horizontally; lastOwnerPos is the
     * previous tick's owner position, null when there is nothing to compare against.
     */
    private int playerIdleTicks = 0;
    private Vec3 lastOwnerPos = null;
    
    /**
     * Search radius handed to the biome solver; startBiomeGuideInternal resets it to 64 and each
     * solve replaces it with the solver's nextRadius.
     */
    private int guideProbeRadius = 256;
    /**
     * Game time of the last guide update; updates run at most once every 5 ticks.
     */
    private long guideLastSolveTime = 0L;
    private boolean guideArrivedSaid = false;
    /**
     * Exponentially smoothed distance to the target; a negative value means no earlier sample, so
     * the next raw distance is taken as-is.
     */
    private double guideSmoothedDistance = -1.0;
    /**
     * Sentinel for the target and exclude columns: a column is only meaningful while its X is not
     * NO_TARGET.
     */
    private static final int NO_TARGET = Integer.MIN_VALUE;
    private int guideTargetX = NO_TARGET;
    private int guideTargetZ = NO_TARGET;
    /**
     * Column and biome id of the previous target, set when cycling to the next biome and consumed
     * by the next solve only.
     */
    private int guideExcludeX = NO_TARGET;
    private int guideExcludeZ = NO_TARGET;
    private String guideExcludeBiomeId = "";
    
    /**
     * Position of the light block this entity placed and the block state it replaced; both are set
     * together and cleared together by restoreWhiteLightBlock.
     */
    private BlockPos whiteLightBlockPos = null;
    private BlockState whiteLightReplacedState = null;
    private Vec3 bombRunTarget = null;
    /**
     * 0 = no bomb run, 1 = flying to target, 2 = dropping TNT, 3 = returning to owner.
     */
    private int bombRunPhase = 0;
    private static final double BOMB_RUN_SPEED = 0.35;
    /**
     * Squared distances: arrival counts within 1.5 blocks of the target, return within 2 blocks of
     * the owner point.
     */
    private static final double BOMB_RUN_ARRIVE_DIST_SQ = 2.25;
    private static final double BOMB_RUN_RETURN_DIST_SQ = 4.0;
    private static final int BOMB_RUN_COOLDOWN_TICKS = 200;
    /**
     * Inventory slot whose item picks the variant in updateVariantFromShorts.
     */
    private static final int MINISHORTS_SLOT = 2;
    
    public static final byte MODE_SHOULDER = 0;
    public static final byte MODE_ORBIT = 1;
    public static final byte MODE_STAY = 2;
    /**
     * One hold lasts at most 80 ticks, after which the owner cannot be lifted again for 200 ticks.
     */
    private static final int HOLD_DURATION_TICKS = 80;
    private static final int HOLD_COOLDOWN_TICKS = 200;
    /**
     * The owner is never lifted more than 2 blocks above the Y where the hold began.
     */
    private static final double MAX_HOLD_HEIGHT_OFFSET = 2.0;

    /**
     * Synched by ordinal but saved by name; getVariant maps any out-of-range ordinal to DEFAULT.
     */
    public enum Variant {
        DEFAULT,
        YELLOW,
        BLUE,
        WHITE,
        BLACK,
        GREEN,
        SKY_BLUE,
        RED
    }

    /**
     * Written from outside through setPlayerHoldingJump and read by tickHoldUp; cleared whenever a
     * hold ends or is refused.
     */
    private boolean playerHoldingJump = false;
    private int holdActiveTicks = 0;
    private int holdCooldownTicks = 0;
    private double holdStartY = 0.0;
    /**
     * tiredTicks counts down once per server tick; tiredMaxTicks keeps the starting value so the
     * cooldown bar has a maximum.
     */
    private int tiredTicks = 0;
    private int tiredMaxTicks = 0;
    /**
     * Per-variant attack cooldowns; each only counts down inside its own combat method, so they
     * pause when no enemy is in range.
     */
    private int combatRocketCooldownTicks = 0;
    private int yellowBananaPeelCooldownTicks = 0;
    private int blackBulletCooldownTicks = 0;
    /**
     * Black burst state: bullets still to fire, ticks until the next one, and the aim point fixed
     * when the burst began.
     */
    private int blackBurstBulletsRemaining = 0;
    private int blackBurstNextInTicks = 0;
    private Vec3 blackBurstTargetPos = null;
    private static final int INVENTORY_SIZE = 18;
    /**
     * 18 slots; only MINISHORTS_SLOT affects behaviour here, the rest are persisted with the
     * entity.
     */
    private final SimpleContainer inventory = new SimpleContainer(INVENTORY_SIZE);
    private static final int WHITE_LIGHT_LEVEL = 14;
    /**
     * A sky light below 4 at the entity's block counts as underground for the white variant's
     * light.
     */
    private static final int SKY_LIGHT_CAVE_THRESHOLD = 4;
    /**
     * Night spans day-time 13000 (inclusive) to 23000 (exclusive) within each 24000-tick day.
     */
    private static final long NIGHT_START = 13000L;
    private static final long NIGHT_END = 23000L;
    private static final int IDLE_TICKS_TO_SIT = 40;
    /**
     * Combat search uses a cube of half-size 8 and then keeps only entities closer than 8 blocks
     * in straight-line distance.
     */
    private static final double COMBAT_RANGE = 8.0;
    private static final int COMBAT_ROCKET_COOLDOWN_TICKS = 160;
    private static final int YELLOW_BANANA_PEEL_COOLDOWN_TICKS = 100;
    /**
     * Black bursts fire BLACK_BURST_SIZE bullets, spread across BLACK_BURST_FAN_ANGLE radians,
     * with BLACK_BURST_DELAY_TICKS waiting ticks between shots.
     */
    private static final int BLACK_BULLET_COOLDOWN_TICKS = 80;
    private static final int BLACK_BURST_SIZE = 5;
    private static final int BLACK_BURST_DELAY_TICKS = 2;
    private static final double BLACK_BURST_FAN_ANGLE = 0.4;

    /**
     * Created without gravity and invulnerable; hurtServer also refuses all damage.
     */
    public PipotchiEntity(EntityType<? extends PipotchiEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.noPhysics = false;
        this.setInvulnerable(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, DEFAULT_OWNER);
        builder.define(MODE, MODE_SHOULDER);
        builder.define(TIRED, false);
        builder.define(HOLDING_PLAYER, DEFAULT_HOLDING_PLAYER);
        builder.define(VARIANT, Variant.DEFAULT.ordinal());
        builder.define(COOLDOWN_TICKS, DEFAULT_COOLDOWN_TICKS);
        builder.define(COOLDOWN_MAX, DEFAULT_COOLDOWN_MAX);
        builder.define(GUIDE_ACTIVE, false);
        builder.define(GUIDE_TYPE, 0);
        builder.define(GUIDE_YAW, 0.0F);
        builder.define(GUIDE_SEARCHING, false);
        builder.define(GUIDE_DISTANCE, -1);
        builder.define(GUIDE_TARGET_BIOME, DEFAULT_GUIDE_TARGET_BIOME);
        builder.define(FLUTTER_HOLD_ENABLED, DEFAULT_FLUTTER_HOLD_ENABLED);
        builder.define(HOLD_LOW_ENERGY, DEFAULT_HOLD_LOW_ENERGY);
        builder.define(BOMB_RUN_ACTIVE, DEFAULT_BOMB_RUN_ACTIVE);
        builder.define(COMBAT_ACTIVE, DEFAULT_COMBAT_ACTIVE);
        builder.define(SITTING, false);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        this.restoreWhiteLightBlock();
        super.remove(reason);
    }
    
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /**
     * Passing null clears the owner. On the server an owner is also registered with
     * PipotchiHelper, and clearing unregisters it.
     */
    public void setOwner(@Nullable UUID uuid) {
        this.entityData.set(OWNER, uuid != null ? uuid.toString() : DEFAULT_OWNER);
        if (!this.level().isClientSide()) {
            if (uuid != null) {
                PipotchiHelper.registerPipotchi(this);
            } else {
                PipotchiHelper.unregisterPipotchi(this);
            }
        }
    }

    @Nullable
    public UUID getOwnerUUID() {
        String uuidStr = this.entityData.get(OWNER);
        if (uuidStr == null || uuidStr.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(uuidStr);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    
    /**
     * The flag is read by tickHoldUp on the next server tick; it is not synched to clients.
     */
    public void setPlayerHoldingJump(boolean holding) {
        this.playerHoldingJump = holding;
    }

    public boolean isFlutterHoldEnabled() {
        return this.entityData.get(FLUTTER_HOLD_ENABLED);
    }

    public void setFlutterHoldEnabled(boolean enabled) {
        this.entityData.set(FLUTTER_HOLD_ENABLED, enabled);
    }

    // The box hangs below the entity position, with only a thin shell above it.
    private void applyPipotchiBoundingBox() {
        // With a height h of 0.6 at y = 64, the box spans y 63.4 to 64.06.
        float halfW = this.getBbWidth() / 2.0f;
        float h = this.getBbHeight();
        Vec3 p = this.position();
        double topShell = 0.06;
        this.setBoundingBox(new AABB(
            p.x - halfW,
            p.y - h,
            p.z - halfW,
            p.x + halfW,
            p.y + topShell,
            p.z + halfW
        ));
    }
    
    /**
     * Runs once per server tick for the owner and decides whether the owner is lifted. The checks
     * run in order: feature disabled, cooldown countdown, creative or stay mode, water or lava,
     * tiredness, cooldown still running, and only then the hold itself. Every release path clears
     * the flags and removes levitation. It removes slow falling only when 10 or fewer ticks
     * remain, so a longer slow-falling effect from elsewhere survives while the 10-tick one added
     * here is dropped.
     */
    private void tickHoldUp(Player owner) {
        if (!this.entityData.get(FLUTTER_HOLD_ENABLED)) {
            if (this.entityData.get(HOLDING_PLAYER)) {
                this.entityData.set(HOLD_LOW_ENERGY, false);
                this.entityData.set(HOLDING_PLAYER, false);
                owner.removeEffect(MobEffects.LEVITATION);
                MobEffectInstance slowFalling = owner.getEffect(MobEffects.SLOW_FALLING);
                if (slowFalling != null && slowFalling.getDuration() <= 10) {
                    owner.removeEffect(MobEffects.SLOW_FALLING);
                }
            }
            // Even with the feature off, the jump flag and hold progress are reset so that
            // enabling it later starts a fresh hold.
            this.playerHoldingJump = false;
            this.holdActiveTicks = 0;
            this.holdStartY = 0.0;
            return;
        }
        // The hold cooldown ticks down here, before any early return below, so it keeps counting
        // while the owner is in water or creative mode. TIRED is cleared only when tiredTicks is
        // also zero, so an active tiredness keeps the flag on.
        if (this.holdCooldownTicks > 0) {
            this.holdCooldownTicks--;
            this.entityData.set(TIRED, true);
        } else {
            if (this.tiredTicks == 0) {
                this.entityData.set(TIRED, false);
            }
        }
        // Creative players and stay mode get no lift. When a hold was active, a running guide is
        // sent back to orbit because lifting forced shoulder mode.
        if (owner.getAbilities().instabuild || this.getMode() == MODE_STAY) {
            if (this.entityData.get(HOLDING_PLAYER)) {
                this.entityData.set(HOLD_LOW_ENERGY, false);
                this.entityData.set(HOLDING_PLAYER, false);
                owner.removeEffect(MobEffects.LEVITATION);
                MobEffectInstance slowFalling = owner.getEffect(MobEffects.SLOW_FALLING);
                if (slowFalling != null && slowFalling.getDuration() <= 10) {
                    owner.removeEffect(MobEffects.SLOW_FALLING);
                }
                this.playerHoldingJump = false;
                this.holdActiveTicks = 0;
                this.holdStartY = 0.0;
                if (this.isGuidingBiome()) {
                    this.setMode(MODE_ORBIT);
                }
            }
            return;
        }
        // Water and lava end an active hold the same way, without starting a cooldown.
        if (owner.isInWater() || owner.isInLava()) {
            if (this.entityData.get(HOLDING_PLAYER)) {
                this.entityData.set(HOLD_LOW_ENERGY, false);
                this.entityData.set(HOLDING_PLAYER, false);
                owner.removeEffect(MobEffects.LEVITATION);
                MobEffectInstance slowFalling = owner.getEffect(MobEffects.SLOW_FALLING);
                if (slowFalling != null && slowFalling.getDuration() <= 10) {
                    owner.removeEffect(MobEffects.SLOW_FALLING);
                }
                this.playerHoldingJump = false;
                this.holdActiveTicks = 0;
                this.holdStartY = 0.0;
                if (this.isGuidingBiome()) {
                    this.setMode(MODE_ORBIT);
                }
            }
            return;
        }
        // While tired no hold can start, and an active one ends without adding a cooldown.
        if (this.tiredTicks > 0) {
            if (this.entityData.get(HOLDING_PLAYER)) {
                this.entityData.set(HOLD_LOW_ENERGY, false);
                this.entityData.set(HOLDING_PLAYER, false);
                owner.removeEffect(MobEffects.LEVITATION);
                MobEffectInstance slowFalling = owner.getEffect(MobEffects.SLOW_FALLING);
                if (slowFalling != null && slowFalling.getDuration() <= 10) {
                    owner.removeEffect(MobEffects.SLOW_FALLING);
                }
                this.playerHoldingJump = false;
                this.holdActiveTicks = 0;
                this.holdStartY = 0.0;
                if (this.isGuidingBiome()) {
                    this.setMode(MODE_ORBIT);
                }
            }
            return;
        }
        if (this.holdCooldownTicks > 0) {
            return;
        }
        // A hold needs the jump flag, the owner off the ground and a mode other than stay;
        // otherwise the release branch at the bottom runs.
        if (this.playerHoldingJump && !owner.onGround() && this.getMode() != MODE_STAY) {
            if (this.holdActiveTicks < HOLD_DURATION_TICKS) {
                // The starting Y is captured on the first tick only, so the 2-block cap is
                // measured from where the hold began.
                if (this.holdActiveTicks == 0) {
                    this.holdStartY = owner.getY();
                }
                this.holdActiveTicks++;
                this.entityData.set(HOLD_LOW_ENERGY, this.holdActiveTicks >= HOLD_DURATION_TICKS / 2);
                this.entityData.set(HOLDING_PLAYER, true);
                double currentY = owner.getY();
                double heightAboveStart = currentY - this.holdStartY;
                double maxHeightY = this.holdStartY + MAX_HOLD_HEIGHT_OFFSET;
                // At the cap the owner hovers: levitation stops, a short slow fall holds them, and
                // velocity is zeroed. Example: start y = 70 gives a cap of 72; at y = 72.3 the
                // owner is teleported back to 72.
                if (heightAboveStart >= MAX_HOLD_HEIGHT_OFFSET) {
                    owner.removeEffect(MobEffects.LEVITATION);
                    if (currentY > maxHeightY) {
                        owner.teleportTo(owner.getX(), maxHeightY, owner.getZ());
                    }
                    owner.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 10, 0, false, false, false));
                    owner.setDeltaMovement(0.0, 0.0, 0.0);
                } else {
                    // Below the cap the owner gets 20 ticks of levitation and the companion snaps
                    // to shoulder mode. Downward speed is replaced by 0.15 upward, and upward
                    // speed is kept.
                    owner.removeEffect(MobEffects.SLOW_FALLING);
                    owner.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 20, 0, true, false, false));
                    this.setMode(MODE_SHOULDER);
                    Vec3 currentVel = owner.getDeltaMovement();
                    double yVel = currentVel.y < 0.0 ? 0.15 : Math.max(0.0, currentVel.y);
                    owner.setDeltaMovement(0.0, yVel, 0.0);
                }
                // hurtMarked makes the server send the changed velocity to the player's client,
                // and resetting fallDistance stops the lift from adding up fall damage.
                owner.hurtMarked = true;
                owner.fallDistance = 0.0;
            } else {
                this.holdActiveTicks = 0;
                this.holdCooldownTicks = HOLD_COOLDOWN_TICKS;
                this.playerHoldingJump = false;
                this.entityData.set(HOLD_LOW_ENERGY, false);
                this.entityData.set(HOLDING_PLAYER, false);
                owner.removeEffect(MobEffects.LEVITATION);
                MobEffectInstance slowFalling = owner.getEffect(MobEffects.SLOW_FALLING);
                if (slowFalling != null && slowFalling.getDuration() <= 10) {
                    owner.removeEffect(MobEffects.SLOW_FALLING);
                }
                this.holdStartY = 0.0;
                if (this.isGuidingBiome()) {
                    this.setMode(MODE_ORBIT);
                }
            }
        } else {
            // Jump released or owner landed. Letting go before the 80-tick limit costs no
            // cooldown; only a hold already at the limit sets one.
            boolean wasHolding = this.entityData.get(HOLDING_PLAYER);
            if (wasHolding) {
                this.entityData.set(HOLD_LOW_ENERGY, false);
                this.entityData.set(HOLDING_PLAYER, false);
                owner.removeEffect(MobEffects.LEVITATION);
                MobEffectInstance slowFalling = owner.getEffect(MobEffects.SLOW_FALLING);
                if (slowFalling != null && slowFalling.getDuration() <= 10) {
                    owner.removeEffect(MobEffects.SLOW_FALLING);
                }
                this.holdStartY = 0.0;
                if (this.isGuidingBiome()) {
                    this.setMode(MODE_ORBIT);
                }
                if (this.holdActiveTicks > 0 && this.holdActiveTicks < HOLD_DURATION_TICKS) {
                    this.holdActiveTicks = 0;
                } else if (this.holdActiveTicks >= HOLD_DURATION_TICKS) {
                    this.holdCooldownTicks = HOLD_COOLDOWN_TICKS;
                }
                this.holdActiveTicks = 0;
            } else {
                this.holdStartY = 0.0;
                this.holdActiveTicks = 0;
            }
        }
    }

    public byte getMode() {
        return this.entityData.get(MODE);
    }

    /**
     * Entering stay ends any biome guide. On the server, entering stay records the current
     * position for the owner's radar, and leaving stay clears it. Setting the same mode again
     * changes neither, because the checks compare against the previous mode.
     */
    public void setMode(byte mode) {
        byte prev = this.entityData.get(MODE);
        this.entityData.set(MODE, mode);
        if (mode == MODE_STAY && this.isGuidingBiome()) {
            this.entityData.set(GUIDE_ACTIVE, false);
            this.entityData.set(GUIDE_SEARCHING, false);
            this.entityData.set(GUIDE_DISTANCE, -1);
            this.guideArrivedSaid = false;
        }
        if (!this.level().isClientSide()) {
            Player owner = this.getOwnerPlayer();
            if (owner instanceof ServerPlayer sp) {
                if (mode == MODE_STAY) {
                    saveRadarPositionTo(sp);
                } else if (prev == MODE_STAY) {
                    clearRadarPositionFrom(sp);
                }
            }
        }
    }

    public boolean isTired() {
        return this.entityData.get(TIRED);
    }

    /**
     * true sets a fixed 600-tick tiredness; false clears it at once.
     */
    public void setTired(boolean tired) {
        this.entityData.set(TIRED, tired);
        if (tired) {
            tiredTicks = 600;
            tiredMaxTicks = 600;
        } else {
            tiredTicks = 0;
            tiredMaxTicks = 0;
        }
    }

    /**
     * Only lengthens tiredness and never shortens it; zero or negative input is ignored. Example:
     * with 300 ticks left, a request for 200 keeps 300 and its max, but TIRED is still set.
     */
    public void setTiredForTicks(int ticks) {
        if (ticks <= 0) return;
        if (tiredTicks < ticks) {
            tiredTicks = ticks;
            tiredMaxTicks = ticks;
        }
        this.entityData.set(TIRED, true);
    }

    public boolean isHoldingPlayer() {
        return this.entityData.get(HOLDING_PLAYER);
    }

    public boolean isHoldLowEnergy() {
        return this.entityData.get(HOLD_LOW_ENERGY);
    }

    public int getCooldownTicks() {
        return this.entityData.get(COOLDOWN_TICKS);
    }
    
    public int getCooldownMax() {
        return this.entityData.get(COOLDOWN_MAX);
    }
    
    @Override
    public boolean isPushable() {
        return false;
    }
    
    /**
     * Player aim can only pick the entity while it is in stay mode, which is when interactAt can
     * bring it back to the shoulder.
     */
    @Override
    public boolean isPickable() {
        return this.getMode() == MODE_STAY;
    }

    public boolean isGuidingBiome() {
        return this.entityData.get(GUIDE_ACTIVE);
    }

    /**
     * Any out-of-range ordinal falls back to FOREST.
     */
    public PipotchiBiomeType getGuidedBiomeType() {
        int ord = this.entityData.get(GUIDE_TYPE);
        PipotchiBiomeType[] vals = PipotchiBiomeType.values();
        if (ord < 0 || ord >= vals.length) {
            return PipotchiBiomeType.FOREST;
        }
        return vals[ord];
    }

    public float getGuideYaw() {
        return this.entityData.get(GUIDE_YAW);
    }

    public boolean isGuideSearching() {
        return this.entityData.get(GUIDE_SEARCHING);
    }

    /**
     * -1 means no distance is known yet or the solver returned none.
     */
    public int getGuideDistanceBlocks() {
        return this.entityData.get(GUIDE_DISTANCE);
    }

    public String getGuideTargetBiomeId() {
        return this.entityData.get(GUIDE_TARGET_BIOME);
    }

    public void startBiomeGuide(ServerPlayer player, PipotchiBiomeType type) {
        this.startBiomeGuideInternal(player, type, false);
    }

    public void startBiomeGuideCycleToNext(ServerPlayer player, PipotchiBiomeType type) {
        this.startBiomeGuideInternal(player, type, true);
    }

    private void startBiomeGuideInternal(ServerPlayer player, PipotchiBiomeType type, boolean cycleToNext) {
        // When cycling, the current target is excluded from the next search.
        String targetBiomeToExclude = "";
        if (cycleToNext && this.guideTargetX != NO_TARGET) {
            targetBiomeToExclude = this.entityData.get(GUIDE_TARGET_BIOME);
            if (targetBiomeToExclude == null) {
                targetBiomeToExclude = "";
            }
        }
        // Resets all guide state. The probe radius restarts at 64, and guideLastSolveTime of 0
        // lets the next tick solve at once. Exclusion is only kept when cycling from a found
        // target.
        this.entityData.set(GUIDE_ACTIVE, true);
        this.entityData.set(GUIDE_TYPE, type.ordinal());
        this.entityData.set(GUIDE_SEARCHING, false);
        this.entityData.set(GUIDE_DISTANCE, -1);
        this.entityData.set(GUIDE_TARGET_BIOME, "");
        this.guideProbeRadius = 64;
        this.guideLastSolveTime = 0L;
        this.guideArrivedSaid = false;
        this.guideSmoothedDistance = -1.0;
        if (cycleToNext && this.guideTargetX != NO_TARGET) {
            this.guideExcludeX = this.guideTargetX;
            this.guideExcludeZ = this.guideTargetZ;
            this.guideExcludeBiomeId = targetBiomeToExclude;
        } else {
            this.guideExcludeX = NO_TARGET;
            this.guideExcludeZ = NO_TARGET;
            this.guideExcludeBiomeId = "";
        }
        this.guideTargetX = NO_TARGET;
        this.guideTargetZ = NO_TARGET;
        this.setMode(MODE_ORBIT);
        // With one entry, the random pick always yields that line.
        String[] lines = {"Follow Pipotchi"};
        String msg = lines[this.random.nextInt(lines.length)];
        player.displayClientMessage(Component.literal(msg), true);
    }

    /**
     * Always ends in shoulder mode with all target and exclusion data cleared; the chat line is
     * shown only for a manual cancel.
     */
    public void cancelBiomeGuide(ServerPlayer player, boolean manualCancel) {
        this.entityData.set(GUIDE_ACTIVE, false);
        this.entityData.set(GUIDE_SEARCHING, false);
        this.setMode(MODE_SHOULDER);
        this.entityData.set(GUIDE_DISTANCE, -1);
        this.entityData.set(GUIDE_TARGET_BIOME, "");
        this.guideArrivedSaid = false;
        this.guideSmoothedDistance = -1.0;
        this.guideTargetX = NO_TARGET;
        this.guideTargetZ = NO_TARGET;
        this.guideExcludeX = NO_TARGET;
        this.guideExcludeZ = NO_TARGET;
        this.guideExcludeBiomeId = "";
        if (manualCancel) {
            String[] lines = {"Navigation cancelled."};
            String msg = lines[this.random.nextInt(lines.length)];
            player.displayClientMessage(Component.literal(msg), true);
        }
    }

    public boolean isCollidable() {
        return true;
    }
    
    @Override
    public void tick() {
        try {
        super.tick();
        
        if (this.level().isClientSide()) {
            this.clientVisualTick();
            return;
        }
        
        updateVariantFromShorts();
        
        Player owner = this.getOwnerPlayer();
        // An owned entity whose owner is offline just sits without moving.
        if (owner == null) {
            return;
        }
        
        // A bomb run overrides everything else, including the dimension check and tiredness
        // countdown, until tickBombRun clears it.
        if (this.bombRunPhase != 0) {
            tickBombRun(owner);
            this.move(MoverType.SELF, this.getDeltaMovement());
            return;
        }
        
        // The entity discards itself if its owner is in another dimension.
        if (owner.level() != this.level()) {
            this.discard();
            return;
        }
        
        // Beyond 32 blocks (1024 squared) it jumps back to the owner, except in stay mode.
        if (this.getMode() != MODE_STAY && this.distanceToSqr(owner) > 1024.0) {
            this.teleportToOwner(owner);
        }
        
        if (tiredTicks > 0) {
            tiredTicks--;
            if (tiredTicks <= 0) {
                setTired(false);
            }
        }
        
        // The bar shows the longer of the two waits. Example: tiredTicks 120 of 200 with a hold
        // cooldown of 50 gives COOLDOWN_TICKS 120 and COOLDOWN_MAX 200; the hold maximum is used
        // only when not tired.
        int currentCooldown = Math.max(tiredTicks, holdCooldownTicks);
        this.entityData.set(COOLDOWN_TICKS, currentCooldown);
        int maxCooldown;
        if (tiredTicks > 0) {
            maxCooldown = tiredMaxTicks;
        } else if (holdCooldownTicks > 0) {
            maxCooldown = HOLD_COOLDOWN_TICKS;
        } else {
            maxCooldown = 0;
        }
        this.entityData.set(COOLDOWN_MAX, maxCooldown);
        
        // Guide updates run only when both the owner and level are server-side types.
        if (this.isGuidingBiome() && owner instanceof ServerPlayer sp && this.level() instanceof ServerLevel sl) {
            tickBiomeGuide(sl, sp);
        }
        
        // The white variant overrides the mode every tick it is not staying. It orbits while
        // lighting or guiding, and is otherwise held on the shoulder. Holding the owner or being
        // tired also forces the shoulder.
        if (this.getVariant() == Variant.WHITE && this.getMode() != MODE_STAY) {
            if (!this.isHoldingPlayer() && tiredTicks <= 0) {
                if (this.isLightSourceMode() || this.isGuidingBiome()) {
                    this.setMode(MODE_ORBIT);
                } else {
                    this.setMode(MODE_SHOULDER);
                }
            } else {
                this.setMode(MODE_SHOULDER);
            }
        }

        // Each combat branch replaces the mode movement for that tick but still runs the hold and
        // light steps and the move, then returns before COMBAT_ACTIVE is cleared.
        if (this.getVariant() == Variant.YELLOW && this.getMode() != MODE_STAY && !this.isHoldingPlayer() && tiredTicks <= 0) {
            MonkeyEntity nearestMonkey = findNearestMonkeyWithin(COMBAT_RANGE);
            if (nearestMonkey != null) {
                this.entityData.set(COMBAT_ACTIVE, true);
                tickYellowCombatBehavior(owner, nearestMonkey);
                tickHoldUp(owner);
                this.tickWhiteVariantLight();
                this.move(MoverType.SELF, this.getDeltaMovement());
                return;
            }
        }
        
        if (this.getVariant() == Variant.GREEN && this.getMode() != MODE_STAY && !this.isHoldingPlayer() && tiredTicks <= 0) {
            LivingEntity nearest = findNearestEnemyWithin(COMBAT_RANGE);
            if (nearest != null) {
                this.entityData.set(COMBAT_ACTIVE, true);
                tickCombatBehavior(owner, nearest);
                tickHoldUp(owner);
                this.tickWhiteVariantLight();
                this.move(MoverType.SELF, this.getDeltaMovement());
                return;
            }
        }
        
        if (this.getVariant() == Variant.BLACK && this.getMode() != MODE_STAY && !this.isHoldingPlayer() && tiredTicks <= 0) {
            LivingEntity nearest = findNearestMonsterExcludingMonkeysWithin(COMBAT_RANGE);
            if (nearest != null) {
                this.entityData.set(COMBAT_ACTIVE, true);
                tickBlackCombatBehavior(owner, nearest);
                tickHoldUp(owner);
                this.tickWhiteVariantLight();
                this.move(MoverType.SELF, this.getDeltaMovement());
                return;
            }
        }
        
        // Reached only when no combat branch ran, so the flag drops on the first tick without a
        // target.
        this.entityData.set(COMBAT_ACTIVE, false);
        switch (this.getMode()) {
            case MODE_SHOULDER:
                tickShoulder(owner);
                break;
            case MODE_ORBIT:
                tickOrbit(owner);
                break;
            case MODE_STAY:
                tickStay(owner);
                break;
        }
        
        tickHoldUp(owner);
        this.tickWhiteVariantLight();
        
        this.move(MoverType.SELF, this.getDeltaMovement());
        } finally {
            this.applyPipotchiBoundingBox();
        }
    }

    private boolean isWhiteEmittingLight() {
        if (this.getVariant() != Variant.WHITE) return false;
        Level level = this.level();
        BlockPos current = this.blockPosition();
        // Example: day time 37500 gives 37500 % 24000 = 13500, which lies in [13000, 23000), so it
        // is night. Deep underground the low sky light alone is enough.
        boolean atNight = (level.getDayTime() % 24000L) >= NIGHT_START && (level.getDayTime() % 24000L) < NIGHT_END;
        int skyLight = level.getBrightness(LightLayer.SKY, current);
        return skyLight < SKY_LIGHT_CAVE_THRESHOLD || atNight;
    }

    public boolean isLightSourceMode() {
        return this.getVariant() == Variant.WHITE && this.isWhiteEmittingLight();
    }

    /**
     * Keeps one light block at the entity's current block while lighting. A move first restores
     * the old spot and then places a new one. Staying in the same block does nothing. If the new
     * block is occupied, no light is placed there.
     */
    private void tickWhiteVariantLight() {
        if (!this.isLightSourceMode()) {
            this.restoreWhiteLightBlock();
            return;
        }

        Level level = this.level();
        BlockPos current = this.blockPosition();
        if (current.equals(this.whiteLightBlockPos)) {
            return;
        }

        this.restoreWhiteLightBlock();

        BlockState here = level.getBlockState(current);
        boolean canReplace = here.isAir() || here.canBeReplaced();
        if (!canReplace) {
            return;
        }

        // Flag 3 makes the placement cause block updates and reach clients.
        BlockState lightState = Blocks.LIGHT.defaultBlockState()
                .setValue(LightBlock.LEVEL, WHITE_LIGHT_LEVEL);
        if (level.setBlock(current, lightState, 3)) {
            this.whiteLightBlockPos = current.immutable();
            this.whiteLightReplacedState = here;
        }
    }

    /**
     * The saved state is written back only if the chunk is loaded and a light block is still
     * there, so a block placed over it meanwhile is left alone. The fields are cleared in every
     * case.
     */
    private void restoreWhiteLightBlock() {
        if (this.whiteLightBlockPos == null || this.whiteLightReplacedState == null) {
            this.whiteLightBlockPos = null;
            this.whiteLightReplacedState = null;
            return;
        }
        Level level = this.level();
        if (level.isLoaded(this.whiteLightBlockPos) && level.getBlockState(this.whiteLightBlockPos).is(Blocks.LIGHT)) {
            level.setBlock(this.whiteLightBlockPos, this.whiteLightReplacedState, 3);
        }
        this.whiteLightBlockPos = null;
        this.whiteLightReplacedState = null;
    }
    
    /**
     * Only an idle white entity starts a run. The target is the block in front of the clicked
     * face, raised to the first free block in that column, and centred on it.
     */
    public void startBombRun(BlockPos blockPos, Direction hitFace) {
        if (this.getVariant() != Variant.WHITE || this.bombRunPhase != 0) return;
        Level level = this.level();
        BlockPos adjacent = blockPos.relative(hitFace);
        if (!level.isLoaded(adjacent)) return;
        int safeY = findSafeSpawnYInColumn(level, adjacent.getX(), adjacent.getZ(), adjacent.getY());
        this.bombRunTarget = new Vec3(adjacent.getX() + 0.5, safeY, adjacent.getZ() + 0.5);
        this.bombRunPhase = 1;
        this.entityData.set(BOMB_RUN_ACTIVE, true);
    }

    /**
     * Checks startY through startY + 10 (11 blocks) and returns the first air or replaceable one;
     * if none is free it returns startY unchanged.
     */
    private static int findSafeSpawnYInColumn(Level level, int x, int z, int startY) {
        int maxY = startY + 10;
        for (int y = startY; y <= maxY; y++) {
            BlockPos at = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(at);
            if (state.isAir() || state.canBeReplaced()) {
                return y;
            }
        }
        return startY;
    }
    
    public boolean isBombRunActive() {
        return this.entityData.get(BOMB_RUN_ACTIVE);
    }

    public boolean isSitting() {
        return this.entityData.get(SITTING);
    }

    private void setSitting(boolean sitting) {
        this.entityData.set(SITTING, sitting);
    }
    
    // Phases: 1 = fly to target, 2 = drop TNT, 3 = return to owner.
    private void tickBombRun(Player owner) {
        if (this.bombRunTarget == null || owner == null) {
            clearBombRun();
            return;
        }
        Vec3 pos = this.position();
        // Flies at 0.35 blocks per tick straight at the target and switches to phase 2 once closer
        // than 1.5 blocks. Yaw follows the velocity with the atan2(-x, z) yaw convention.
        if (this.bombRunPhase == 1) {
            Vec3 delta = this.bombRunTarget.subtract(pos);
            if (delta.lengthSqr() < BOMB_RUN_ARRIVE_DIST_SQ) {
                this.bombRunPhase = 2;
                this.setDeltaMovement(Vec3.ZERO);
                return;
            }
            Vec3 vel = delta.normalize().scale(BOMB_RUN_SPEED);
            this.setDeltaMovement(vel);
            this.setYRot((float) (Math.atan2(-vel.x, vel.z) * (180.0 / Math.PI)));
        } else if (this.bombRunPhase == 2) {
            // The TNT gets a 40-tick fuse at the target, and the return point is captured once as
            // 1 block above the owner's feet.
            if (this.level() instanceof ServerLevel sl) {
                com.callevan.apeescape.entity.WeakTntEntity tnt = new com.callevan.apeescape.entity.WeakTntEntity(
                    com.callevan.apeescape.registry.ModEntities.WEAK_TNT.get(), sl);
                tnt.setPos(this.bombRunTarget.x, this.bombRunTarget.y, this.bombRunTarget.z);
                tnt.setFuse(40);
                tnt.setDeltaMovement(0, 0, 0);
                tnt.setPipotchiBomb(true);
                sl.addFreshEntity(tnt);
            }
            this.bombRunTarget = owner.position().add(0.0, 1.0, 0.0);
            this.bombRunPhase = 3;
        } else if (this.bombRunPhase == 3) {
            // Within 2 blocks of the return point the run ends and the entity is tired for 200
            // ticks.
            Vec3 delta = this.bombRunTarget.subtract(pos);
            if (delta.lengthSqr() < BOMB_RUN_RETURN_DIST_SQ) {
                clearBombRun();
                this.setTiredForTicks(BOMB_RUN_COOLDOWN_TICKS);
                return;
            }
            Vec3 vel = delta.normalize().scale(BOMB_RUN_SPEED);
            this.setDeltaMovement(vel);
            this.setYRot((float) (Math.atan2(-vel.x, vel.z) * (180.0 / Math.PI)));
        }
    }
    
    private void clearBombRun() {
        this.bombRunPhase = 0;
        this.bombRunTarget = null;
        this.entityData.set(BOMB_RUN_ACTIVE, false);
        this.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Client-only smoothing, used only for the shoulder mode outside bomb runs and combat. Each
     * frame it moves 80% of the way to the head or sitting spot when farther than 0.5 blocks, else
     * 60%. Example: 1 block away, it moves 0.8 blocks this tick.
     */
    private void clientVisualTick() {
        UUID id = this.getOwnerUUID();
        if (id == null) {
            return;
        }
        Player owner = this.level().getPlayerByUUID(id);
        if (owner == null) {
            return;
        }
        if (this.getMode() == MODE_SHOULDER && !this.isBombRunActive() && !this.entityData.get(COMBAT_ACTIVE)) {
            Vec3 target = this.isSitting() ? 
                calculateSittingPosition(owner) : 
                calculateHeadPosition(owner);
            
            Vec3 current = this.position();
            double dist = current.distanceTo(target);
            double lerpFactor = dist > 0.5 ? 0.8 : 0.6;
            
            Vec3 smoothed = current.lerp(target, lerpFactor);
            
            this.setPos(smoothed.x, smoothed.y, smoothed.z);
            this.setRotSynced(owner.yHeadRot, owner.getXRot());
        }
    }
    
    /**
     * Always null on the client, so server-only behaviour that depends on the owner never runs
     * there.
     */
    private Player getOwnerPlayer() {
        UUID id = this.getOwnerUUID();
        if (id == null) {
            return null;
        }
        if (this.level() instanceof ServerLevel serverLevel) {
            return serverLevel.getPlayerByUUID(id);
        }
        return null;
    }

    /**
     * Stores the entity's centre (feet Y plus half its height) and dimension under fixed keys in
     * the owner's persistent data, then sends the same values to their client.
     */
    public void saveRadarPositionTo(ServerPlayer owner) {
        net.minecraft.nbt.CompoundTag pdc = owner.getPersistentData();
        double cy = this.getY() + this.getBbHeight() * 0.5;
        String dim = this.level().dimension().toString();
        pdc.putDouble("PipotchiRadarX", this.getX());
        pdc.putDouble("PipotchiRadarY", cy);
        pdc.putDouble("PipotchiRadarZ", this.getZ());
        pdc.putString("PipotchiRadarDim", dim);
        owner.connection.send(new com.callevan.apeescape.network.PipotchiRadarPositionPayload(this.getX(), cy, this.getZ(), dim));
    }

    /**
     * Removes the stored keys and sends an all-zero position with an empty dimension.
     */
    private void clearRadarPositionFrom(ServerPlayer owner) {
        net.minecraft.nbt.CompoundTag pdc = owner.getPersistentData();
        pdc.remove("PipotchiRadarX");
        pdc.remove("PipotchiRadarY");
        pdc.remove("PipotchiRadarZ");
        pdc.remove("PipotchiRadarDim");
        owner.connection.send(new com.callevan.apeescape.network.PipotchiRadarPositionPayload(0, 0, 0, ""));
    }

    /**
     * Lands 1.6 blocks above the owner's feet with motion cleared and tells the owner in the
     * action bar.
     */
    private void teleportToOwner(Player owner) {
        Vec3 pos = owner.position().add(0, 1.6, 0);
        this.teleportTo(pos.x, pos.y, pos.z);
        this.setDeltaMovement(Vec3.ZERO);
        if (owner instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.literal("You found Pipotchi"), true);
        }
    }
    
    /**
     * Yaw is wrapped to [-180, 180) and pitch clamped to ±90. The previous-tick rotation is set to
     * the same values, so the renderer does not interpolate a turn.
     */
    private void setRotSynced(float yaw, float pitch) {
        yaw = Mth.wrapDegrees(yaw);
        pitch = Mth.clamp(pitch, -90.0f, 90.0f);
        this.setYRot(yaw);
        this.setXRot(pitch);
        this.yRotO = yaw;
        this.xRotO = pitch;
    }
    
    /**
     * setOldPosAndRot keeps the last position as the interpolation start. setPosRaw moves the
     * entity without rebuilding the bounding box, which the finally block in tick() does
     * afterwards.
     */
    private void setPinnedPos(double x, double y, double z, float yaw, float pitch) {
        this.setOldPosAndRot();
        this.setPosRaw(x, y, z);
        this.setRotSynced(yaw, pitch);
        this.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * The arrival check runs every tick, before the 5-tick throttle. With a target set and the
     * owner in a matching biome within 32 blocks (1024 squared) of the target column, the guide
     * announces arrival and cancels. Otherwise it either aims at the remembered target itself or
     * asks the solver for one, then publishes yaw, searching state, distance and the target biome
     * id.
     */
    private void tickBiomeGuide(ServerLevel level, ServerPlayer owner) {
        long now = level.getGameTime();
        
        PipotchiBiomeType type = this.getGuidedBiomeType();
        BlockPos here = owner.blockPosition();
        Holder<Biome> holder = level.getBiome(here);
        
        if (this.guideTargetX != NO_TARGET && !this.guideArrivedSaid && 
            PipotchiBiomeCategoryMatcher.matches(type, holder)) {
            double dx = here.getX() - this.guideTargetX;
            double dz = here.getZ() - this.guideTargetZ;
            double distSq = dx * dx + dz * dz;
            if (distSq < 1024.0) {
                this.guideArrivedSaid = true;
                owner.displayClientMessage(Component.literal("We're here!"), true);
                this.cancelBiomeGuide(owner, false);
                return;
            }
        }
        
        if (now - this.guideLastSolveTime < 5) return;
        this.guideLastSolveTime = now;
        
        float yaw;
        boolean searching;
        int displayDistance;
        int nextRadius;
        
        // With a known target no solver call is made. The yaw uses atan2(dz, dx) minus 90 degrees;
        // for a target due +Z this gives 90 - 90 = 0.
        if (this.guideTargetX != NO_TARGET) {
            double tx = this.guideTargetX + 0.5;
            double tz = this.guideTargetZ + 0.5;
            double px = owner.getX();
            double pz = owner.getZ();
            yaw = (float) (Math.atan2(tz - pz, tx - px) * (180.0 / Math.PI)) - 90.0f;
            searching = false;
            int rawDist = Mth.floor((float) Math.hypot(tx - px, tz - pz));
            
            if (this.guideSmoothedDistance < 0) {
                this.guideSmoothedDistance = rawDist;
            } else {
                // Smoothing keeps 70% of the old value. Example: previous 100 and raw 80 give 100
                // * 0.7 + 80 * 0.3 = 94.
                this.guideSmoothedDistance = this.guideSmoothedDistance * 0.7 + rawDist * 0.3;
            }
            displayDistance = Mth.floor((float) this.guideSmoothedDistance);
            nextRadius = this.guideProbeRadius;
        } else {
            BlockPos excludePos = null;
            String excludeBiomeId = "";
            
            // A previous target is excluded only on this one solve and then forgotten. Without
            // one, standing in a matching biome excludes the owner's own position, so the solver
            // looks elsewhere.
            if (this.guideExcludeX != NO_TARGET) {
                excludePos = new BlockPos(this.guideExcludeX, 0, this.guideExcludeZ);
                excludeBiomeId = this.guideExcludeBiomeId != null ? this.guideExcludeBiomeId : "";
                this.guideExcludeX = NO_TARGET;
                this.guideExcludeZ = NO_TARGET;
                this.guideExcludeBiomeId = "";
            } else if (PipotchiBiomeCategoryMatcher.matches(type, holder)) {
                excludePos = here;
            }
            
            PipotchiBiomeDirectionSolver.Result result = PipotchiBiomeDirectionSolver.solveNoise(
                level, owner, type, this.guideProbeRadius, excludePos, excludeBiomeId
            );
            
            yaw = result.yaw();
            searching = result.searching();
            nextRadius = result.nextRadius();
            BlockPos targetPos = result.targetPos();
            
            // The solver's target is remembered only when it reports that it is not searching, and
            // from then on the known-target branch above is used.
            if (!searching && targetPos != null) {
                this.guideTargetX = targetPos.getX();
                this.guideTargetZ = targetPos.getZ();
            }
            
            if (result.distanceBlocks() >= 0) {
                double raw = result.distanceBlocks();
                if (this.guideSmoothedDistance < 0) {
                    this.guideSmoothedDistance = raw;
                } else {
                    this.guideSmoothedDistance = this.guideSmoothedDistance * 0.7 + raw * 0.3;
                }
                displayDistance = Mth.floor((float) this.guideSmoothedDistance);
            } else {
                // A negative solver distance resets smoothing, so the next real distance is taken
                // unsmoothed.
                this.guideSmoothedDistance = -1.0;
                displayDistance = -1;
            }
        }
        
        this.entityData.set(GUIDE_YAW, yaw);
        this.entityData.set(GUIDE_SEARCHING, searching);
        this.entityData.set(GUIDE_DISTANCE, displayDistance);
        this.guideProbeRadius = nextRadius;
        
        // The target biome is read at the surface height of the target column, found with the
        // leaf-ignoring motion-blocking heightmap.
        if (!searching && this.guideTargetX != NO_TARGET) {
            BlockPos targetPos = new BlockPos(this.guideTargetX, 0, this.guideTargetZ);
            BlockPos surface = level.getHeightmapPos(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                targetPos
            );
            Holder<Biome> biomeHolder = level.getBiome(surface);
            String biomeId = biomeHolder.unwrapKey()
                .map(key -> key.identifier().toString())
                .orElse("");
            this.entityData.set(GUIDE_TARGET_BIOME, biomeId);
        } else {
            this.entityData.set(GUIDE_TARGET_BIOME, "");
        }
    }
    
    private void tickStay(Player owner) {
        this.setDeltaMovement(Vec3.ZERO);
    }
    
    /**
     * The owner counts as idle while moving under 0.05 blocks per tick horizontally (0.0025
     * squared). After 40 such ticks in a row the entity sits, and any larger move stands it up
     * again.
     */
    private void tickShoulder(Player owner) {
        
        Vec3 ownerPos = owner.position();
        if (lastOwnerPos != null) {
            double dx = ownerPos.x - lastOwnerPos.x;
            double dz = ownerPos.z - lastOwnerPos.z;
            if (dx * dx + dz * dz > 0.0025) {
                this.playerIdleTicks = 0;
                this.setSitting(false);
            } else {
                this.playerIdleTicks++;
                if (this.playerIdleTicks >= IDLE_TICKS_TO_SIT) {
                    this.setSitting(true);
                }
            }
        }
        this.lastOwnerPos = ownerPos;

        Vec3 target = this.isSitting() ? 
            calculateSittingPosition(owner) : 
            calculateHeadPosition(owner);
        
        // Farther than 8 blocks (64 squared) it teleports, and nulls lastOwnerPos so the jump is
        // not judged as owner movement next tick. Otherwise it is pinned exactly on the spot with
        // the owner's head rotation.
        if (this.distanceToSqr(target) > 64.0) {
            this.teleportTo(target.x, target.y, target.z);
            this.lastOwnerPos = null;
        } else {
            this.setPinnedPos(target.x, target.y, target.z, owner.yHeadRot, owner.getXRot());
        }
    }
    
    /**
     * Chases the sway point with velocity rather than pinning, and teleports onto it when more
     * than 3 blocks away.
     */
    private void tickOrbit(Player owner) {
        Vec3 target = orbitTarget(owner);
        Vec3 pos = this.position();
        Vec3 delta = target.subtract(pos);

        if (delta.lengthSqr() > 9.0) {
            this.teleportTo(target.x, target.y, target.z);
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }

        // Velocity is a share of the gap, capped in length. Example: with a 2-block gap and no
        // guide, 2 * 0.35 = 0.7 is capped to 0.6. Guiding uses 0.55 and a cap of 2.0.
        double speed = this.isGuidingBiome() ? 0.55 : 0.35;
        Vec3 vel = delta.scale(speed);
        double max = this.isGuidingBiome() ? 2.0 : 0.6;
        if (vel.lengthSqr() > max * max) {
            vel = vel.normalize().scale(max);
        }
        // When guiding and within about 0.71 blocks (0.5 squared), it eases 35% toward the point
        // by position instead of velocity.
        if (this.isGuidingBiome() && delta.lengthSqr() < 0.5) {
            double t = 0.35;
            double lx = Mth.lerp(t, pos.x, target.x);
            double ly = Mth.lerp(t, pos.y, target.y);
            double lz = Mth.lerp(t, pos.z, target.z);
            this.setPinnedPos(lx, ly, lz, this.getYRot(), 0.0f);
            this.setDeltaMovement(Vec3.ZERO);
        } else {
            this.setDeltaMovement(vel);
        }

        // Facing: while guiding it turns 25% per tick toward the guide yaw, wobbling up to 12
        // degrees while searching. In light mode it faces away from the owner, and otherwise it
        // faces the owner.
        if (this.isGuidingBiome()) {
            float targetYaw = this.entityData.get(GUIDE_YAW);
            if (this.entityData.get(GUIDE_SEARCHING)) {
                targetYaw += (float) Math.sin(this.tickCount * 0.1) * 12.0f;
            }
            float current = this.getYRot();
            float next = Mth.rotLerp(0.25f, current, targetYaw);
            this.setRotSynced(next, 0.0f);
        } else if (this.isLightSourceMode()) {
            Vec3 awayFromOwner = this.position().subtract(owner.position());
            if (awayFromOwner.lengthSqr() > 0.001) {
                float yaw = (float) (Math.atan2(awayFromOwner.z, awayFromOwner.x) * 180.0 / Math.PI) - 90.0f;
                this.setRotSynced(yaw, 0.0f);
            }
        } else {
            Vec3 toOwner = owner.position().subtract(this.position());
            if (toOwner.lengthSqr() > 0.001) {
                float yaw = (float) (Math.atan2(toOwner.z, toOwner.x) * 180.0 / Math.PI) - 90.0f;
                this.setRotSynced(yaw, 0.0f);
            }
        }
    }

    /**
     * The cube query is followed by a strict check against 8 squared, so monkeys in the cube's
     * corners beyond 8 blocks are skipped. The nearest living one wins, and ties keep the first
     * found.
     */
    @Nullable
    private MonkeyEntity findNearestMonkeyWithin(double range) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        Vec3 pos = this.position();
        AABB box = new AABB(pos.x - range, pos.y - range, pos.z - range, 
                           pos.x + range, pos.y + range, pos.z + range);
        MonkeyEntity nearest = null;
        double nearestDistSq = range * range;
        for (MonkeyEntity monkey : serverLevel.getEntitiesOfClass(MonkeyEntity.class, box)) {
            if (!monkey.isAlive()) continue;
            double distSq = this.distanceToSqr(monkey);
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = monkey;
            }
        }
        return nearest;
    }
    
    /**
     * Keeps living entities of the MONSTER category that are neither the owner nor monkeys,
     * nearest first. getOwnerPlayer is looked up again for each candidate.
     */
    @Nullable
    private LivingEntity findNearestEnemyWithin(double range) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        Vec3 pos = this.position();
        AABB box = new AABB(pos.x - range, pos.y - range, pos.z - range, 
                           pos.x + range, pos.y + range, pos.z + range);
        LivingEntity nearest = null;
        double nearestDistSq = range * range;
        for (LivingEntity entity : serverLevel.getEntitiesOfClass(LivingEntity.class, box)) {
            if (!entity.isAlive() || entity == this.getOwnerPlayer()) continue;
            if (entity.getType().getCategory() != MobCategory.MONSTER) continue;
            if (entity instanceof MonkeyEntity) continue;
            double distSq = this.distanceToSqr(entity);
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = entity;
            }
        }
        return nearest;
    }
    
    /**
     * Uses the same filters as findNearestEnemyWithin: MONSTER category, alive, not the owner and
     * not a monkey.
     */
    @Nullable
    private LivingEntity findNearestMonsterExcludingMonkeysWithin(double range) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        Vec3 pos = this.position();
        AABB box = new AABB(pos.x - range, pos.y - range, pos.z - range, 
                           pos.x + range, pos.y + range, pos.z + range);
        LivingEntity nearest = null;
        double nearestDistSq = range * range;
        for (LivingEntity entity : serverLevel.getEntitiesOfClass(LivingEntity.class, box)) {
            if (!entity.isAlive() || entity == this.getOwnerPlayer()) continue;
            if (entity.getType().getCategory() != MobCategory.MONSTER) continue;
            if (entity instanceof MonkeyEntity) continue;
            double distSq = this.distanceToSqr(entity);
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = entity;
            }
        }
        return nearest;
    }
    
    /**
     * Green combat: moves like a plain orbit while facing the target and fires a rocket whenever
     * the cooldown is zero. The countdown runs right after firing, so the next rocket comes 160
     * calls later.
     */
    private void tickCombatBehavior(Player owner, LivingEntity nearest) {
        Vec3 target = orbitTarget(owner);
        Vec3 pos = this.position();
        Vec3 delta = target.subtract(pos);

        if (delta.lengthSqr() > 9.0) {
            this.teleportTo(target.x, target.y, target.z);
            this.setDeltaMovement(Vec3.ZERO);
        } else {
            double speed = 0.35;
            Vec3 vel = delta.scale(speed);
            double max = 0.6;
            if (vel.lengthSqr() > max * max) {
                vel = vel.normalize().scale(max);
            }
            this.setDeltaMovement(vel);
        }

        if (nearest != null && nearest.isAlive()) {
            Vec3 toTarget = nearest.position().subtract(this.position());
            if (toTarget.lengthSqr() > 0.001) {
                float yaw = (float) (Math.atan2(toTarget.z, toTarget.x) * 180.0 / Math.PI) - 90.0f;
                this.setRotSynced(yaw, 0.0f);
            }

            if (this.level() instanceof ServerLevel serverLevel && this.combatRocketCooldownTicks <= 0) {
                shootCombatRocket(serverLevel, owner, nearest);
                this.combatRocketCooldownTicks = COMBAT_ROCKET_COOLDOWN_TICKS;
            }
        }

        if (this.combatRocketCooldownTicks > 0) {
            this.combatRocketCooldownTicks--;
        }
    }

    /**
     * Black combat runs a burst state machine. A burst is started on one call without firing, then
     * fires bullet 0 on the next call. Each later bullet follows three calls after the previous
     * one, since the 2-tick delay is counted down before firing. After the fifth bullet the
     * 80-tick cooldown starts. The cooldown counts down only while no burst is running. A dead
     * target cancels a running burst.
     */
    private void tickBlackCombatBehavior(Player owner, LivingEntity nearest) {
        Vec3 target = orbitTarget(owner);
        Vec3 pos = this.position();
        Vec3 delta = target.subtract(pos);

        if (delta.lengthSqr() > 9.0) {
            this.teleportTo(target.x, target.y, target.z);
            this.setDeltaMovement(Vec3.ZERO);
        } else {
            double speed = 0.35;
            Vec3 vel = delta.scale(speed);
            double max = 0.6;
            if (vel.lengthSqr() > max * max) {
                vel = vel.normalize().scale(max);
            }
            this.setDeltaMovement(vel);
        }

        if (nearest != null && nearest.isAlive()) {
            Vec3 toTarget = nearest.position().subtract(this.position());
            if (toTarget.lengthSqr() > 0.001) {
                float yaw = (float) (Math.atan2(toTarget.z, toTarget.x) * 180.0 / Math.PI) - 90.0f;
                this.setRotSynced(yaw, 0.0f);
            }

            if (this.level() instanceof ServerLevel serverLevel) {
                if (this.blackBurstBulletsRemaining > 0) {
                    if (this.blackBurstNextInTicks <= 0 && this.blackBurstTargetPos != null) {
                        int bulletIndex = BLACK_BURST_SIZE - this.blackBurstBulletsRemaining;
                        shootCombatBullet(serverLevel, owner, this.blackBurstTargetPos, bulletIndex);
                        this.blackBurstBulletsRemaining--;
                        if (this.blackBurstBulletsRemaining > 0) {
                            this.blackBurstNextInTicks = BLACK_BURST_DELAY_TICKS;
                        } else {
                            this.blackBulletCooldownTicks = BLACK_BULLET_COOLDOWN_TICKS;
                            this.blackBurstTargetPos = null;
                        }
                    } else if (this.blackBurstNextInTicks > 0) {
                        this.blackBurstNextInTicks--;
                    }
                } else if (this.blackBulletCooldownTicks <= 0) {
                    // The aim point is fixed at the target's mid-height when the burst starts, so
                    // later bullets go to where the target was.
                    Vec3 targetPos = nearest.position().add(0.0, nearest.getBbHeight() * 0.5, 0.0);
                    this.blackBurstTargetPos = targetPos;
                    this.blackBurstBulletsRemaining = BLACK_BURST_SIZE;
                    this.blackBurstNextInTicks = 0;
                }
            }
        } else if (this.blackBurstBulletsRemaining > 0) {
            this.blackBurstBulletsRemaining = 0;
            this.blackBurstNextInTicks = 0;
            this.blackBurstTargetPos = null;
        }

        if (this.blackBulletCooldownTicks > 0 && this.blackBurstBulletsRemaining == 0) {
            this.blackBulletCooldownTicks--;
        }
    }
    
    /**
     * The bullet index sets its place in the fan. The base direction is turned about the vertical
     * axis by an angle from -0.2 to +0.2 radians. Example: index 0 gives -0.2, index 2 gives 0,
     * and index 4 gives +0.2. Nothing is fired when the target is under 0.1 blocks from the eye.
     */
    private void shootCombatBullet(ServerLevel serverLevel, Player owner, Vec3 targetPos, int bulletIndex) {
        EntityType<com.callevan.apeescape.entity.BulletEntity> bulletType = com.callevan.apeescape.registry.ModEntities.BULLET.get();
        if (bulletType == null) return;

        Vec3 shooterPos = this.position().add(0.0, this.getEyeHeight(), 0.0);
        Vec3 toTarget = targetPos.subtract(shooterPos);
        double dist = toTarget.length();
        if (dist < 0.1) return;

        Vec3 baseDir = toTarget.normalize();
        float shootSpeed = 2.0f;

        // Spread the burst evenly across the fan, rotating around the vertical axis.
        double fanHalf = BLACK_BURST_FAN_ANGLE * 0.5;
        double angle = -fanHalf + (bulletIndex / (double)(BLACK_BURST_SIZE - 1)) * BLACK_BURST_FAN_ANGLE;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // Rotation touches only the x and z parts, and the vector is normalized again to length 1
        // because of the unchanged y part.
        Vec3 dir = new Vec3(baseDir.x * cos - baseDir.z * sin, baseDir.y, baseDir.x * sin + baseDir.z * cos).normalize();

        com.callevan.apeescape.entity.BulletEntity bullet = new com.callevan.apeescape.entity.BulletEntity(bulletType, serverLevel, owner);
        bullet.setApplyStunOnHit(true);
        double spawnY = this.getY() + this.getEyeHeight() - 0.1;
        bullet.setPos(this.getX(), spawnY, this.getZ());
        bullet.setDamage(4.0);
        bullet.shoot(dir.x, dir.y, dir.z, shootSpeed, 0.0f);
        serverLevel.addFreshEntity(bullet);
    }
    
    /**
     * Yellow combat moves like green but throws a peel every 100 ticks at the nearest monkey.
     */
    private void tickYellowCombatBehavior(Player owner, MonkeyEntity nearest) {
        Vec3 target = orbitTarget(owner);
        Vec3 pos = this.position();
        Vec3 delta = target.subtract(pos);

        if (delta.lengthSqr() > 9.0) {
            this.teleportTo(target.x, target.y, target.z);
            this.setDeltaMovement(Vec3.ZERO);
        } else {
            double speed = 0.35;
            Vec3 vel = delta.scale(speed);
            double max = 0.6;
            if (vel.lengthSqr() > max * max) {
                vel = vel.normalize().scale(max);
            }
            this.setDeltaMovement(vel);
        }

        if (nearest != null && nearest.isAlive()) {
            Vec3 toTarget = nearest.position().subtract(this.position());
            if (toTarget.lengthSqr() > 0.001) {
                float yaw = (float) (Math.atan2(toTarget.z, toTarget.x) * 180.0 / Math.PI) - 90.0f;
                this.setRotSynced(yaw, 0.0f);
            }

            if (this.level() instanceof ServerLevel serverLevel && this.yellowBananaPeelCooldownTicks <= 0) {
                throwSmallBananaPeel(serverLevel, owner, nearest);
                this.yellowBananaPeelCooldownTicks = YELLOW_BANANA_PEEL_COOLDOWN_TICKS;
            }
        }

        if (this.yellowBananaPeelCooldownTicks > 0) {
            this.yellowBananaPeelCooldownTicks--;
        }
    }
    
    /**
     * Throw speed grows with distance and is capped at 1.2. Example: 6 blocks gives 0.5 + 0.3 =
     * 0.8, and 14 blocks or more gives 1.2. A small 0.05 upward push is added. The peel is aimed
     * at half the target's eye height. It can't be picked up for 20 ticks and is marked as thrown
     * by the owner.
     */
    private void throwSmallBananaPeel(ServerLevel serverLevel, Player owner, LivingEntity target) {
        ItemStack peelStack = new ItemStack(ModItems.SMALL_BANANA_PEEL.get(), 1);
        net.minecraft.world.entity.item.ItemEntity peelEntity = new net.minecraft.world.entity.item.ItemEntity(
            serverLevel, this.getX(), this.getY() + this.getEyeHeight(), this.getZ(), peelStack);

        Vec3 toTarget = target.position().add(0.0, target.getEyeHeight() * 0.5, 0.0)
            .subtract(this.position().add(0.0, this.getEyeHeight(), 0.0));
        double distance = toTarget.length();
        // At under 0.1 blocks away the created item entity is dropped without being added to the
        // level.
        if (distance < 0.1) return;

        Vec3 direction = toTarget.normalize();
        double throwSpeed = 0.5 + distance * 0.05;
        throwSpeed = Math.min(throwSpeed, 1.2);

        Vec3 velocity = direction.multiply(throwSpeed, throwSpeed, throwSpeed).add(0.0, 0.05, 0.0);
        peelEntity.setDeltaMovement(velocity);
        peelEntity.setPickUpDelay(20);
        peelEntity.setThrower(owner);

        serverLevel.addFreshEntity(peelEntity);
    }
    
    /**
     * The rocket is created with the owner and target, added to the level, then launched straight
     * up at speed 1 with no inaccuracy.
     */
    private void shootCombatRocket(ServerLevel serverLevel, Player owner, LivingEntity target) {
        EntityType<com.callevan.apeescape.entity.RocketEntity> rocketType = com.callevan.apeescape.registry.ModEntities.ROCKET.get();
        if (rocketType == null) return;
        
        com.callevan.apeescape.entity.RocketEntity rocket = new com.callevan.apeescape.entity.RocketEntity(rocketType, serverLevel, owner, target);
        double spawnY = this.getY() + this.getEyeHeight() - 0.1;
        rocket.setPos(this.getX(), spawnY, this.getZ());
        rocket.setDamage(5.0);
        
        serverLevel.addFreshEntity(rocket);
        rocket.shoot(0.0, 1.0, 0.0, 1.0f, 0.0f);
    }

    /**
     * Places the entity on top of the owner's head while sitting. It goes 0.75 along the head's up
     * direction and 0.15 behind the view direction, both tilted with pitch. Example: at pitch 0,
     * up is (0, 1, 0), so it sits 0.75 above the eye.
     */
    private Vec3 calculateSittingPosition(Player owner) {
        float yawRad = owner.yHeadRot * 0.017453292F;
        float pitchRad = owner.getXRot() * 0.017453292F;

        double headUpX = -Mth.sin(yawRad) * Mth.sin(pitchRad);
        double headUpY = Mth.cos(pitchRad);
        double headUpZ = Mth.cos(yawRad) * Mth.sin(pitchRad);

        double fwdX = -Mth.sin(yawRad) * Mth.cos(pitchRad);
        double fwdY = -Mth.sin(pitchRad);
        double fwdZ = Mth.cos(yawRad) * Mth.cos(pitchRad);

        double upOffset = 0.75;
        double fwdOffset = -0.15;

        Vec3 eye = owner.getEyePosition();
        return eye.add(
            headUpX * upOffset + fwdX * fwdOffset,
            headUpY * upOffset + fwdY * fwdOffset,
            headUpZ * upOffset + fwdZ * fwdOffset
        );
    }
    
    /**
     * Standing spot: 0.45 along the head's up vector (0.30 when crouching), 0.25 back along the
     * view, and a -0.08 nudge along the horizontal (cos yaw, 0, sin yaw) vector. 0.017453292
     * converts degrees to radians.
     */
    private Vec3 calculateHeadPosition(Player owner) {
        float headYawRad = owner.yHeadRot * 0.017453292F;
        float pitchRad = owner.getXRot() * 0.017453292F;
        
        double headUpX = -Mth.sin(headYawRad) * Mth.sin(pitchRad);
        double headUpY = Mth.cos(pitchRad);
        double headUpZ = Mth.cos(headYawRad) * Mth.sin(pitchRad);
        
        double backX = Mth.sin(headYawRad) * Mth.cos(pitchRad);
        double backY = Mth.sin(pitchRad);
        double backZ = -Mth.cos(headYawRad) * Mth.cos(pitchRad);
        
        double rightX = Mth.cos(headYawRad);
        double rightY = 0.0;
        double rightZ = Mth.sin(headYawRad);
        
        double offset = owner.getPose() == Pose.CROUCHING ? 0.30 : 0.45;
        double backOffset = 0.25;
        double rightOffset = -0.08;
        
        Vec3 eye = owner.getEyePosition();
        return eye.add(
            headUpX * offset + backX * backOffset + rightX * rightOffset,
            headUpY * offset + backY * backOffset + rightY * rightOffset,
            headUpZ * offset + backZ * backOffset + rightZ * rightOffset
        );
    }

    // Sways side to side in front of the owner over a 200-tick cycle.
    private Vec3 orbitTarget(Player owner) {
        // t runs once round 2π every 200 ticks. The centre sits 2 blocks above the owner's feet
        // and 0.8 blocks ahead (2.0 when guiding). The sideways offset is cos(t) * 1.2 (2.5 when
        // guiding) with a ±0.15 bob. Example: tick 50 gives t = π/2, so no sideways offset and
        // +0.15 height.
        double t = (this.tickCount % 200) / 200.0 * Math.PI * 2.0;
        float yawRad = owner.getYRot() * 0.017453292F;
        Vec3 forward = new Vec3(-Mth.sin(yawRad), 0.0, Mth.cos(yawRad));
        Vec3 right = new Vec3(forward.z, 0.0, -forward.x);
        double forwardDist = this.isGuidingBiome() ? 2.0 : 0.8;
        double orbitRadius = this.isGuidingBiome() ? 2.5 : 1.2;
        Vec3 center = owner.position().add(0.0, 2.0, 0.0).add(forward.scale(forwardDist));
        Vec3 offset = right.scale(Math.cos(t) * orbitRadius).add(0.0, Math.sin(t) * 0.15, 0.0);
        return center.add(offset);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return this.interactAt(player, this.position(), hand);
    }
    
    /**
     * Server rules: an unowned entity is claimed by the clicking player unless
     * PipotchiSpawnEggItem reports they already have one. Non-owners pass. The owner sends it to
     * the shoulder by sneaking or by clicking it while it stays; other clicks pass.
     */
    public InteractionResult interactAt(Player player, Vec3 vec, InteractionHand hand) {
        if (this.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        
        if (this.getOwnerUUID() == null) {
            if (player instanceof ServerPlayer sp && PipotchiSpawnEggItem.playerHasPipotchi(sp)) {
                sp.displayClientMessage(Component.literal("You already have a Pipotchi!"), true);
                return InteractionResult.FAIL;
            }
            this.setOwner(player.getUUID());
            return InteractionResult.SUCCESS;
        }
        
        if (!player.getUUID().equals(this.getOwnerUUID())) {
            return InteractionResult.PASS;
        }
        
        if (player.isShiftKeyDown()) {
            this.setMode(MODE_SHOULDER);
            return InteractionResult.SUCCESS;
        }
        
        if (this.getMode() == MODE_STAY) {
            this.setMode(MODE_SHOULDER);
            return InteractionResult.SUCCESS;
        }
        
        return InteractionResult.PASS;
    }

    /**
     * Returns the live container, so callers' changes affect the entity directly;
     * refreshVariantFromInventory applies slot 2 changes.
     */
    public SimpleContainer getInventory() {
        return this.inventory;
    }

    public void openMenu(ServerPlayer player) {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return PipotchiEntity.this.getDisplayName();
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
                return new PipotchiMenu(containerId, playerInventory, PipotchiEntity.this);
            }
        };

        // The entity id is written into the open-menu buffer for the client side of the menu.
        player.openMenu(menuProvider, buf -> buf.writeVarInt(PipotchiEntity.this.getId()));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        UUID owner = this.getOwnerUUID();
        if (owner != null) {
            output.putString("Owner", owner.toString());
        }
        output.putByte("Mode", this.getMode());
        output.putString("Variant", this.getVariant().name());
        try {
            NonNullList<ItemStack> items = NonNullList.withSize(this.inventory.getContainerSize(), ItemStack.EMPTY);
            for (int i = 0; i < this.inventory.getContainerSize(); i++) {
                items.set(i, this.inventory.getItem(i));
            }
            ContainerHelper.saveAllItems(output, items);
        } catch (Exception ignored) {}
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        String ownerStr = input.getStringOr("Owner", "");
        if (!ownerStr.isEmpty()) {
            try {
                this.setOwner(UUID.fromString(ownerStr));
            } catch (IllegalArgumentException ignored) {}
        }
        this.setMode(input.getByteOr("Mode", MODE_SHOULDER));
        try {
            this.setVariant(Variant.valueOf(input.getStringOr("Variant", Variant.DEFAULT.name())));
        } catch (IllegalArgumentException ignored) {
            this.setVariant(Variant.DEFAULT);
        }
        try {
            NonNullList<ItemStack> items = NonNullList.withSize(this.inventory.getContainerSize(), ItemStack.EMPTY);
            ContainerHelper.loadAllItems(input, items);
            this.inventory.clearContent();
            for (int i = 0; i < items.size() && i < this.inventory.getContainerSize(); i++) {
                this.inventory.setItem(i, items.get(i));
            }
            updateVariantFromShorts();
        } catch (Exception ignored) {
            this.inventory.clearContent();
        }
    }

    /**
     * Out-of-range synched values fall back to DEFAULT.
     */
    public Variant getVariant() {
        int ord = this.entityData.get(VARIANT);
        Variant[] vals = Variant.values();
        if (ord < 0 || ord >= vals.length) {
            return Variant.DEFAULT;
        }
        return vals[ord];
    }

    public void setVariant(Variant v) {
        this.entityData.set(VARIANT, v.ordinal());
    }

    /**
     * Called every server tick. It only acts when the mapped variant differs, so onVariantChanged
     * runs once per change; an empty slot maps to DEFAULT.
     */
    private void updateVariantFromShorts() {
        try {
            ItemStack shorts = this.inventory.getItem(MINISHORTS_SLOT);
            Item item = shorts.getItem();
            Variant variant = mapMiniShortsItemToVariant(item);
            if (variant != getVariant()) {
                Variant old = getVariant();
                setVariant(variant);
                onVariantChanged(old, variant);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Leaving white removes the placed light. Any change sends the entity to the shoulder unless
     * it is staying or guiding.
     */
    private void onVariantChanged(Variant oldVariant, Variant newVariant) {
        if (oldVariant == Variant.WHITE) {
            this.restoreWhiteLightBlock();
        }
        if (this.getMode() != MODE_STAY && !this.isGuidingBiome()) {
            this.setMode(MODE_SHOULDER);
        }
    }

    /**
     * Server-only entry point for applying slot 2 without waiting for the next tick.
     */
    public void refreshVariantFromInventory() {
        if (!this.level().isClientSide()) {
            updateVariantFromShorts();
        }
    }

    /**
     * Compares against each registered shorts item by identity; any other item, including an empty
     * stack's, gives DEFAULT.
     */
    private static Variant mapMiniShortsItemToVariant(Item item) {
        if (item == ModItems.MINI_YELLOW_SHORTS.get()) return Variant.YELLOW;
        if (item == ModItems.MINI_BLUE_SHORTS.get()) return Variant.BLUE;
        if (item == ModItems.MINI_WHITE_SHORTS.get()) return Variant.WHITE;
        if (item == ModItems.MINI_BLACK_SHORTS.get()) return Variant.BLACK;
        if (item == ModItems.MINI_GREEN_SHORTS.get()) return Variant.GREEN;
        if (item == ModItems.MINI_SKY_BLUE_SHORTS.get()) return Variant.SKY_BLUE;
        if (item == ModItems.MINI_RED_SHORTS.get()) return Variant.RED;
        return Variant.DEFAULT;
    }
}
