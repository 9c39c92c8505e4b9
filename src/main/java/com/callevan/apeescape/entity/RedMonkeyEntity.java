/*
 * Red monkey variant that supplies red shorts as its drop item, hunts and melee-attacks players,
 * and turns angry when cornered. Anger is a synced flag: setAngry arms a 10-tick freeze and a
 * 40-tick invincibility window, and tick counts both down. During the freeze, tick holds the
 * monkey still and emits particles. While angry, tick also raises or clears a synced punching flag
 * and its start tick as a player enters or leaves punching range. hurtServer ignores damage during
 * invincibility, and doHurtTarget adds extra knockback to players hit while angry. Anger and both
 * timers are saved and reloaded.
 */
package com.callevan.apeescape.entity;

import com.callevan.apeescape.registry.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A red monkey that drops red shorts and becomes angry when cornered or hit
 */
public class RedMonkeyEntity extends MonkeyEntity {
    // Angry state tracking
    private static final EntityDataAccessor<Boolean> DATA_ANGRY =
            SynchedEntityData.defineId(RedMonkeyEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Every monkey starts calm; the synced flag is defined with this value.
     */
    private static final boolean DEFAULT_ANGRY = false;

    // Punching state tracking
    private static final EntityDataAccessor<Boolean> DATA_PUNCHING =
            SynchedEntityData.defineId(RedMonkeyEntity.class, EntityDataSerializers.BOOLEAN);
    private static final boolean DEFAULT_PUNCHING = false;

    // Punch animation start tick tracking
    private static final EntityDataAccessor<Integer> DATA_PUNCH_ANIMATION_START_TICK =
            SynchedEntityData.defineId(RedMonkeyEntity.class, EntityDataSerializers.INT);
    /**
     * Zero is written whenever punching stops, so a nonzero value only means something while
     * isPunching is true.
     */
    private static final int DEFAULT_PUNCH_ANIMATION_START_TICK = 0;

    // Timers
    private int angerTimer = 0;
    /**
     * While the monkey is angry and not stunned, tick freezes it each tick this counter stays
     * positive. Ten ticks is half a second at the standard 20 ticks per second.
     */
    private static final int ANGER_PAUSE_DURATION = 10; // ticks

    private int invincibilityTimer = 0;
    /**
     * Reset to this value each time anger begins; hurtServer rejects all damage while the counter
     * is above zero.
     */
    private static final int INVINCIBILITY_DURATION = 40; // ticks

    public RedMonkeyEntity(EntityType<? extends RedMonkeyEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Builds on the base monkey attributes, then sets a higher attack damage and its own movement
     * speed.
     */
    public static AttributeSupplier.Builder createRedAttributes() {
        return createAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ATTACK_DAMAGE, 6.0);
    }

    /**
     * Super must run first so the base monkey's synced values are registered before these three,
     * which clients read for rendering.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ANGRY, DEFAULT_ANGRY);
        builder.define(DATA_PUNCHING, DEFAULT_PUNCHING);
        builder.define(DATA_PUNCH_ANIMATION_START_TICK, DEFAULT_PUNCH_ANIMATION_START_TICK);
    }

    public boolean isAngry() {
        return entityData.get(DATA_ANGRY);
    }

    public void setAngry(boolean angry) {
        // Only the server writes the synced flag, but the timers below change on whichever side
        // calls this.
        if (!level().isClientSide()) {
            entityData.set(DATA_ANGRY, angry);
        }

        // Calming down zeroes both timers, so any remaining invincibility ends at once.
        if (!angry) {
            angerTimer = 0;
            invincibilityTimer = 0;

        } else {
            angerTimer = ANGER_PAUSE_DURATION;
            invincibilityTimer = INVINCIBILITY_DURATION;

            // Freeze immediately
            goalSelector.disableControlFlag(Goal.Flag.MOVE);
            getNavigation().stop();
            // Horizontal velocity is cleared and vertical velocity kept, so the monkey still falls
            // while frozen.
            setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
        }
    }

    public int getAngerTimer() {
        return angerTimer;
    }

    public void setAngerTimer(int timer) {
        angerTimer = timer;
    }

    public boolean isInvincible() {
        return invincibilityTimer > 0;
    }

    public int getInvincibilityTimer() {
        return invincibilityTimer;
    }

    @Override
    public ItemStack getDropItem() {
        // The stack size comes from the base class's getDropCount.
        return new ItemStack(ModItems.RED_SHORTS.get(), getDropCount());
    }

    @Override
    protected void addVariantGoals() {
        // Red monkeys attack players
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        // Targets the nearest player; MeleeAttackGoal at priority 2 then chases and strikes that
        // target.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void onCorneredBy(Player player, Vec3 threatPos) {
        if (!canUseCorneredResponse()) {
            return;
        }

        // Only the first cornering while calm triggers anger; cornering an already angry monkey
        // does not reset its timers. The base response still runs in both cases.
        if (player != null && !isAngry()) {
            setTarget(player);
            setAngry(true);
        }

        super.onCorneredBy(player, threatPos);
    }

    @Override
    public void tick() {
        super.tick();

        // Decrement invincibility timer
        if (invincibilityTimer > 0) {
            invincibilityTimer--;
        }

        // A stun pauses the freeze countdown and clears the punching state through the else branch
        // below.
        if (isAngry() && !isStunned()) {
            if (angerTimer > 0) {
                // Freeze monkey
                getNavigation().stop();
                setDeltaMovement(0, getDeltaMovement().y, 0);
                // Spawn anger particles (angry villager particles)
                if (!level().isClientSide() && level() instanceof ServerLevel serverLevel) {
                    Vec3 pos = position();
                    double height = this.getBbHeight();

                    // Every few ticks to avoid spamming
                    if (tickCount % 2 == 0) {
                        serverLevel.sendParticles(
                                ParticleTypes.ANGRY_VILLAGER,
                                pos.x,
                                pos.y + height + 0.2,
                                pos.z,
                                3, 0.3, 0.1, 0.3, 0.05
                        );
                    }
                }

                angerTimer--;
            } else {
                // Unfreeze
                goalSelector.enableControlFlag(Goal.Flag.MOVE);


            }

            // Check if close to player for punching animation
            if (!level().isClientSide()) {
                // Compares with the previous synced state so the start tick is written only when
                // punching begins, which keeps the animation from restarting each tick.
                boolean isCloseNow = isCloseToPlayer();
                boolean wasPunching = isPunching();

                if (isCloseNow && !wasPunching) {
                    setPunching(true);
                    setPunchAnimationStartTick(tickCount);
                } else if (!isCloseNow && wasPunching) {
                    setPunching(false);
                    setPunchAnimationStartTick(0);
                }
            }
        } else if (!level().isClientSide()) {
            // Leaving anger or being stunned always drops the punch pose.
            setPunching(false);
            setPunchAnimationStartTick(0);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Angry", isAngry());
        output.putInt("AngerTimer", angerTimer);
        output.putInt("InvincibilityTimer", invincibilityTimer);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // setAngry(true) fills both timers to full and disables MOVE, so the saved timer values
        // must be read after it to overwrite those defaults.
        setAngry(input.getBooleanOr("Angry", false));
        this.angerTimer = input.getIntOr("AngerTimer", 0);
        this.invincibilityTimer = input.getIntOr("InvincibilityTimer", 0);
    }

    /**
     * Returns a fake hurt time to make the monkey flash between normal and red
     */
    public int getFakeHurtTime(float partialTick) {
        if (isAngry() && !isStunned()) {

            // Flashing switches every 5 ticks: at tickCount 0 to 4 the result is 1, at 5 to 9 it
            // is 2, then the cycle repeats.
            int flashRate = 5;
            int cycle = (int)((tickCount + partialTick) / flashRate) % 2;
            return cycle == 0 ? 1 : 2;
        }
        return 0;
    }

    /**
     * Checks if there's a player within punching range
     */
    public boolean isCloseToPlayer() {
        if (!isAngry() || isStunned()) {
            return false;
        }

        // The 3-block search finds a candidate; only one within 2.5 blocks counts as in punching
        // range.
        Player nearestPlayer = level().getNearestPlayer(this, 3.0);
        if (nearestPlayer != null && this.distanceTo(nearestPlayer) <= 2.5) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether the monkey is currently punching
     */
    public boolean isPunching() {
        return entityData.get(DATA_PUNCHING);
    }

    /**
     * Sets the punching state
     */
    private void setPunching(boolean punching) {
        if (!level().isClientSide()) {
            entityData.set(DATA_PUNCHING, punching);
        }
    }

    /**
     * Returns the entity tick when punching started (for animation calculation)
     */
    public int getPunchAnimationStartTick() {
        return entityData.get(DATA_PUNCH_ANIMATION_START_TICK);
    }

    /**
     * Sets the entity tick when punching started
     */
    private void setPunchAnimationStartTick(int tick) {
        if (!level().isClientSide()) {
            entityData.set(DATA_PUNCH_ANIMATION_START_TICK, tick);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Any source of damage is refused while the window is open, and false tells the caller
        // that no damage was taken.
        if (invincibilityTimer > 0) {
            return false;
        }

        return super.hurtServer(level, source, amount);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Extra knockback is applied only when the base attack actually landed.
        boolean attacked = super.doHurtTarget(level, target);

        if (attacked && isAngry() && !isStunned() && target instanceof Player player) {

            // Calculate knockback direction (away from monkey)
            Vec3 monkeyPos = position();
            Vec3 playerPos = player.position();
            Vec3 knockDir = playerPos.subtract(monkeyPos).normalize();

            // Apply strong knockback (this will push player upward/backward)
            double knockbackStrength = 1.25;
            // The unit direction is scaled 1.25 horizontally and 0.3 vertically; a player 2 blocks
            // due east on the same level gets a push of (1.25, 0, 0).
            Vec3 knockback = knockDir.multiply(knockbackStrength, 0.3, knockbackStrength);

            // Apply knockback (hurtMarked = true forces client sync)
            player.setDeltaMovement(player.getDeltaMovement().add(knockback));
            player.hurtMarked = true;
        }

        return attacked;
    }
}
