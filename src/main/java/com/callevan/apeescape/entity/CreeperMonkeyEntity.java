/*
 * Implements a monkey mob that starts disguised, stalks the nearest player with a creeper-sized
 * hitbox, and explodes after a 30-tick fuse once within 3 blocks. The disguise flag and the swell
 * direction live in synced entity data, so server goals write them and both sides read them in
 * tick. Two goals split on distance: the chase goal runs while the target is farther than 3
 * blocks, and the swell goal sets the direction to 1 inside that range and back to -1 when the
 * target leaves it. Server-side damage while disguised calls reveal, which clears the target,
 * switches to the parent's hitbox and stops the swell logic. The disguise flag is saved and
 * restored with the entity.
 */
package com.callevan.apeescape.entity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A monkey disguised as a creeper.
 * While disguised it stalks the nearest player, swells and explodes.
 * Taking damage drops the disguise.
 */
public class CreeperMonkeyEntity extends UnknownMonkeyEntity {

    /**
     * Disguise flag, synced so clients can size the hitbox; it is defined as true, so a new entity
     * starts disguised.
     */
    private static final EntityDataAccessor<Boolean> DATA_DISGUISED =
            SynchedEntityData.defineId(CreeperMonkeyEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Swell direction: 1 while priming and -1 otherwise; only values above zero advance the fuse
     * in tick.
     */
    private static final EntityDataAccessor<Integer> DATA_SWELL_DIR =
            SynchedEntityData.defineId(CreeperMonkeyEntity.class, EntityDataSerializers.INT);

 
    /**
     * Ticks of swelling before detonation; at 20 ticks per second a full fuse lasts 1.5 seconds,
     * and getSwelling divides by it to get a 0-to-1 fraction.
     */
    private static final int FUSE_TIME = 30;
    private static final int EXPLOSION_RADIUS = 3;
    /**
     * Range in blocks that separates the chase goal from the swell goal; it is compared squared
     * (9.0) against distanceToSqr, which avoids a square root.
     */
    private static final double SWELL_TRIGGER_DISTANCE = 3.0;

    /** current swell progress (0 to FUSE_TIME). Only ticks when disguised.*/
    private int swell;
    /** swell from last tick (for rendering interpolation).*/
    private int oldSwell;
 
    public CreeperMonkeyEntity(EntityType<? extends CreeperMonkeyEntity> type, Level level) {
        super(type, level);
    }
    public static boolean checkCreeperMonkeySpawnRules(
            EntityType<? extends CreeperMonkeyEntity> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            net.minecraft.util.RandomSource random) {

        // The shared monkey rules run first, and any failure there rejects the spawn before light
        // is checked.
        if (!MonkeyEntity.checkMonkeySpawnRules(type, level, reason, pos, random)) {
            return false;
        }

        // Only spawns where both block and sky light are dim
        int blockLight = level.getBrightness(
                net.minecraft.world.level.LightLayer.BLOCK, pos);
        // Brightness runs from 0 to 15 and both layers must be 7 or lower, so a spot with sky
        // light 8 is rejected even with no block light.
        int skyLight   = level.getBrightness(
                net.minecraft.world.level.LightLayer.SKY, pos);
        return blockLight <= 7 && skyLight <= 7;
    }

    /**
     * Starts from the generic monster attributes and overrides three of them; follow range 16
     * bounds how far the nearest-player target search reaches.
     */
    public static AttributeSupplier.Builder createCreeperMonkeyAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }



