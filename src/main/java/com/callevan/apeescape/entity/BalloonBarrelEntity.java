package com.callevan.apeescape.entity;

import com.callevan.apeescape.ApeEscape;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Barrel carried by a balloon, built on {@link FallingBlockEntity}.
 *
 * <ul>
 *   <li><b>Not released</b> — floats with no gravity. If no balloon has
 *       refreshed {@link #LAST_SEEN_BY_BALLOON_AT} for
 *       {@link #ORPHAN_STALE_ABANDON_TICKS} ticks (or it was never tethered
 *       for that long), it rises and is discarded 15 blocks above where the
 *       ascent started.</li>
 *   <li><b>Released</b> ({@link #RELEASED_BY_BALLOON} set) — in water it sinks
 *       slowly and is discarded once it can land; otherwise it behaves like a
 *       normal falling block.</li>
 * </ul>
 */
public class BalloonBarrelEntity extends FallingBlockEntity {

    /** Ticks without a balloon refresh after which a floating barrel flies up
     *  and is discarded. */
    static final int ORPHAN_STALE_ABANDON_TICKS = 400;

    // ── Data flags ───────────────────────────────────────────────────────────

    /** Persistent-data flag set once a balloon has released this barrel. */
    public static final String RELEASED_BY_BALLOON = "ReleasedByBalloon";

    /**
     * Persistent-data key holding the game time at which the owning balloon
     * last refreshed this barrel; 0 means "never tracked".
     */
    public static final String LAST_SEEN_BY_BALLOON_AT = "LastSeenByBalloonAt";

    /** Persistent-data key holding the game time a never-tethered floating
     *  barrel was first seen. */
    private static final String ORPHANED_AT_TICK = "OrphanedAtTick";

    // ── Water physics ────────────────────────────────────────────────────────

    private static final double WATER_SINK_GRAVITY = -0.035;
    private static final double WATER_SINK_DRAG = 0.92;
    private static final double WATER_MAX_SINK_SPEED = -0.45;

    // ── Instance state (transient) ───────────────────────────────────────────

    /** Y where the fly-away ascent started; NaN while not ascending. */
    private double ascendStartY = Double.NaN;

    // ── Constructor ──────────────────────────────────────────────────────────

    public BalloonBarrelEntity(EntityType<? extends BalloonBarrelEntity> type, Level level) {
        super(type, level);
        // Render as a barrel.
        setBlockStateInternal(Blocks.BARREL.defaultBlockState());
        // Floats until released.
        this.setNoGravity(true);
    }

    // ── Tick ─────────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        // Released barrels in water are handled by the custom water physics.
        if (!this.level().isClientSide() && getPersistentData().getBoolean(RELEASED_BY_BALLOON).orElse(false)
                && tickReleasedInWater()) {
            return;
        }

        // Stale-tether fallback: a floating, unreleased barrel that no balloon
        // has refreshed recently (or that was never tethered) flies upward and
        // is discarded.
        if (!this.level().isClientSide() && !getPersistentData().getBoolean(RELEASED_BY_BALLOON).orElse(false)
                && this.isNoGravity()) {
            long now = this.level().getGameTime();
            long lastSeenByBalloon = getPersistentData().getLong(LAST_SEEN_BY_BALLOON_AT).orElse(0L);
            // A fresh tether resets the ascent so a later fly-away picks a new start Y.
            if (lastSeenByBalloon != 0L
                    && now - lastSeenByBalloon < ORPHAN_STALE_ABANDON_TICKS) {
                ascendStartY = Double.NaN;
            }

            long orphanStart = getPersistentData().getLong(ORPHANED_AT_TICK).orElse(0L);
            if (lastSeenByBalloon == 0L && orphanStart == 0L) {
                getPersistentData().putLong(ORPHANED_AT_TICK, now);
                orphanStart = now;
            }
            boolean balloonStale = lastSeenByBalloon != 0L
                    && now - lastSeenByBalloon >= ORPHAN_STALE_ABANDON_TICKS;
            boolean orphanTimedOut = lastSeenByBalloon == 0L
                    && now - orphanStart >= ORPHAN_STALE_ABANDON_TICKS;
            if (balloonStale || orphanTimedOut) {
                if (Double.isNaN(ascendStartY)) {
                    ascendStartY = this.getY();
                }
                this.move(MoverType.SELF, new Vec3(0.0, 0.106, 0.0));
                if (this.getY() >= ascendStartY + 15.0) {
                    this.discard();
                    return;
                }
            }
        }

        super.tick();
    }

    // ── Released-state physics ───────────────────────────────────────────────

    /** Handles a released barrel in or next to water: discards it once it can
     *  land, otherwise sinks it slowly. Returns true when it consumed the tick. */
    private boolean tickReleasedInWater() {
        BlockPos pos = this.blockPosition();
        if (!isInPassThroughWater(pos)) {
            return false;
        }

        if (canLandOn(pos.below()) && this.level().getBlockState(pos).canBeReplaced()) {
            this.setDeltaMovement(Vec3.ZERO);
            this.discard();
            return true;
        }

        // Sink slowly with drag, capped at a maximum sink speed.
        Vec3 v = this.getDeltaMovement();
        double newVy = Math.max((v.y + WATER_SINK_GRAVITY) * WATER_SINK_DRAG,
            WATER_MAX_SINK_SPEED);
        this.setDeltaMovement(v.x * WATER_SINK_DRAG, newVy, v.z * WATER_SINK_DRAG);
        this.move(MoverType.SELF, this.getDeltaMovement());
        return true;
    }

    private boolean isInPassThroughWater(BlockPos pos) {
        return this.level().getFluidState(pos).is(FluidTags.WATER)
            || this.level().getFluidState(pos.above()).is(FluidTags.WATER)
            || this.level().getFluidState(pos.below()).is(FluidTags.WATER);
    }

    private boolean canLandOn(BlockPos pos) {
        BlockState landing = this.level().getBlockState(pos);
        return !landing.isAir()
            && landing.getFluidState().isEmpty()
            && landing.isFaceSturdy(this.level(), pos, Direction.UP);
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /** Writes FallingBlockEntity's private blockState field via reflection. */
    private void setBlockStateInternal(BlockState state) {
        try {
            Field f = FallingBlockEntity.class.getDeclaredField("blockState");
            f.setAccessible(true);
            f.set(this, state);
        } catch (Exception e) {
            ApeEscape.LOGGER.warn("Could not set BalloonBarrelEntity block state", e);
        }
    }
}
