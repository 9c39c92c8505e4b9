/*
 * Defines an abstract hostile mob whose fighting runs as a server-side state machine in tick().
 * When no attack is running and the cooldown has run out, it looks for a non-creative player
 * within 12 blocks and in line of sight. If it finds one, it picks one of three attacks: a forward
 * thrust, an expanding ground ring, or a hovering rain of falling drops. Each attack runs for a
 * scaled number of ticks and is followed by a randomised cooldown. A guard flag blocks every hit
 * except player sword hits, and every attack but the thrust lowers it; the flag is synced to
 * clients with the attack type and its start tick. The nested fight goal reads the same attack
 * state to manage spacing, and subclasses tune damage, timing and range through protected hooks.
 */
package com.callevan.apeescape.entity;

import com.callevan.apeescape.mission.ProtagonistLevel;
import com.callevan.apeescape.registry.ModSounds;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Subclasses must supply getPipotronColor and may override the tuning hooks below. Stun handling
 * is reimplemented here with its own hit counter and per-hit cooldown, and a fixed stun length.
 */
public abstract class PipotronEntity extends MonkeyEntity {

    /**
     * Starts true in defineSynchedData. While true, hurtServer rejects all damage except player
     * sword hits, and recordStunHit turns a stun hit into a teleport.
     */
    private static final EntityDataAccessor<Boolean> DATA_GUARDED     =
            SynchedEntityData.defineId(PipotronEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * 0 means no attack is running; 1 to 3 match the ATTACK_ constants. On the client a change to
     * a nonzero value stamps clientAnimationStartTick.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TYPE =
            SynchedEntityData.defineId(PipotronEntity.class, EntityDataSerializers.INT);
    /** Game tick (from {@link Entity#tickCount}) when the current attack animation started. */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_START_TICK =
            SynchedEntityData.defineId(PipotronEntity.class, EntityDataSerializers.INT);

    /** Duration (in ticks) for each attack type's animation. Index = attack type id. */
    private static final int[] ATTACK_DURATIONS = {0, 30, 35, 120};

    /**
     * Attack ids double as indices into ATTACK_DURATIONS, so at scale 1.0 the thrust lasts 30
     * ticks, the seance 35 and the vortex 120. Index 0 is the idle slot, with length 0.
     */
    public static final int ATTACK_DARK_THRUSTER  = 1;
    private static final int ATTACK_DARK_SEANCE    = 2;
    private static final int ATTACK_FLYING_VORTEX  = 3;

    /**
     * Phase bounds are absolute elapsed ticks: climb for 0 to 29, rain for 30 to 89, descend from
     * 90 to the end. They are not multiplied by getAttackSpeedScale, so with a scale of 0.5 the
     * 60-tick vortex ends while still in the rain phase.
     */
    private static final int    VORTEX_ASCEND_TICKS     = 30;
    private static final int    VORTEX_RAIN_TICKS        = 90;
    /**
     * Target height in blocks above vortexStartY. The climb stops and the rain phase holds
     * altitude within 0.1 of this value.
     */
    private static final double VORTEX_HOVER_HEIGHT      = 6.0;
    private static final double VORTEX_ASCEND_SPEED      = 0.13;  // initial upward burst
    /**
     * Vertical velocity used while descending. It is applied only while the mob is more than 0.4
     * above vortexStartY.
     */
    private static final double VORTEX_DESCEND_SPEED     = -0.13;
    private static final double VORTEX_DRIFT_SPEED       = 0.035; // gentle horizontal float speed
    /**
     * Drops spawn when elapsed is a multiple of 4 inside the rain phase, so elapsed 32, 36 up to
     * 88, which is 15 drops per vortex at any scale that reaches tick 88.
     */
    private static final int    VORTEX_DROP_INTERVAL     = 4;     // spawn a drop every N ticks during rain

    /**
     * Packed RGB colour passed to DustParticleOptions for the drop trail.
     */
    private static final int VORTEX_DROP_COLOR = 0x0D0019;
    /**
     * New drops appear on a horizontal ring between 0.75 and 2.5 blocks from the mob, at a random
     * angle.
     */
    private static final double VORTEX_DROP_MIN_RADIUS = 0.75;
    private static final double VORTEX_DROP_MAX_RADIUS = 2.50;
    /**
     * Initial outward horizontal speed in blocks per tick, picked uniformly between the min and
     * the max.
     */
    private static final double VORTEX_DROP_OUTWARD_SPEED_MIN = 0.16;
    private static final double VORTEX_DROP_OUTWARD_SPEED_MAX = 0.32;
    /**
     * Horizontal inflation of the player box for drop hits. The 0.9025 in vortexDropTouchesPlayer
     * is this value squared.
     */
    private static final double VORTEX_DROP_HIT_RADIUS = 0.95;

    /**
     * Damage window counted in ticks after the windup. With a windup of 4, hits can land at
     * elapsed ticks 6 through 16 of the 30-tick thrust.
     */
    private static final int    DARK_THRUSTER_DAMAGE_TICK_START = 2;
    private static final int    DARK_THRUSTER_DAMAGE_TICK_END   = 12;
    /**
     * Ticks at the start of the thrust before the direction is chosen. Nothing is swept during
     * these ticks.
     */
    private static final int    DARK_THRUSTER_WINDUP_TICKS      = 4;
    /**
     * Full reach of the thrust tip from its origin. reachProgress scales it, so it is only reached
     * from the eighth active tick.
     */
    private static final double DARK_THRUSTER_RANGE             = 3.0;
    private static final double DARK_THRUSTER_HIT_PADDING       = 0.12;
    /**
     * Search radius for face-lock, the fight goal's target, the scheduled cooldown teleport and
     * teleportRandomly's anchor. A hit from farther than this schedules a post-hit teleport.
     */
    private static final float  LOCKON_RADIUS                   = 16.0f;

    /**
     * Packed RGB colour for all the seance ring dust.
     */
    private static final int    SEANCE_DUST_COLOR             = 0x07030C;
    /**
     * Final ring radius. The eased growth in tickDarkSeanceAttack reaches it at elapsed 30.
     */
    private static final double SEANCE_MAX_RADIUS             = 4.75;
    /**
     * Ticks the ring waits after a successful hit before it can damage anyone again.
     */
    private static final int    SEANCE_DAMAGE_COOLDOWN_TICKS  = 10;
    /**
     * Backdates the synced start tick of a seance by this many ticks. At 0 there is no shift.
     */
    private static final int    SEANCE_ANIMATION_LEAD_TICKS   = 0;

    /**
     * Applied to every fight-goal movement speed while isAttackActive is true. For example, the
     * thrust chase speed of 0.28 becomes 0.126 blocks per tick.
     */
    private static final double ATTACK_MOVEMENT_SPEED_MULTIPLIER = 0.45;
    /**
     * Base gap between counted stun hits, multiplied by getAttackSpeedScale and never below 1
     * tick.
     */
    private static final int STUN_HIT_COOLDOWN_TICKS = 40;

    /**
     * Remaining ticks of the current attack. The state machine treats any value above 0 as an
     * attack in progress and decrements it once per server tick.
     */
    private int attackTimer    = 0;
    /**
     * Ticks left before the next attack may be chosen. It is only counted down while attackTimer
     * is 0.
     */
    private int attackCooldown = 0;
    /**
     * Limits each thrust to one successful hit. Reset by startAttack, endAttack and the stun
     * branch of tick.
     */
    private boolean darkThrusterHasHit = false;
    /** Counts up to getRockCyclePeriod() during idle fight mode, then resets. */
    int rockCycleTick          = 0;
    /**
     * Set to 20 after a contact hit lands. tickContactDamage only runs when this is 0.
     */
    private int contactDamageCooldown = 0;
    private int postHitTeleportTimer  = 0;  // teleports 15 ticks (~0.75 s) after a hit from a distant player
    /**
     * Compared against attackCooldown as it counts down. -1 never matches, so no teleport happens.
     */
    private int scheduledCooldownTeleport = -1;  // tick index at which to teleport during cooldown
    /**
     * Aim chosen on the first active thrust tick. If it stays null because no player was within 5
     * blocks, the rest of that thrust does no sweeping.
     */
    @Nullable private Vec3 darkThrusterDirection = null;
    /**
     * Ticks left before the seance ring can hit again. It counts down only on seance ticks.
     */
    private int seanceDamageCooldown   = 0;

    /**
     * Counted stun hits. Reset to 0 when the stun threshold is reached, when stun starts or ends,
     * and on spawn.
     */
    private int pipotronStunHitsReceived = 0;
    private int stunHitCooldown = 0;

    // ── Flying Vortex state ───────────────────────────────────────────────────
    private final List<VortexDrop> vortexDrops = new ArrayList<>();
    /**
     * Feet Y captured on the first vortex tick. Climb, hover, descent and drop despawn height are
     * all measured from it.
     */
    private double vortexStartY = 0;

    // Tracks consecutive "heavy" attacks (Seance + Vortex).
    // Resets whenever any other attack finishes.
    // When >= 2, next attack is forced to Dark Thruster to break slow-attack walls.
    private int consecutiveHeavyAttacks = 0;
    // Game tick when the client first observed the current networked attack type.
    private int clientAnimationStartTick = 0;

    /**
     * Minimum ProtagonistLevel the nearest player needs for natural spawns in
     * checkPipotronSpawnRules.
     */
    public static final int MIN_PROTAGONIST_LEVEL = 15;
    /**
     * Vertical gap between the entity position and the bottom of its collision box.
     */
    private static final float HITBOX_Y_OFFSET = 0.3F;

    /**
     * Sets the experience reward to 100. Everything else comes from the synced-data defaults and
     * field initialisers.
     */
    protected PipotronEntity(EntityType<? extends PipotronEntity> type, Level world) {
        super(type, world);
        this.xpReward = 100;
    }

    /**
     * Base attributes. Subclasses call this and can add to or override the builder.
     */
    public static AttributeSupplier.Builder createPipotronAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH,        100.0)
                .add(Attributes.ATTACK_DAMAGE,      12.0)
                .add(Attributes.MOVEMENT_SPEED,     0.52)
                .add(Attributes.FOLLOW_RANGE,       32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.80); // hard to knock back
    }

    /**
     * A spawn passes only if the vanilla mob checks pass and the nearest player within 128 blocks
     * of the block centre is a ServerPlayer at or above MIN_PROTAGONIST_LEVEL.
     */
    public static <T extends PipotronEntity> boolean checkPipotronSpawnRules(
            EntityType<T> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (!Mob.checkMobSpawnRules(type, level, reason, pos, random)) return false;
        Player closest = level.getNearestPlayer(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 128, false);
        // With no player in range, closest is null, the instanceof test fails, and the spawn is
        // refused.
        return closest instanceof ServerPlayer sp && ProtagonistLevel.getLevel(sp) >= MIN_PROTAGONIST_LEVEL;
    }

    /** Lower pitch makes Pipotron sounds deeper. */
    @Override
    public float getSoundPitch() {
        // Fixed pitch, also reused for the stun feedback sound.
        return 0.25F;
    }

    /** Subclasses expose their Pipotron color. */
    public abstract String getPipotronColor();

    /**
     * Width 0.46 and height 1.95 for every pose. applyPipotronBoundingBox turns these into the
     * raised box.
     */
    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        return EntityDimensions.scalable(0.46f, 1.95f);
    }

    /**
     * Every position change, including teleports, rebuilds the box so the vertical offset is kept.
     */
    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        applyPipotronBoundingBox();
    }

    /**
     * Builds a box centred on x and z and shifted upward. At y = 64 with height 1.95, it spans
     * 64.3 to 66.25.
     */
    private void applyPipotronBoundingBox() {
        float halfW = this.getBbWidth() / 2.0f;
        float h = this.getBbHeight();
        Vec3 p = this.position();
        // Lift the collision box above the entity position by a fixed offset.
        float yUp = HITBOX_Y_OFFSET;
        this.setBoundingBox(new AABB(
                p.x - halfW, p.y + yUp, p.z - halfW,
                p.x + halfW, p.y + h + yUp, p.z + halfW));
    }

    /**
     * Guarded state, attack type and attack start tick are synced from server to client.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Mobs start guarded, and readAdditionalSaveData also defaults to true.
        builder.define(DATA_GUARDED,    true);
        builder.define(DATA_ATTACK_TYPE, 0);
        builder.define(DATA_ATTACK_START_TICK, 0);
    }

    /**
     * Reads the synced value, so the client sees the server's guard state.
     */
    public boolean isGuarded() { return this.entityData.get(DATA_GUARDED); }
    public void setGuarded(boolean g) { this.entityData.set(DATA_GUARDED, g); }

    public int getAttackType() { return this.entityData.get(DATA_ATTACK_TYPE); }
    public int getAttackStartTick() { return this.entityData.get(DATA_ATTACK_START_TICK); }

    /**
     * Client-side tick at which the current attack type was first observed,
     * so animations start when the client sees the attack rather than at the networked tick.
     */
    public int getClientAnimationStartTick() { return clientAnimationStartTick; }

    /**
     * Calls super first so parent handling still happens.
     */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Only a nonzero type on the client stamps the tick. Returning to 0 keeps the previous
        // stamp.
        if (DATA_ATTACK_TYPE.equals(key) && this.level().isClientSide() && this.getAttackType() != 0) {
            this.clientAnimationStartTick = this.tickCount;
        }
    }

    /**
     * Both conditions must hold. Fight-goal slowdown and the rock-cycle pause depend on it.
     */
    private boolean isAttackActive() { return this.attackTimer > 0 && this.getAttackType() != 0; }

    /** {@code true} during the Flying Vortex attack. */
    public boolean isVortexActive() { return this.getAttackType() == 3; }

    /** {@code true} during the Dark Seance attack window. */
    private boolean isSeanceActive() {
        // Compares against the literal seance id and also requires a running timer, unlike
        // isVortexActive.
        return this.getAttackType() == 2 && this.attackTimer > 0;
    }

    /** Face-lock is skipped while stunned and during the Vortex, Seance and Dark Thruster attacks. */
    private boolean shouldFaceLockPlayer() {
        // The thrust id is checked directly, so face-lock is off during the thrust even on the
        // client, where attackTimer is never counted.
        return !this.isStunned() && !this.isVortexActive() && !this.isSeanceActive() && this.getAttackType() != ATTACK_DARK_THRUSTER;
    }

    /**
     * Publishes the attack to clients through synced data, loads attackTimer from the scaled
     * duration, and clears per-attack state left from the previous run.
     */
    private void startAttack(int type) {
        this.entityData.set(DATA_ATTACK_TYPE, type);
        // For the seance the visible start is moved back by SEANCE_ANIMATION_LEAD_TICKS. Other
        // attacks use the current tick.
        int visualStartTick = this.tickCount
                - (type == ATTACK_DARK_SEANCE ? SEANCE_ANIMATION_LEAD_TICKS : 0);
        this.entityData.set(DATA_ATTACK_START_TICK, visualStartTick);
        // An id outside 1 to 3 gives 0, and the state machine then starts cooldown on the next
        // check.
        this.attackTimer    = getAttackDuration(type);
        this.darkThrusterHasHit = false;
        this.darkThrusterDirection = null;
        this.seanceDamageCooldown = 0;
        // Guard stays up during Dark Thruster; every other attack drops it.
        if (type != ATTACK_DARK_THRUSTER) {
            // Lowering the guard here is what lets non-sword damage and stun hits land during the
            // seance and vortex.
            this.setGuarded(false);
        }
    }

    /**
     * Shared exit for a timer running out and for a vortex cancelled by a player hit. It feeds the
     * heavy-attack counter that selectAttackType reads.
     */
    private void endAttack() {
        int finishedType = getAttackType();
        // Seance and vortex add to the run; a thrust, or ending with no type, resets it to 0.
        if (finishedType == ATTACK_DARK_SEANCE || finishedType == ATTACK_FLYING_VORTEX) {
            consecutiveHeavyAttacks++;
        } else {
            consecutiveHeavyAttacks = 0;
        }
        this.entityData.set(DATA_ATTACK_TYPE, 0);
        this.attackTimer    = 0;
        this.darkThrusterHasHit = false;
        this.darkThrusterDirection = null;
        this.seanceDamageCooldown = 0;
        // Clearing the drops and restoring gravity matters when the vortex is cut short mid-air:
        // the mob falls and no stray drops keep ticking.
        this.vortexDrops.clear();
        this.setNoGravity(false);
        // Always re-raise guard after finishing any attack — Dark Thruster included,
        // so the Pipotron is always protected once the lunge has completed.
        this.setGuarded(true);
        // Cooldown is 40 to 79 ticks times the speed scale, at least 1. For example, a roll of 25
        // at scale 0.8 gives round(52) = 52. The teleport tick that follows is 1 + nextInt(51), so
        // between 1 and 51, which the countdown always passes.
        this.attackCooldown = Math.max(1, Math.round((40 + this.random.nextInt(40)) * getAttackSpeedScale()));
        // Roll a between-attack teleport so the Pipotron re-approaches before the next move.
        this.scheduledCooldownTeleport = this.random.nextFloat() < getBetweenAttackTeleportChance()
                ? 1 + this.random.nextInt(Math.max(1, attackCooldown - 1)) : -1;
    }

    /**
     * Runs the parent's spawn setup, then forces setAlpha(false) and clears the stun counter.
     */
    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance diff,
            EntitySpawnReason reason, @Nullable SpawnGroupData data) {
        data = super.finalizeSpawn(level, diff, reason, data);
        this.setAlpha(false);
        this.pipotronStunHitsReceived = 0;
        return data;
    }

    /**
     * Hits needed in recordStunHit. Each counted hit is separated by the stun-hit cooldown.
     */
    @Override public int getStunHitsRequired() { return 5; }

    // ── Per-subclass tuning hooks ─────────────────────────────────────────────────
    /** Damage dealt by a Dark Thruster hit. Override to scale difficulty. */
    protected float getDarkThrusterDamage() { return 8.0f; }
    /** Damage dealt when a player is caught inside the Dark Seance circle. */
    protected float getSeanceDamage() { return 10.0f; }
    /** Damage dealt by a falling Flying Vortex drop. */
    protected float getVortexDropDamage() { return 6.0f; }

    /** Scales attack durations and cooldowns. Lower = faster. */
    protected float getAttackSpeedScale() { return 1.0f; }
    /** Chance (0–1) of teleporting near the player between consecutive attacks. */
    protected float getBetweenAttackTeleportChance() { return 0.35f; }
    /** Preferred fighting range bounds differ per subclass. */
    protected float getFightPreferredMin() { return 4.0f; }
    /**
     * Used by the fight goal except during the thrust, when a fixed 2.5 to 4.5 band replaces this
     * range.
     */
    protected float getFightPreferredMax() { return 8.0f; }
    /** Ticks per full rock cycle when idle in fight range. */
    protected int getRockCyclePeriod() { return 80; }
    /** Lunge duration per direction within the rock cycle (ticks). */
    protected int getRockLungeTicks() { return 8; }
    /** Lunge speed (blocks/tick) during the idle rock cycle. */
    protected float getRockLungeSpeed() { return 0.22f; }

    /**
     * Ids outside 1 to 3 give 0. Valid ids are scaled and rounded with a floor of 1. For example,
     * the vortex at scale 0.75 lasts round(90) = 90 ticks.
     */
    protected int getAttackDuration(int attackType) {
        if (attackType <= 0 || attackType >= ATTACK_DURATIONS.length) return 0;
        return Math.max(1, Math.round(ATTACK_DURATIONS[attackType] * getAttackSpeedScale()));
    }

    /**
     * Guard check happens before super, so blocked hits never reach the parent's damage handling
     * and return false.
     */
    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        // Block all damage while guarded, except melee hits from a player holding a sword.
        if (this.isGuarded() && !isPlayerSwordDamage(source)) return false;
        // The follow-up reactions below run only when super reports the hit landed.
        boolean hit = super.hurtServer(world, source, amount);
        // A player hit while the vortex is active cancels it immediately.
        if (hit && this.isVortexActive() && source.getEntity() instanceof Player) {
            // Ends the vortex at once, which restores gravity, raises the guard and rolls a new
            // cooldown.
            endAttack();
        }
        // Teleport 15 ticks (~0.75 s) after a hit if the player is beyond lock-on range.
        if (hit && source.getEntity() instanceof Player player
                && this.distanceTo(player) > LOCKON_RADIUS) {
            // Counted down in tick. Teleports near the nearest non-creative player when it reaches
            // 0.
            this.postHitTeleportTimer = 15;
        }
        return hit;
    }

    /**
     * Requires a Player as the causing entity and a weapon item tagged as a sword.
     */
    private static boolean isPlayerSwordDamage(DamageSource source) {
        return source.getEntity() instanceof Player
                && source.getWeaponItem() != null
                && source.getWeaponItem().is(ItemTags.SWORDS);
    }

    /**
     * Returns true only on the hit that reaches getStunHitsRequired. The counter and cooldown
     * reset at that point.
     */
    @Override
    public boolean recordStunHit() {
        if (this.isGuarded()) {
            // Teleport happens only on the server, and the hit is not counted.
            if (!this.level().isClientSide()) this.teleportRandomly();
            return false; // guard blocks the stun hit
        }
        // Hits during an existing stun or inside the per-hit cooldown are ignored, not queued.
        if (this.isStunned()) return false;
        if (this.stunHitCooldown > 0) return false;

        this.pipotronStunHitsReceived++;
        // At scale 1.0 the next stun hit can count no sooner than 40 ticks later.
        this.stunHitCooldown = Math.max(1, Math.round(STUN_HIT_COOLDOWN_TICKS * getAttackSpeedScale()));

        if (this.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            spawnPipotronStunHitFeedback(serverLevel);
        }

        // For example, with 5 required, the fifth counted hit returns true and clears the count
        // for the next stun cycle.
        if (this.pipotronStunHitsReceived >= this.getStunHitsRequired()) {
            this.pipotronStunHitsReceived = 0;
            this.stunHitCooldown = 0;
            return true;   // enough hits landed to stun
        }
        return false;
    }

    /**
     * Plays the stun sound at the mob's pitch and sends sparks and smoke from mid-body height, so
     * every counted hit is visible.
     */
    private void spawnPipotronStunHitFeedback(net.minecraft.server.level.ServerLevel serverLevel) {
        serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(),
                ModSounds.STUN.get(),
                SoundSource.NEUTRAL, 0.9F, this.getSoundPitch());
        serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                this.getX(), this.getY() + (double) this.getBbHeight() * 0.5, this.getZ(),
                8, 0.25, 0.35, 0.25, 0.05);
        serverLevel.sendParticles(ParticleTypes.SMOKE,
                this.getX(), this.getY() + (double) this.getBbHeight() * 0.5, this.getZ(),
                4, 0.20, 0.25, 0.20, 0.01);
    }

    /**
     * The stun timer is always set to the full 300 ticks, whatever value is requested.
     */
    @Override
    public void setStunnedTimer(int ignored) {
        // Any requested duration becomes 300 ticks.
        super.setStunnedTimer(300);
    }

    /**
     * When the stun ends the Pipotron raises its shields and returns to guarded mode.
     */
    @Override
    public void setStunned(boolean stunned) {
        // Parent state changes first. The extra resets follow for each direction of the change.
        super.setStunned(stunned);
        if (!stunned) {
            if (!this.level().isClientSide()) {
                // Clears the synced attack so clients stop the attack animation when the stun
                // ends.
                this.entityData.set(DATA_ATTACK_TYPE, 0);
                this.entityData.set(DATA_ATTACK_START_TICK, 0);
                this.setGuarded(true);
                this.attackTimer    = 0;
                // Gives a pause after recovering: 60 ticks at scale 1.0, at least 1.
                this.attackCooldown = Math.max(1, Math.round(60 * getAttackSpeedScale()));
                this.pipotronStunHitsReceived = 0;
                this.stunHitCooldown = 0;
            }
        } else {
            // Entering stun clears stun progress and the rock cycle. Attack state is frozen
            // separately by the stun branch in tick.
            this.pipotronStunHitsReceived = 0;
            this.stunHitCooldown = 0;
            this.rockCycleTick = 0;
        }
    }

    /**
     * Priority order: FloatGoal first, then the fight goal, which claims MOVE and LOOK, then the
     * idle look goals, which only run when no higher goal holds those flags.
     */
    @Override
    protected void addBaseGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PipotronFightGoal(this));
        this.goalSelector.addGoal(5,  new LookAtPlayerGoal(this, Player.class, 10.0f));
        this.goalSelector.addGoal(6,  new RandomLookAroundGoal(this));
        // Intentionally no MeleeAttackGoal — attacks are managed entirely by the tick() state machine.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Runs on both sides. Client work stops after face-lock; the server then does lava escape,
     * teleport timers, stun freeze, contact damage and the attack state machine, in that order.
     */
    @Override
    public void tick() {
        // Parent tick runs first, so the stun state checked below is the value after the parent's
        // update.
        super.tick();

        if (this.level() instanceof ServerLevel sl) {
            // Ambient particles are sent every server tick, including while stunned or attacking.
            spawnVoidParticles(sl);
        }

        // PipotronFightGoal also calls faceTarget(), but the goal does not always run —
        // enforce face-lock here whenever it applies.
        if (this.shouldFaceLockPlayer()) {
            // Face-lock covers ticks where the fight goal is not running. It snaps yaw to the
            // nearest non-creative player within 16 blocks.
            Player faceLockTarget = this.level().getNearestPlayer(this.getX(), this.getY(), this.getZ(), LOCKON_RADIUS,
                p -> p instanceof Player pl && !pl.isCreative());
            if (faceLockTarget != null) this.faceTarget(faceLockTarget, 360.0f, 360.0f);
        }

        // Everything below changes gameplay state, so it is server-only.
        if (this.level().isClientSide()) return;

        // Tries to teleport every tick spent in lava. If no spot is found, it simply tries again
        // next tick.
        if (this.isInLava()) this.teleportRandomly();

        // Post-hit repositioning: teleport near the player after 0.75 s if they had fled.
        if (this.postHitTeleportTimer > 0) {
            // Distance -1 removes the range limit, so the teleport goes to the nearest
            // non-creative player at any distance.
            if (--this.postHitTeleportTimer == 0) {
                Player nearby = this.level().getNearestPlayer(this.getX(), this.getY(), this.getZ(), -1.0,
                    p -> p instanceof Player pl && !pl.isCreative());
                if (nearby != null) teleportNearPlayer(nearby);
            }
        }

        // While stun timer is active: freeze any in-progress attack and bail out.
        if (this.isStunned()) {
            // Clears all running-attack state, so a stun cancels the attack outright instead of
            // pausing it.
            this.attackTimer          = 0;
            this.darkThrusterHasHit   = false;
            this.darkThrusterDirection = null;
            this.seanceDamageCooldown = 0;
            this.stunHitCooldown = 0;
            this.vortexDrops.clear();
            this.setNoGravity(false);
            // Don't reset attackCooldown — it resumes once the stun expires.
            return;
        }

        // Counted down only outside stun. setStunned also resets it on both transitions.
        if (this.stunHitCooldown > 0) this.stunHitCooldown--;

        // Contact damage is checked only on ticks with no contact cooldown left.
        if (this.contactDamageCooldown > 0) {
            this.contactDamageCooldown--;
        } else {
            // The cast holds because client-side ticks have already returned above.
            tickContactDamage((ServerLevel) this.level());
        }


        // The attack handler sees the timer before this tick's decrement, so the first call has
        // elapsed 0.
        if (this.attackTimer > 0) {
            if (this.getAttackType() == ATTACK_DARK_THRUSTER
                    && this.level() instanceof ServerLevel sl) {
                tickDarkThrusterAttack(sl);
            } else if (this.getAttackType() == ATTACK_DARK_SEANCE && this.level() instanceof ServerLevel sl) {
                tickDarkSeanceAttack(sl);
            } else if (this.getAttackType() == ATTACK_FLYING_VORTEX
                    && this.level() instanceof ServerLevel sl) {
                tickVortexAttack(sl);
            }
            // The attack ends on the tick its timer reaches 0, after that tick's attack logic has
            // run.
            this.attackTimer--;
            if (this.attackTimer <= 0) endAttack();
        } else if (this.attackCooldown > 0) {
            // Between-attack teleport at the cooldown tick scheduled by endAttack().
            if (this.attackCooldown == this.scheduledCooldownTeleport) {
                // Cleared first so the teleport fires at most once per cooldown.
                this.scheduledCooldownTeleport = -1;
                Player nearby = this.level().getNearestPlayer(this.getX(), this.getY(), this.getZ(), LOCKON_RADIUS,
                    p -> p instanceof Player pl && !pl.isCreative());
                if (nearby != null) teleportNearPlayer(nearby);
            }
            // The attack branch is reached on the tick after this reaches 0.
            this.attackCooldown--;
        } else {
            // Find the nearest player within ambush range and start an attack.
            Player target = this.level().getNearestPlayer(this.getX(), this.getY(), this.getZ(), 12.0,
                p -> p instanceof Player pl && !pl.isCreative());
            // The 12-block search already bounds distance. Line of sight is the extra gate, so a
            // player behind a wall only triggers the short retry below.
            if (target != null && this.distanceTo(target) < 12.0 && this.hasLineOfSight(target)) {
                startAttack(selectAttackType());
            } else {
                // No valid target: retry after 20 ticks times the scale instead of checking every
                // tick.
                this.attackCooldown = Math.max(1, Math.round(20 * getAttackSpeedScale()));
            }
        }
    }

    /**
     * Two seance or vortex attacks in a row force a thrust; finishing that thrust resets the
     * counter.
     */
    private int selectAttackType() {
        // Anti-wall: if the previous two consecutive attacks were slow (Seance/Vortex),
        // force Dark Thruster.
        if (consecutiveHeavyAttacks >= 2) return ATTACK_DARK_THRUSTER;
        // Roll 0 to 39 gives the thrust, 40 to 74 the seance, and 75 to 99 the vortex.
        int roll = this.random.nextInt(100);
        if (roll < 40) return ATTACK_DARK_THRUSTER;   // 40%
        if (roll < 75) return ATTACK_DARK_SEANCE;      // 35%
        return ATTACK_FLYING_VORTEX;                   // 25%
    }

    // ══════════════════════════════════════════════════════════════════════════
    // HELPERS
    // ══════════════════════════════════════════════════════════════════════════

    private void faceTarget(Player target, float yawSpeedDeg, float pitchSpeed) {
        // Yaw is derived from the horizontal offset only, so pitch is left to the look control.
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        // Converts to Minecraft yaw, where 0 faces +Z. A target straight along +Z gives atan2(1,
        // 0) = 90°, minus 90, so a yaw of 0.
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
        this.setYRot(yaw);
        // Previous-tick rotations are set to the same value, so there is no interpolated turn
        // between frames.
        this.yRotO = yaw;
        this.yBodyRot = yaw;
        this.yBodyRotO = yaw;
        this.yHeadRot = yaw;
        this.yHeadRotO = yaw;
        this.getLookControl().setLookAt(target, yawSpeedDeg, pitchSpeed);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // DARK THRUSTER  (40%) — server-side sweep from near the head
    // ══════════════════════════════════════════════════════════════════════════

    private void tickDarkThrusterAttack(ServerLevel sl) {
        // For example, at scale 1.0 the duration is 30 and the first tick has attackTimer 30, so
        // elapsed is 0. The windup covers elapsed 0 to 3.
        int elapsed  = getAttackDuration(ATTACK_DARK_THRUSTER) - this.attackTimer;
        if (elapsed < DARK_THRUSTER_WINDUP_TICKS) return;

        int activeElapsed = elapsed - DARK_THRUSTER_WINDUP_TICKS;
        Vec3 origin = getDarkThrusterOrigin();

        // Aim is fixed once, on the first active tick, at the nearest non-creative player within 5
        // blocks. Later movement by that player does not re-aim the thrust.
        if (activeElapsed == 0) {
            Player target = this.level().getNearestPlayer(this.getX(), this.getY(), this.getZ(), 5.0,
                p -> p instanceof Player pl && !pl.isCreative());
            if (target != null && target.isAlive()) {
                // Aims at 55% of the target's height, measured from the thrust origin near the
                // head.
                Vec3 toTarget = target.position().add(0, target.getBbHeight() * 0.55, 0).subtract(origin);
                if (toTarget.length() > 0.001) this.darkThrusterDirection = toTarget.normalize();
            }
        }

        Vec3 dir = this.darkThrusterDirection;
        if (dir == null) return;

        // The tip grows with active time, clamped between 0.15 and 1. At active tick 2 the tip is
        // 0.25 × 3 = 0.75 blocks out; from tick 8 it stays at 3 blocks.
        double reachProgress = Mth.clamp(activeElapsed / 8.0, 0.15, 1.0);
        Vec3 tip = origin.add(dir.scale(DARK_THRUSTER_RANGE * reachProgress));
        // Tip position is computed before this exit, but nothing is swept outside ticks 2 to 12 or
        // after a hit has landed.
        if (this.darkThrusterHasHit || activeElapsed < DARK_THRUSTER_DAMAGE_TICK_START || activeElapsed > DARK_THRUSTER_DAMAGE_TICK_END) return;

        // Broad-phase box around the origin-to-tip segment, padded by 0.5, used only to collect
        // candidate players.
        AABB sweepBox = new AABB(Math.min(origin.x, tip.x) - 0.5,
                Math.min(origin.y, tip.y) - 0.5,
                Math.min(origin.z, tip.z) - 0.5,
                Math.max(origin.x, tip.x) + 0.5,
                Math.max(origin.y, tip.y) + 0.5,
                Math.max(origin.z, tip.z) + 0.5);

        for (Player p : sl.getEntitiesOfClass(Player.class, sweepBox, p -> p.isAlive() && !p.isCreative())) {
            AABB catchBox = p.getBoundingBox().inflate(DARK_THRUSTER_HIT_PADDING);
            // Precise test: the segment must cross the player's box padded by 0.12, or the tip
            // must sit inside it.
            if (!catchBox.clip(origin, tip).isPresent() && !catchBox.contains(tip)) continue;

            DamageSource ds = new DamageSource(
                    sl.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                            .getOrThrow(DamageTypes.MOB_ATTACK),
                    this, this, origin);
            // darkThrusterHasHit is set only if damage actually lands. A refused hit lets the next
            // tick try again.
            if (p.hurtServer(sl, ds, getDarkThrusterDamage())) {
                this.darkThrusterHasHit = true;
                // Pull is 0.75 horizontally toward a point 0.7 above the mob's feet, with a fixed
                // upward nudge of 0.12. hurtMarked sends the velocity to the client.
                Vec3 pull = this.position().add(0, 0.7, 0).subtract(p.position()).normalize().scale(0.75);
                p.setDeltaMovement(p.getDeltaMovement().add(pull.x, 0.12, pull.z));
                p.hurtMarked = true;
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 35, 1, false, true, true));
                sl.playSound(null, p.getX(), p.getY(), p.getZ(),
                        SoundEvents.ENDERMAN_HURT, SoundSource.HOSTILE, 0.7f, 0.55f);
                sl.sendParticles(ParticleTypes.SQUID_INK,
                        p.getX(), p.getY() + p.getBbHeight() * 0.5, p.getZ(), 18, 0.25, 0.35, 0.25, 0.02);
            }
            // Only the first player passing the precise test is processed each tick, hit or not.
            break;
        }
    }

    /**
     * Origin is 0.45 forward along the yaw, 0.32 along the horizontal perpendicular (forward.z,
     * -forward.x), and 1.25 up from the feet.
     */
    private Vec3 getDarkThrusterOrigin() {
        float yawRad = this.getYRot() * Mth.DEG_TO_RAD;
        Vec3 forward = new Vec3(-Mth.sin(yawRad), 0, Mth.cos(yawRad));
        Vec3 right = new Vec3(forward.z, 0, -forward.x);
        return this.position()
                .add(forward.scale(0.45))
                .add(right.scale(0.32))
                .add(0, 1.25, 0);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // DARK SEANCE  (35%) — expanding void ring from the Pipotron's position
    // ══════════════════════════════════════════════════════════════════════════

    private void tickDarkSeanceAttack(ServerLevel sl) {
        // Growth uses a fixed 30-tick span rather than the scaled duration, with an ease-out
        // curve. For example, elapsed 15 gives phase 0.5, eased 0.75, radius 3.5625. The 0.05
        // floor gives a radius of about 0.46 on the first tick.
        int elapsed = getAttackDuration(ATTACK_DARK_SEANCE) - this.attackTimer;
        double phase = Mth.clamp(elapsed / 30.0, 0.05, 1.0);
        double eased = 1.0 - Math.pow(1.0 - phase, 2.0);
        double radius = SEANCE_MAX_RADIUS * eased;

        // The ring is drawn every tick, even while the damage cooldown is active.
        spawnSeanceParticles(sl, radius, elapsed);

        // On cooldown ticks no damage check is done.
        if (seanceDamageCooldown > 0) {
            seanceDamageCooldown--;
            return;
        }

        // Broad-phase square with 0.4 extra margin, from 0.3 below to 1.6 above the mob's feet.
        AABB hazardBox = new AABB(
                this.getX() - radius - 0.4, this.getY() - 0.30, this.getZ() - radius - 0.4,
                this.getX() + radius + 0.4, this.getY() + 1.60, this.getZ() + radius + 0.4);
        for (Player p : this.level().getEntitiesOfClass(Player.class, hazardBox, pl -> pl.isAlive() && !pl.isCreative())) {
            double dx = p.getX() - this.getX();
            double dz = p.getZ() - this.getZ();
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
            // Half the player's width is added, so touching the edge counts.
            boolean insideCircle = horizontalDistance <= radius + p.getBbWidth() * 0.5;
            // Players more than 1.25 blocks above or below the mob's feet are missed, which lets
            // jumping over the ring or standing on a ledge avoid it.
            boolean nearGroundCircle = Math.abs(p.getY() - this.getY()) <= 1.25;
            if (insideCircle && nearGroundCircle
                    && p.hurtServer(sl, sl.damageSources().mobAttack(this), getSeanceDamage())) {
                // One successful hit per cooldown, and only one player per hit tick because of the
                // break below.
                seanceDamageCooldown = SEANCE_DAMAGE_COOLDOWN_TICKS;
                p.addEffect(new MobEffectInstance(MobEffects.DARKNESS,  45, 0, false, true, true));
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS,  30, 0, false, true, true));
                sl.playSound(null, p.getX(), p.getY(), p.getZ(),
                        SoundEvents.WARDEN_ATTACK_IMPACT, SoundSource.HOSTILE, 0.7f, 0.70f);
                sl.sendParticles(ParticleTypes.SQUID_INK,
                        p.getX(), p.getY() + 0.15, p.getZ(), 10, 0.20, 0.08, 0.20, 0.01);
                break;
            }
        }
    }

    /**
     * Draws a rotating wavy outer ring, a slightly smaller offset ring, ink drips, random inner
     * dust and periodic ash, all scaled by the current radius.
     */
    private void spawnSeanceParticles(ServerLevel sl, double radius, int elapsed) {
        double y = this.getY() + 0.04;

        // Outer points are 10 times the radius, kept between 10 and 56. For example, radius 3.5625
        // gives ceil(35.6) = 36 points.
        int outerPoints = Mth.clamp((int) Math.ceil(radius * 10.0), 10, 56);
        for (int i = 0; i < outerPoints; i++) {
            double t = (double) i / outerPoints;
            // The ring turns 0.04 radians per tick.
            double angle = Math.PI * 2.0 * t + elapsed * 0.04;
            // Radius ripple of ±0.08, four waves around the circle, moving over time.
            double waveAmount = Math.sin(elapsed * 0.35 + t * Math.PI * 8.0) * 0.08;
            double pointRadius = Math.max(0.12, radius + waveAmount);

            double x = this.getX() + Math.cos(angle) * pointRadius;
            double z = this.getZ() + Math.sin(angle) * pointRadius;
            sl.sendParticles(new DustParticleOptions(SEANCE_DUST_COLOR, 0.55f),
                    x, y, z, 1, 0.016, 0.002, 0.016, 0.0);

            // Every other outer point adds a dot at 90% radius, shifted half a step in angle.
            if (i % 2 == 0) {
                double offsetAngle = angle + Math.PI / outerPoints;
                double offsetRadius = Math.max(0.08, radius * 0.90 + waveAmount * 0.5);
                double offsetX = this.getX() + Math.cos(offsetAngle) * offsetRadius;
                double offsetZ = this.getZ() + Math.sin(offsetAngle) * offsetRadius;
                sl.sendParticles(new DustParticleOptions(SEANCE_DUST_COLOR, 0.42f),
                        offsetX, y + 0.006, offsetZ, 1, 0.012, 0.001, 0.012, 0.0);
            }

            // Every fifth point adds an ink drip 0.25 to 0.95 blocks above the ground.
            if (i % 5 == 0) {
                double dripHeight = 0.25 + this.random.nextDouble() * 0.70;
                sl.sendParticles(ParticleTypes.SQUID_INK,
                        x, y + dripHeight, z, 1, 0.025, 0.12, 0.025, 0.0);
            }
        }

        // The square root of a uniform random number spreads dots evenly by area inside 82% of the
        // radius.
        int innerPoints = Mth.clamp((int) Math.ceil(radius * 4.0), 4, 20);
        for (int i = 0; i < innerPoints; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0;
            double pointRadius = radius * Math.sqrt(this.random.nextDouble()) * 0.82;
            double x = this.getX() + Math.cos(angle) * pointRadius;
            double z = this.getZ() + Math.sin(angle) * pointRadius;
            sl.sendParticles(new DustParticleOptions(SEANCE_DUST_COLOR, 0.35f),
                    x, y + 0.01, z, 1, 0.008, 0.001, 0.008, 0.0);
        }

        // Ash bursts every fourth elapsed tick, spread in proportion to the radius.
        if (elapsed % 4 == 0) {
            sl.sendParticles(ParticleTypes.ASH,
                    this.getX(), y + 0.15, this.getZ(),
                    4, radius * 0.25, 0.05, radius * 0.25, 0.03);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // FLYING VORTEX  (25%) — rise, rain void drops, descend
    // ══════════════════════════════════════════════════════════════════════════

    private void tickVortexAttack(ServerLevel sl) {
        // Elapsed is measured against the scaled total, so the phase bounds below shift the same
        // way the duration does.
        int total   = getAttackDuration(ATTACK_FLYING_VORTEX);
        int elapsed = total - this.attackTimer;

        // Captured only on the first tick. Every height comparison in this attack uses it.
        if (elapsed == 0) vortexStartY = this.getY();

        // Gravity is switched off in every phase, then turned back on only by endAttack or the
        // stun branch in tick.
        if (elapsed < VORTEX_ASCEND_TICKS) {
            this.setNoGravity(true);
            // Climbs at a fixed speed until 6 blocks above the start, then holds vertical speed at
            // 0.
            double climbing = (this.getY() - vortexStartY) < VORTEX_HOVER_HEIGHT ? VORTEX_ASCEND_SPEED : 0.0;
            // Keeps only 10% of horizontal speed during the climb.
            this.setDeltaMovement(this.getDeltaMovement().x * 0.1, climbing, this.getDeltaMovement().z * 0.1);

        } else if (elapsed < VORTEX_RAIN_TICKS) {
            this.setNoGravity(true);
            // Bidirectional altitude hold — never sink below or drift above hover height.
            double altDelta = this.getY() - vortexStartY;
            // Corrects by 0.05 per tick when outside a ±0.1 band around the hover height.
            double dy = altDelta < VORTEX_HOVER_HEIGHT - 0.1 ? 0.05
                      : altDelta > VORTEX_HOVER_HEIGHT + 0.1  ? -0.05
                      : 0.0;

            // Drift toward the nearest player.
            double dx = 0, dz = 0;
            // Drift follows the nearest non-creative player within 20 blocks, independent of the
            // fight goal, which stops navigation during the vortex.
            Player driftTarget = sl.getNearestPlayer(this.getX(), this.getY(), this.getZ(), 20,
                p -> p instanceof Player pl && !pl.isCreative());
            if (driftTarget != null) {
                double tdx  = driftTarget.getX() - this.getX();
                double tdz  = driftTarget.getZ() - this.getZ();
                double dist = Math.sqrt(tdx * tdx + tdz * tdz);
                // Drift stops within 2 horizontal blocks of the target, so the mob hovers beside
                // the player rather than over their head.
                if (dist > 2.0) { dx = (tdx / dist) * VORTEX_DRIFT_SPEED; dz = (tdz / dist) * VORTEX_DRIFT_SPEED; }
            }
            this.setDeltaMovement(dx, dy, dz);

            // Drops spawn from the current hover position, so they follow the drift.
            if (elapsed % VORTEX_DROP_INTERVAL == 0) spawnVortexDrop();

        } else {
            // Descend back down
            this.setNoGravity(true);
            // Sinks at a fixed speed until within 0.4 of the start height. Any drop in height left
            // when the attack ends is handled by normal gravity after endAttack.
            double slamming = (this.getY() - vortexStartY) > 0.4 ? VORTEX_DESCEND_SPEED : 0.0;
            this.setDeltaMovement(this.getDeltaMovement().x * 0.2, slamming, this.getDeltaMovement().z * 0.2);
        }

        // Tick falling drops during every phase of the vortex.
        tickVortexDrops(sl);
    }

    /**
     * Velocity is mostly radial, plus a small tangential part of up to ±0.04 that adds a slight
     * swirl. Vertical speed starts at 0.
     */
    private void spawnVortexDrop() {
        double angle   = this.random.nextDouble() * Math.PI * 2;
        double spawnRadius = VORTEX_DROP_MIN_RADIUS
                + this.random.nextDouble() * (VORTEX_DROP_MAX_RADIUS - VORTEX_DROP_MIN_RADIUS);
        double speed = VORTEX_DROP_OUTWARD_SPEED_MIN
                + this.random.nextDouble() * (VORTEX_DROP_OUTWARD_SPEED_MAX - VORTEX_DROP_OUTWARD_SPEED_MIN);
        double orbit = (this.random.nextDouble() - 0.5) * 0.08;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // Tangential direction is (-sin, cos), perpendicular to the outward (cos, sin).
        double vx  = cos * speed + (-sin) * orbit;   // mostly outward, with slight orbit
        double vz  = sin * speed + cos * orbit;
        double x   = this.getX() + cos * spawnRadius;
        // Spawns at 55% of the mob's height, plus up to 0.4 more.
        double y   = this.getY() + this.getBbHeight() * 0.55 + this.random.nextDouble() * 0.40;
        double z   = this.getZ() + sin * spawnRadius;
        vortexDrops.add(new VortexDrop(x, y, z, vx, vz));
    }

    /**
     * Advances each drop, sends its trail, then removes it if it fell 2 blocks below vortexStartY,
     * touched a living player, or entered a non-air block, in that order.
     */
    private void tickVortexDrops(ServerLevel sl) {
        Iterator<VortexDrop> it = vortexDrops.iterator();
        while (it.hasNext()) {
            VortexDrop d = it.next();
            double oldX = d.x;
            double oldY = d.y;
            double oldZ = d.z;
            // Gravity of 0.025 per tick with a cap of -0.6. From rest the cap is reached after 24
            // ticks.
            d.vy -= 0.025;
            d.vy = Math.max(d.vy, -0.60);
            // Horizontal speed decays by 8% per tick, so the outward spread slows as the drop
            // falls.
            d.vx *= 0.92;
            d.vz *= 0.92;
            d.x  += d.vx; d.y += d.vy; d.z += d.vz;

            // Drip particle trail while falling
            sl.sendParticles(new DustParticleOptions(VORTEX_DROP_COLOR, 0.35f),
                    d.x, d.y, d.z, 1, 0.02, 0.02, 0.02, 0.0);
            // Ink is added on about a third of ticks on top of the dust.
            if (this.random.nextInt(3) == 0)
                sl.sendParticles(ParticleTypes.SQUID_INK, d.x, d.y, d.z, 1, 0.01, 0.02, 0.01, 0.0);

            // Despawn once it falls well below the starting height
            if (d.y < vortexStartY - 2.0) { it.remove(); continue; }

            // Set when any player is touched, even if hurtServer refuses the damage, so a drop
            // resolves on its first contact.
            boolean resolved = false;
            // Iterates every player in the level and filters only on alive, so creative players
            // can also consume drops.
            for (Player p : sl.players()) {
                if (!p.isAlive()) continue;
                if (!vortexDropTouchesPlayer(d, oldX, oldY, oldZ, p)) continue;
                if (p.hurtServer(sl, sl.damageSources().mobAttack(this), getVortexDropDamage())) {
                    spawnVortexDropHit(sl, d, p);
                }
                resolved = true;
                break;
            }
            if (resolved) { it.remove(); continue; }

            net.minecraft.core.BlockPos bp = new net.minecraft.core.BlockPos(
                    Mth.floor(d.x), Mth.floor(d.y), Mth.floor(d.z));
            // The test uses the single block containing the drop's new position. A drop moving
            // more than a block in one tick can pass over thin blocks.
            if (!sl.getBlockState(bp).isAir()) {
                sl.sendParticles(ParticleTypes.SQUID_INK,
                        d.x, d.y + 0.05, d.z, 3, 0.15, 0.01, 0.15, 0.01);
                it.remove();
            }
        }
    }

    /**
     * Rejects a drop outside the player's box vertically first, then accepts on a swept-box
     * overlap, then on horizontal closeness to the box.
     */
    private boolean vortexDropTouchesPlayer(VortexDrop drop, double oldX, double oldY, double oldZ, Player player) {
        // Player box grown 0.95 sideways and 0.35 vertically.
        AABB playerBox = player.getBoundingBox().inflate(VORTEX_DROP_HIT_RADIUS, 0.35, VORTEX_DROP_HIT_RADIUS);
        // Vertical span of this tick's fall, padded by 0.25.
        double minY = Math.min(oldY, drop.y) - 0.25;
        double maxY = Math.max(oldY, drop.y) + 0.25;
        if (maxY < playerBox.minY || minY > playerBox.maxY) return false;

        // Swept box covers the whole move since last tick, padded 0.35, so fast drops cannot skip
        // past a player.
        AABB sweptBox = new AABB(Math.min(oldX, drop.x) - 0.35, minY, Math.min(oldZ, drop.z) - 0.35,
                Math.max(oldX, drop.x) + 0.35, maxY, Math.max(oldZ, drop.z) + 0.35);
        if (sweptBox.intersects(playerBox)) return true;

        double closestX = Mth.clamp(drop.x, playerBox.minX, playerBox.maxX);
        double closestZ = Mth.clamp(drop.z, playerBox.minZ, playerBox.maxZ);
        double dx = drop.x - closestX;
        double dz = drop.z - closestZ;
        // 0.9025 is 0.95 squared, so the drop counts within 0.95 horizontally of the inflated box.
        // This is wider than the swept test alone.
        return dx * dx + dz * dz <= 0.9025;
    }

    /**
     * Effects for a landed drop: ink at the drop, damage indicators on the player, a sound, and 40
     * ticks of Darkness.
     */
    private void spawnVortexDropHit(ServerLevel sl, VortexDrop drop, Player player) {
        sl.sendParticles(ParticleTypes.SQUID_INK,
                drop.x, drop.y, drop.z, 8, 0.15, 0.15, 0.15, 0.02);
        sl.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                player.getX(), player.getY() + player.getBbHeight() * 0.55, player.getZ(),
                3, 0.20, 0.25, 0.20, 0.05);
        sl.playSound(null, drop.x, drop.y, drop.z,
                SoundEvents.ENDERMAN_HURT, SoundSource.HOSTILE, 0.5f, 0.85f);
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0, false, true, true));
    }

    /** Simple bounding-box contact damage. */
    private void tickContactDamage(ServerLevel sl) {
        // Mob box padded 0.3 sideways and 0.1 vertically. Players whose boxes overlap it take
        // contact damage.
        AABB touchBox = this.getBoundingBox().inflate(0.30, 0.10, 0.30);
        for (Player p : sl.getEntitiesOfClass(Player.class, touchBox, pl -> pl.isAlive() && !pl.isCreative())) {
            if (p.getBoundingBox().intersects(touchBox)) {
                // Deals 3 damage to the first player the hit lands on. The 20-tick cooldown starts
                // only when damage is accepted.
                if (p.hurtServer(sl, sl.damageSources().mobAttack(this), 3.0f)) {
                    this.contactDamageCooldown = 20;
                    break;
                }
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // PARTICLES & TELEPORTS
    // ══════════════════════════════════════════════════════════════════════════

    private void spawnVoidParticles(ServerLevel sl) {
        // Sends ambient particles every tick. The modulo checks below spread them over alternate
        // ticks.
        double x = this.getX();
        double y = this.getY();
        double z = this.getZ();
        double h = this.getBbHeight();

        // Slow void drips around the body
        if (this.tickCount % 2 == 0) {
            // Ink falls within ±0.2 blocks horizontally, 0.4 above the feet, every second tick.
            double px = x + (this.random.nextDouble() - 0.50) * 0.40;
            double pz = z + (this.random.nextDouble() - 0.50) * 0.40;
            sl.sendParticles(ParticleTypes.SQUID_INK, px, y + 0.40, pz, 1, 0.0, 0.01, 0.0, 0.005);
        }

        // Ambient ash — dark motes in a ring around the body that drift slowly upward
        if (this.tickCount % 3 == 0) {
            double angle = this.random.nextDouble() * Math.PI * 2.0;
            // Ash appears 0.35 to 0.8 blocks out, every third tick.
            double radius = 0.35 + this.random.nextDouble() * 0.45;
            double ax = x + Math.cos(angle) * radius;
            // Height runs from 0.2 above the feet to 0.2 below the top of the bounding height.
            double ay = y + 0.2 + this.random.nextDouble() * (h - 0.4);
            double az = z + Math.sin(angle) * radius;
            sl.sendParticles(ParticleTypes.ASH, ax, ay, az, 2, 0.0, 0.08, 0.0, 0.01);
        }
    }

    /**
     * Makes 24 attempts on a ring 3.5 to 6 blocks from the player. If none finds standing room, it
     * falls back to teleportRandomly.
     */
    private void teleportNearPlayer(Player player) {
        if (!(this.level() instanceof ServerLevel sl) || player == null) return;
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = this.random.nextDouble() * Math.PI * 2;
            double dist  = 3.5 + this.random.nextDouble() * 2.5;
            double tx    = player.getX() + Math.cos(angle) * dist;
            double tz    = player.getZ() + Math.sin(angle) * dist;
            int bx = Mth.floor(tx), bz = Mth.floor(tz);
            // Base height is the player's block Y, shifted by -2 to +2 at random.
            int by = Mth.floor(player.getY()) + (this.random.nextInt(5) - 2);
            // Scans from 3 above to 3 below the base for a solid block with two air blocks over
            // it. The first match from the top wins.
            for (int ty = by + 3; ty >= by - 3; ty--) {
                net.minecraft.core.BlockPos below = new net.minecraft.core.BlockPos(bx, ty - 1, bz);
                net.minecraft.core.BlockPos feet  = new net.minecraft.core.BlockPos(bx, ty,     bz);
                net.minecraft.core.BlockPos head  = new net.minecraft.core.BlockPos(bx, ty + 1, bz);
                if (!sl.getBlockState(below).isAir() && sl.getBlockState(feet).isAir() && sl.getBlockState(head).isAir()) {
                    // The unfloored x and z keep the random point within the block.
                    this.teleportTo(tx, ty, tz);
                    return;
                }
            }
        }
        this.teleportRandomly();
    }

    /**
     * Picks up to 16 points in a 10 by 10 square around the nearest non-creative player within 16
     * blocks, or around itself if there is none. Y is shifted by -1, 0 or +1. If no point has
     * standing room, the mob stays where it is.
     */
    private void teleportRandomly() {
        if (!(this.level() instanceof ServerLevel sl)) return;
        Player nearestPlayer = this.level().getNearestPlayer(this.getX(), this.getY(), this.getZ(), LOCKON_RADIUS,
            p -> p instanceof Player pl && !pl.isCreative());
        double ox = nearestPlayer != null ? nearestPlayer.getX() : this.getX();
        double oy = nearestPlayer != null ? nearestPlayer.getY() : this.getY();
        double oz = nearestPlayer != null ? nearestPlayer.getZ() : this.getZ();
        for (int i = 0; i < 16; i++) {
            double tx = ox + (this.random.nextDouble() - 0.5) * 10;
            double ty = oy + (this.random.nextInt(3) - 1);
            double tz = oz + (this.random.nextDouble() - 0.5) * 10;
            int bx = Mth.floor(tx), by = Mth.floor(ty), bz = Mth.floor(tz);
            // Standing room means a non-air block below, air at the feet and air above, the same
            // test used by teleportNearPlayer.
            if (!sl.getBlockState(new net.minecraft.core.BlockPos(bx, by - 1, bz)).isAir()
                    && sl.getBlockState(new net.minecraft.core.BlockPos(bx, by,     bz)).isAir()
                    && sl.getBlockState(new net.minecraft.core.BlockPos(bx, by + 1, bz)).isAir()) {
                this.teleportTo(tx, ty, tz);
                break;
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // GOALS
    // ══════════════════════════════════════════════════════════════════════════



    /**
     * The only movement intelligence Pipotrons have.
     *
     * Three states:
     *   • Too close  (&lt; preferredMin) — back off to preferredMin
     *   • Too far    (&gt; preferredMax) — dash to close the gap
     *   • In range   (preferredMin–Max)  — idle faceTarget + periodic rock back and forth
     *
     * Movement is slowed during an active attack, and the in-range rocking stops entirely.
     * Each subclass overrides preferred range, cycle period, lunge duration, and lunge speed
     * via the tuning hooks above.
     */
    private static class PipotronFightGoal extends Goal {

        /**
         * BACKSTEP_SPEED is not read; moveAwayOrUnstick uses 0.5 directly.
         */
        private static final double BACKSTEP_SPEED = 0.50;
        /**
         * How far ahead the collision probes check, in blocks.
         */
        private static final double BACKSTEP_PROBE_DISTANCE = 0.65;
        /**
         * Upward speed used to hop a one-block obstacle while backing away.
         */
        private static final double WALL_JUMP_VELOCITY = 0.42;

        /**
         * The goal reads the owning mob's attack state and writes its velocity, navigation and
         * rockCycleTick.
         */
        private final PipotronEntity pipotron;
        /**
         * Chosen in canUse and kept until canContinueToUse fails. The goal does not switch targets
         * on its own.
         */
        private Player target;

        /**
         * Claims MOVE and LOOK, so the lower-priority look goals wait while this goal runs.
         */
        PipotronFightGoal(PipotronEntity pipotron) {
            this.pipotron = pipotron;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * Runs only when not stunned and a non-creative player is within lock-on range. The found
         * player becomes the target.
         */
        @Override
        public boolean canUse() {
            if (pipotron.isStunned()) return false;
            target = pipotron.level().getNearestPlayer(
                pipotron.getX(), pipotron.getY(), pipotron.getZ(), LOCKON_RADIUS,
                p -> p instanceof net.minecraft.world.entity.player.Player pl && !pl.isCreative());
            return target != null;
        }

        /**
         * Stops on stun, target death or switch to creative mode, or the target moving beyond 16
         * blocks.
         */
        @Override
        public boolean canContinueToUse() {
            if (pipotron.isStunned()) return false;
            if (target == null || !target.isAlive() || target.isCreative()) return false;
            return pipotron.distanceTo(target) <= LOCKON_RADIUS;
        }

        /**
         * Each tick the goal chooses one of three moves by distance: back off, approach, or rock
         * in place. During the vortex it yields to tickVortexAttack.
         */
        @Override
        public void tick() {
            if (target == null) return;

            // Stopping navigation and leaving velocity alone lets the vortex code set movement
            // without interference.
            if (pipotron.isVortexActive()) {
                pipotron.getNavigation().stop();
                pipotron.rockCycleTick = 0;
                return;
            }

            double dx   = target.getX() - pipotron.getX();
            double dz   = target.getZ() - pipotron.getZ();
            double dist = pipotron.distanceTo(target);
            // Every movement in this tick is slowed while an attack is running.
            double speedMultiplier = pipotron.isAttackActive() ? ATTACK_MOVEMENT_SPEED_MULTIPLIER : 1.0;

            // During the thrust the band shrinks to 2.5 to 4.5 blocks, keeping the player inside
            // the 3-block reach.
            boolean isDarkThruster = pipotron.getAttackType() == ATTACK_DARK_THRUSTER;
            float preferredMin     = isDarkThruster ? 2.5f : pipotron.getFightPreferredMin();
            float preferredMax     = isDarkThruster ? 4.5f : pipotron.getFightPreferredMax();

            // Keep the body facing the player whenever face-lock applies.
            if (pipotron.shouldFaceLockPlayer()) {
                pipotron.faceTarget(target, 360.0f, 360.0f);
            }

            // dist is 3D, but the away direction uses only the horizontal offset.
            if (dist < preferredMin) {
                pipotron.rockCycleTick = 0;
                // Back away, sidestepping or stepping up when blocked.
                pipotron.getNavigation().stop();
                // If horizontal distance is near zero, for example the target is directly above,
                // no back-off is applied.
                double len = Math.sqrt(dx * dx + dz * dz);
                if (len > 0.01) {
                    double awayX = -(dx / len);
                    double awayZ = -(dz / len);
                    moveAwayOrUnstick(awayX, awayZ, speedMultiplier);
                }

            } else if (dist > preferredMax) {
                // Any approach resets the rock cycle, so it restarts from zero once back in range.
                pipotron.rockCycleTick = 0;
                // During Dark Thruster, close distance by sliding straight at the player instead of pathfinding.
                if (isDarkThruster) {
                    pipotron.getNavigation().stop();
                    double len = Math.sqrt(dx * dx + dz * dz);
                    if (len > 0.01) {
                        // A direct slide at 0.28 × 0.45 = 0.126 blocks per tick while the thrust
                        // runs, keeping vertical speed.
                        pipotron.setDeltaMovement(dx / len * 0.28 * speedMultiplier, pipotron.getDeltaMovement().y, dz / len * 0.28 * speedMultiplier);
                    }
                } else {
                    // Outside the thrust, it pathfinds at 1.6 times base speed, times the attack
                    // multiplier.
                    pipotron.getNavigation().moveTo(target, 1.6 * speedMultiplier);
                }

            } else {
                // In range — paused rock cycle.
                // Sequence: lunge toward the player → lunge back → hold for the rest of the cycle.
                if (!pipotron.isAttackActive()) {
                    int period     = pipotron.getRockCyclePeriod();
                    int lungeTicks = pipotron.getRockLungeTicks();
                    float lungeSpd = pipotron.getRockLungeSpeed();

                    // Incremented before being read. With a period of 80 and lunge of 8, ticks 1
                    // to 7 lunge toward the player, 8 to 15 back away, and 16 to 79 hold, then it
                    // wraps to 0. The first lunge after a reset is therefore one tick shorter.
                    if (++pipotron.rockCycleTick >= period) pipotron.rockCycleTick = 0;

                    int phase = pipotron.rockCycleTick;
                    double len = Math.sqrt(dx * dx + dz * dz);
                    if (len > 0.01 && phase < lungeTicks * 2) {
                        double sign = (phase < lungeTicks) ? 1.0 : -1.0;
                        pipotron.setDeltaMovement(
                            (dx / len) * sign * lungeSpd * speedMultiplier,
                            pipotron.getDeltaMovement().y,
                            (dz / len) * sign * lungeSpd * speedMultiplier);
                    } else {
                        // Hold position during the pause part of the cycle.
                        pipotron.getNavigation().stop();
                    }
                } else {
                    // While any attack runs in range, the rock cycle is held at 0 and the mob
                    // stands still.
                    pipotron.rockCycleTick = 0;
                    pipotron.getNavigation().stop();
                }
            }
        }

        /**
         * Tries in order: straight back, a hop up a ledge while backing, sideways one way,
         * sideways the other. If all are blocked, it stops horizontal motion.
         */
        private void moveAwayOrUnstick(double awayX, double awayZ, double speedMultiplier) {
            // Back-off speed is 0.5 blocks per tick, times the attack multiplier.
            double moveX = awayX * 0.5 * speedMultiplier;
            double moveZ = awayZ * 0.5 * speedMultiplier;

            if (canMoveHorizontally(awayX, awayZ, BACKSTEP_PROBE_DISTANCE)) {
                setHorizontalMovement(moveX, moveZ);
                return;
            }

            if (canStepUp(awayX, awayZ, BACKSTEP_PROBE_DISTANCE)) {
                Vec3 current = pipotron.getDeltaMovement();
                // The hop keeps any larger upward speed already present, and uses 70% of the
                // back-off speed horizontally.
                pipotron.setDeltaMovement(moveX * 0.7, Math.max(current.y, WALL_JUMP_VELOCITY), moveZ * 0.7);
                return;
            }

            // Rotating the away vector 90° gives the first sidestep direction.
            double sideX = -awayZ;
            double sideZ = awayX;
            if (canMoveHorizontally(sideX, sideZ, BACKSTEP_PROBE_DISTANCE)) {
                setHorizontalMovement(sideX * 0.5 * speedMultiplier, sideZ * 0.5 * speedMultiplier);
                return;
            }
            if (canMoveHorizontally(-sideX, -sideZ, BACKSTEP_PROBE_DISTANCE)) {
                setHorizontalMovement(-sideX * 0.5 * speedMultiplier, -sideZ * 0.5 * speedMultiplier);
                return;
            }

            // Vertical speed is kept, so falling or jumping continues while cornered.
            pipotron.setDeltaMovement(0.0, pipotron.getDeltaMovement().y, 0.0);
        }

        /**
         * Replaces horizontal velocity and preserves vertical velocity.
         */
        private void setHorizontalMovement(double x, double z) {
            pipotron.setDeltaMovement(x, pipotron.getDeltaMovement().y, z);
        }

        /**
         * True when the current box, shifted 0.65 along the direction, collides with nothing.
         */
        private boolean canMoveHorizontally(double dirX, double dirZ, double distance) {
            AABB movedBox = pipotron.getBoundingBox().move(dirX * distance, 0.0, dirZ * distance);
            return pipotron.level().noCollision(pipotron, movedBox);
        }

        /**
         * Requires ground contact and free space for the box moved forward and one block up, so
         * hops happen only from the ground onto a one-block step.
         */
        private boolean canStepUp(double dirX, double dirZ, double distance) {
            AABB stepBox = pipotron.getBoundingBox().move(dirX * distance, 1.0, dirZ * distance);
            return pipotron.onGround() && pipotron.level().noCollision(pipotron, stepBox);
        }
    }

    /**
     * Mutable state for one falling drop, owned by vortexDrops and moved in place by
     * tickVortexDrops.
     */
    private static class VortexDrop {
        double x, y, z, vx, vy, vz;
        VortexDrop(double x, double y, double z, double vx, double vz) {
            this.x = x; this.y = y; this.z = z;
            // Vertical speed starts at 0; gravity in tickVortexDrops makes it fall.
            this.vx = vx; this.vy = 0; this.vz = vz;
        }
    }

    // ── Persistence ───────────────────────────────────────────────────────────

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Saves the guard flag, the attack cooldown and the stun counters. The running attack
        // timer and drops are not written, so a reloaded mob starts with attackTimer at 0.
        super.addAdditionalSaveData(output);
        output.putBoolean("Guarded", this.isGuarded());
        output.putInt("AttackCooldown", this.attackCooldown);
        output.putInt("PipotronStunHitsReceived", this.pipotronStunHitsReceived);
        output.putInt("StunHitCooldown", this.stunHitCooldown);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing keys fall back to a raised guard and zeroed counters, matching a fresh spawn.
        this.setGuarded(input.getBooleanOr("Guarded", true));
        this.attackCooldown = input.getIntOr("AttackCooldown", 0);
        this.pipotronStunHitsReceived = input.getIntOr("PipotronStunHitsReceived", 0);
        this.stunHitCooldown = input.getIntOr("StunHitCooldown", 0);
    }
}