    // ------------------------------------------------------------------
    // Synched data
    // ------------------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The parent's entries are defined first; these add the disguise flag, starting true, and
        // the swell direction, starting at -1 (not priming).
        builder.define(DATA_DISGUISED, true);
        builder.define(DATA_SWELL_DIR, -1);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Both sides recompute dimensions when the disguise flag changes, so a client's hitbox
        // follows the flag as soon as it syncs.
        if (DATA_DISGUISED.equals(key)) {
            refreshDimensions();
        }
    }

    // ------------------------------------------------------------------
    // Disguise state
    // ------------------------------------------------------------------

    public boolean isDisguised() {
        return this.entityData.get(DATA_DISGUISED);
    }

    /**
     * Entering the disguise resets the fuse to an idle state. Leaving it drops the current target
     * and resizes the hitbox at once on the side that made the change.
     */
    private void setDisguised(boolean disguised) {
        this.entityData.set(DATA_DISGUISED, disguised);
        if (disguised) {
            this.entityData.set(DATA_SWELL_DIR, -1);
            this.swell    = 0;
            this.oldSwell = 0;
        } else {
            setTarget(null);
            refreshDimensions();
        }
    }

    // ------------------------------------------------------------------
    // Reveal
    // ------------------------------------------------------------------

    /**
     * Drops the disguise, clears the target and alerts the monkey.
     * On the server it also plays the alert sound and the reveal particles.
     */
    public void reveal() {
        // Keeps repeated hits from replaying the reveal effects once the disguise is gone.
        if (!isDisguised()) return;
        setDisguised(false);
        setAlerted(true);
        setAlertTimer(5);
        if (!level().isClientSide() && level() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, getX(), getY(), getZ(),
                    com.callevan.apeescape.registry.ModSounds.ALERT.get(),
                    net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, getSoundPitch());
            double cx = this.getX();
            // Particles centre on the middle of the bounding box, which already has the
            // undisguised size because setDisguised refreshed the dimensions.
            double cy = this.getY() + this.getBbHeight() * 0.5;
            double cz = this.getZ();
            // Each burst passes a count, a per-axis spread and a speed: 8 poof, 12 smoke and 4
            // cloud particles.
            serverLevel.sendParticles(ParticleTypes.POOF,  cx, cy, cz, 8,  0.3, 0.3, 0.3, 0.15);
            serverLevel.sendParticles(ParticleTypes.SMOKE, cx, cy, cz, 12, 0.25, 0.25, 0.25, 0.02);
            serverLevel.sendParticles(ParticleTypes.CLOUD, cx, cy, cz, 4,  0.2, 0.2, 0.2, 0.01);
        }
    }

    // ------------------------------------------------------------------
    // Swell state — server writes, entity data syncs to client
    // ------------------------------------------------------------------

    public int getSwellDir() {
        return this.entityData.get(DATA_SWELL_DIR);
    }
    public void setSwellDir(int dir) {
        this.entityData.set(DATA_SWELL_DIR, dir);
    }
    public float getSwelling(float partialTicks) {
        // Blends last tick's swell and this tick's swell by the frame's partial tick, then divides
        // by FUSE_TIME; oldSwell 14, swell 15 and partialTicks 0.5 give 14.5 / 30, about 0.48.
        return net.minecraft.util.Mth.lerp(partialTicks, this.oldSwell, this.swell) / FUSE_TIME;
    }

    // ------------------------------------------------------------------
    // Stun handling — block stun while disguised, then reveal on first hit
    // ------------------------------------------------------------------

    @Override
    public boolean recordStunHit() {
        // No stun hit is recorded while disguised; otherwise the parent's handling applies.
        if (isDisguised()) return false;
        return super.recordStunHit();
    }

    @Override
    public boolean hurtServer(net.minecraft.server.level.ServerLevel level,
                               net.minecraft.world.damagesource.DamageSource source,
                               float amount) {
        // Reveal runs before the parent applies damage and regardless of its result, so any hurt
        // call on the server drops the disguise.
        if (isDisguised()) reveal();
        return super.hurtServer(level, source, amount);
    }

    // ------------------------------------------------------------------
    // AI goals
    // ------------------------------------------------------------------

    @Override
    protected void registerGoals() {
        // The swell goal sets no control flags, so it never blocks movement goals. The chase goal
        // at priority 2 claims MOVE and LOOK ahead of the strolling and looking goals below it.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new CreeperSwellGoal(this));
        this.goalSelector.addGoal(2, new CreeperMoveTowardTargetGoal(this));
        this.goalSelector.addGoal(3, new MonkeyEntity.MonkeyAvoidPlayerGoal(this, Player.class, 16.0f, 1.0, 1.5));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        // This is the only target goal registered, and it requires the disguise, so a revealed
        // monkey acquires no new target.
        this.targetSelector.addGoal(1, new CreeperMonkeyTargetGoal(this));
    }

    // ------------------------------------------------------------------
    // Tick — swell while disguised; detonation happens on the server only
    // ------------------------------------------------------------------

    @Override
    public void tick() {
        // The swell logic below runs on both sides because the direction comes from synced data,
        // but only the server detonates.
        super.tick();

        if (isDisguised()) {
            // Stores the previous value before any change, so getSwelling can interpolate between
            // ticks.
            this.oldSwell = this.swell;
            if (getSwellDir() > 0) {
                // The primed sound and the prime-fuse game event fire only on the first priming
                // tick, while the fuse is still at 0.
                if (this.swell == 0) {
                    this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                            SoundEvents.CREEPER_PRIMED, SoundSource.HOSTILE, 1.0f, 0.5f);
                    this.gameEvent(net.minecraft.world.level.gameevent.GameEvent.PRIME_FUSE);
                }
                // With a direction of 1, swell reaches 30 on the 30th consecutive priming tick,
                // and the explosion fires on that tick.
                this.swell += getSwellDir();
                if (this.swell >= FUSE_TIME) {
                    this.swell = FUSE_TIME;
                    explodeCreeperMonkey();
                }
            } else {
                // Leaving range zeroes the fuse instead of counting down, so a player who steps
                // out and back in restarts the full 30 ticks.
                this.swell = 0;
            }
        }
    }

    private void explodeCreeperMonkey() {
        // Client copies also reach full swell but skip this block, so only the server removes the
        // entity.
        if (!this.level().isClientSide()) {
            // The entity is marked dead before the blast and discarded after it, so it is removed
            // in the same tick it explodes.
            this.dead = true;
            // MOB interaction makes block damage follow the mob-griefing game rule.
            this.level().explode(this, this.getX(), this.getY(), this.getZ(),
                    (float) EXPLOSION_RADIUS, Level.ExplosionInteraction.MOB);
            this.discard();
        }
    }

    // ------------------------------------------------------------------
    // Capture drops — random shorts (unknown color disguise)
    // ------------------------------------------------------------------

    @Override
    public List<ItemStack> getCaptureDrops() {
        List<ItemStack> drops = new ArrayList<>();
        // Drop two randomly chosen shorts
        net.minecraft.world.item.ItemStack[] allShorts = {
                new net.minecraft.world.item.ItemStack(com.callevan.apeescape.registry.ModItems.YELLOW_SHORTS.get()),
                new net.minecraft.world.item.ItemStack(com.callevan.apeescape.registry.ModItems.BLUE_SHORTS.get()),
                new net.minecraft.world.item.ItemStack(com.callevan.apeescape.registry.ModItems.WHITE_SHORTS.get()),
                new net.minecraft.world.item.ItemStack(com.callevan.apeescape.registry.ModItems.BLACK_SHORTS.get()),
                new net.minecraft.world.item.ItemStack(com.callevan.apeescape.registry.ModItems.GREEN_SHORTS.get()),
                new net.minecraft.world.item.ItemStack(com.callevan.apeescape.registry.ModItems.SKY_BLUE_SHORTS.get()),
                new net.minecraft.world.item.ItemStack(com.callevan.apeescape.registry.ModItems.RED_SHORTS.get()),
        };
        // Two independent draws from seven colours, so the same colour can come out twice; copy
        // gives each drop its own stack even when an index is picked twice.
        int count = 2;
        for (int i = 0; i < count; i++) {
            drops.add(allShorts[this.random.nextInt(allShorts.length)].copy());
        }
        return drops;
    }

    // ------------------------------------------------------------------
    // Drops and dimensions — creeper-sized hitbox while disguised
    // ------------------------------------------------------------------

    @Override
    public ItemStack getDropItem() { return ItemStack.EMPTY; }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // While disguised the hitbox is a fixed 0.6 by 1.7 blocks; otherwise the parent's size for
        // the pose applies.
        if (isDisguised()) return EntityDimensions.scalable(0.6f, 1.7f);
        return super.getDefaultDimensions(pose);
    }

    @Override public String getIconColor() { return "unknown"; }

    // ------------------------------------------------------------------
    // Save / load
    // ------------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the disguise flag is stored; swell progress is not, so a reloaded disguised monkey
        // starts with an idle fuse.
        output.putBoolean("Disguised", isDisguised());
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key defaults to true. setDisguised(true) also clears the swell and its
        // direction, while false clears the target.
        setDisguised(input.getBooleanOr("Disguised", true));
    }

    // ------------------------------------------------------------------
    // Nested AI goals
    // ------------------------------------------------------------------

    private static class CreeperSwellGoal extends Goal {

        private final CreeperMonkeyEntity creeperMonkey;

        CreeperSwellGoal(CreeperMonkeyEntity entity) {
            this.creeperMonkey = entity;
        }

        /**
         * Starts only while disguised, with a living target no more than 3 blocks away.
         */
        @Override
        public boolean canUse() {
            if (!creeperMonkey.isDisguised()) return false;
            LivingEntity target = creeperMonkey.getTarget();
            if (target == null || !target.isAlive()) return false;
            return creeperMonkey.distanceToSqr(target) <= SWELL_TRIGGER_DISTANCE * SWELL_TRIGGER_DISTANCE;
        }

        /**
         * Start sets the synced direction to 1 so tick begins counting; stop sets -1, which makes
         * tick zero the fuse.
         */
        @Override public void start()  { creeperMonkey.setSwellDir(1);  }
        @Override public void stop()   { creeperMonkey.setSwellDir(-1); }
        /**
         * Rechecks the full start condition, so losing the disguise, the target or the range stops
         * the goal.
         */
        @Override public boolean canContinueToUse() { return canUse(); }
    }

    /**
     * Chases the target while it is outside swell range and hands over at exactly the distance
     * where the swell goal can start.
     */
    private static class CreeperMoveTowardTargetGoal extends Goal {

        private final CreeperMonkeyEntity creeperMonkey;
        private static final double SWELL_RANGE_SQ = SWELL_TRIGGER_DISTANCE * SWELL_TRIGGER_DISTANCE;

        CreeperMoveTowardTargetGoal(CreeperMonkeyEntity entity) {
            this.creeperMonkey = entity;
            // Claiming MOVE and LOOK keeps lower-priority goals such as strolling and looking
            // around from steering the mob during the chase.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!creeperMonkey.isDisguised()) return false;
            LivingEntity target = creeperMonkey.getTarget();
            if (target == null || !target.isAlive()) return false;
            // Strictly greater than 9, the exact complement of the swell goal's test, so for a
            // given distance only one of the two goals can start.
            return creeperMonkey.distanceToSqr(target) > SWELL_RANGE_SQ;
        }

        @Override public boolean canContinueToUse() { return canUse(); }

        @Override
        public void tick() {
            LivingEntity target = creeperMonkey.getTarget();
            if (target != null && target.isAlive()) {
                // Turns toward the target at up to 30 degrees per tick on yaw, then sets a new
                // path to the target's current position every tick, so the chase follows a moving
                // player.
                creeperMonkey.getLookControl().setLookAt(target, 30.0f, creeperMonkey.getMaxHeadXRot());
                creeperMonkey.getNavigation().moveTo(
                        target, creeperMonkey.getAttributeValue(Attributes.MOVEMENT_SPEED));
            }
        }
    }

    /**
     * Only allow targeting the player when disguised.
     */
    private static class CreeperMonkeyTargetGoal
            extends net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<Player> {

        private final CreeperMonkeyEntity creeperMonkey;

        CreeperMonkeyTargetGoal(CreeperMonkeyEntity entity) {
            // Arguments: search interval 1, no line-of-sight or reachability requirement, and no
            // extra filter, so any player within follow range can be picked.
            super(entity, Player.class, 1, false, false, null);
            this.creeperMonkey = entity;
        }

        @Override
        public boolean canUse() {
            // The disguise is checked before the parent search, so revealed monkeys skip the
            // search and drop their target as soon as the disguise is gone.
            return creeperMonkey.isDisguised() && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return creeperMonkey.isDisguised() && super.canContinueToUse();
        }
    }

}
