/*
 * Makes a monkey that treats water as its refuge. It swaps between a land and a swimming move
 * control as it enters or leaves water, keeps its air supply full, and drops sky-blue shorts.
 * While escaping, one goal paths it from land toward water. Another keeps it about three blocks
 * under the surface, scores random spots away from the threat and steers its velocity around
 * obstacles. When calm in water, it swims to random nearby spots. Spawning is accepted over water;
 * elsewhere it needs the base monkey rules plus water, leaves or a raised stone perch close by.
 */
package com.callevan.apeescape.entity;

import com.callevan.apeescape.registry.ModItems;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

public class SkyBlueMonkeyEntity extends MonkeyEntity {

    /**
     * Navigation speed multiplier used for idle swimming.
     */
    private static final double WATER_SWIM_SPEED = 2.4D;
    /**
     * Navigation speed multiplier used by both escape goals.
     */
    private static final double WATER_ESCAPE_SPEED = 3.6D;
    /**
     * Unlike the two multipliers above, this is the absolute velocity length, in blocks per tick,
     * that steerTowardTarget writes straight into the entity's motion.
     */
    private static final double WATER_ESCAPE_STEER_SPEED = 0.38D;

    /**
     * Last water state seen by aiStep, so the move control is reassigned only on a transition
     * rather than every tick.
     */
    private boolean wasInWater = false;
    /**
     * The move control the superclass installed, kept so leaving water can restore it.
     */
    private final MoveControl landMoveControl;
    /**
     * Swimming control that turns and accelerates in three dimensions; it is built once and reused
     * on every entry into water.
     */
    private final MoveControl waterMoveControl;

    public SkyBlueMonkeyEntity(EntityType<? extends SkyBlueMonkeyEntity> type, Level level) {
        super(type, level);

        // Must be captured before any swap, because afterwards the moveControl field may already
        // hold the swimming control.
        this.landMoveControl = this.moveControl;
        this.waterMoveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.15F, 0.1F, true);
        // Amphibious navigation lets paths run through water as well as over land, which every
        // water-seeking goal below relies on.
        this.navigation = new AmphibiousPathNavigation(this, level);
        this.navigation.setCanFloat(true);

        // Picks the correct control at once for a monkey created inside water, rather than waiting
        // for the first transition in aiStep.
        updateMoveControl(isInWater());
    }

    @Override
    public ItemStack getDropItem() {
        return new ItemStack(ModItems.SKY_BLUE_SHORTS.get(), this.getDropCount());
    }

    @Override
    protected void onCorneredBy(Player player, Vec3 threatPos) {
        // When the inherited check refuses, nothing happens here, not even the water navigation.
        if (!canUseCorneredResponse()) {
            return;
        }

        // Head for deep water before running the shared cornered response.
        BlockPos waterTarget = isInWater() ? getDiveTarget(blockPosition()) : findNearbyWaterTarget();
        // A monkey already in water dives below its own column; on land it samples for water. When
        // neither finds a spot, only the shared response runs, and the 1.9 multiplier applies only
        // to this one-off path.
        if (waterTarget != null) {
            this.getNavigation().moveTo(
                    waterTarget.getX() + 0.5D,
                    waterTarget.getY() + 0.5D,
                    waterTarget.getZ() + 0.5D,
                    1.9D
            );
        }
        super.onCorneredBy(player, threatPos);
    }

    /**
     * Tries 80 random offsets, -16..16 on x and z and -6..5 on y, and returns the first water
     * block found, lowered by getDiveTarget; returns null when all 80 miss.
     */
    private BlockPos findNearbyWaterTarget() {
        RandomSource rand = this.getRandom();
        BlockPos origin = this.blockPosition();

        for (int i = 0; i < 80; i++) {
            BlockPos pos = origin.offset(
                    rand.nextInt(33) - 16,
                    rand.nextInt(12) - 6,
                    rand.nextInt(33) - 16
            );

            // Fluids.WATER matches only source water, so flowing water is never picked, here or in
            // the other Fluids.WATER checks in this class.
            if (this.level().getFluidState(pos).is(Fluids.WATER)) {
                return getDiveTarget(pos);
            }
        }

        return null;
    }

    /**
     * Climbs while the block above is still water to find the top of the column, then aims three
     * blocks under it. Example: water at y 60..64 and input y 61 gives surface 64, then y 61.
     * Water only at 63..64 makes y 61 dry, so y 63 comes back unchanged.
     */
    private BlockPos getDiveTarget(BlockPos waterPos) {
        BlockPos surface = waterPos;
        while (this.level().getFluidState(surface.above()).is(Fluids.WATER)) {
            surface = surface.above();
        }

        BlockPos desired = surface.below(3);
        return this.level().getFluidState(desired).is(Fluids.WATER) ? desired : waterPos;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Motion is switched only on the server side, after the superclass step has run for this
        // tick.
        if (!this.level().isClientSide()) {
            boolean inWater = isInWater();
            if (inWater != wasInWater) {
                wasInWater = inWater;
                updateMoveControl(inWater);
            }
        }
    }

    private void updateMoveControl(boolean inWater) {
        // Assigning the field switches which control drives movement. Both instances are kept, so
        // any state inside each survives a round trip.
        this.moveControl = inWater ? waterMoveControl : landMoveControl;
    }

    // Air never runs out, so this monkey cannot drown.
    @Override
    protected int decreaseAirSupply(int air) {
        return this.getMaxAirSupply();
    }

    /**
     * Starts from the base monkey attributes and adds movement speed 0.33 and follow range 24 on
     * top.
     */
    public static AttributeSupplier.Builder createSkyBlueAttributes() {
        return MonkeyEntity.createAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.33D)
                .add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    /**
     * Checks run in order. Lava below rejects, and any water below accepts without the base rules.
     * Otherwise the base rules must pass and at least one terrain test must hold. The tag checks
     * here also match flowing fluids.
     */
    public static boolean checkSkyBlueMonkeySpawnRules(EntityType<SkyBlueMonkeyEntity> type, net.minecraft.world.level.ServerLevelAccessor level,
                                                 net.minecraft.world.entity.EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        BlockPos below = pos.below();

        if (level.getFluidState(below).is(net.minecraft.tags.FluidTags.LAVA)) {
            return false;
        }

        if (level.getFluidState(below).is(net.minecraft.tags.FluidTags.WATER)) {
            return true;
        }

        if (!MonkeyEntity.checkMonkeySpawnRules(type, level, reason, pos, random)) {
            return false;
        }

        // The tests are tried cheapest-first in effect, and each returns at its first match.
        return hasWaterNearby(level, pos, 10)
                || isOnTopOfTree(level, pos)
                || isOnTopOfStructure(level, pos);
    }

    /**
     * Scans a square of side 2·radius+1 across five layers, from 2 below to 2 above. Radius 10
     * means at most 21·21·5 = 2205 lookups, and it stops at the first source water block.
     */
    private static boolean hasWaterNearby(net.minecraft.world.level.ServerLevelAccessor level, BlockPos origin, int radius) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    m.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    if (level.getFluidState(m).is(net.minecraft.world.level.material.Fluids.WATER)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when any block tagged as leaves lies in a 13×13 area from 2 below to 6 above. That is
     * at most 1521 lookups, and where the position sits relative to the leaves is not checked.
     */
    private static boolean isOnTopOfTree(net.minecraft.world.level.ServerLevelAccessor level, BlockPos pos) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int radius = 6;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -2; dy <= 6; dy++) {
                    m.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    net.minecraft.world.level.block.state.BlockState state = level.getBlockState(m);
                    if (state.is(net.minecraft.tags.BlockTags.LEAVES)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isOnTopOfStructure(net.minecraft.world.level.ServerLevelAccessor level, BlockPos pos) {
        BlockPos.MutableBlockPos groundPos = new BlockPos.MutableBlockPos(pos.getX(), pos.getY(), pos.getZ());
        int groundSearch = 0;
        // Walks down at most 15 blocks until the block underneath occludes. Example: start y 70
        // with solid ground at y 65 stops at y 66, giving a height of 4.
        while (groundSearch < 15 && !level.getBlockState(groundPos.below()).canOcclude()) {
            groundPos.move(net.minecraft.core.Direction.DOWN);
            groundSearch++;
        }

        int heightAboveGround = pos.getY() - groundPos.getY();
        // A position standing directly on solid ground gives height 0 and is rejected here.
        if (heightAboveGround < 4) {
            return false;
        }

        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int radius = 2;
        // Looks for stairs, slabs or the listed stone and brick blocks in a 5×5×3 box around the
        // position.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    m.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    net.minecraft.world.level.block.state.BlockState state = level.getBlockState(m);
                    if (state.is(net.minecraft.tags.BlockTags.STAIRS) || state.is(net.minecraft.tags.BlockTags.SLABS) ||
                            state.getBlock() == net.minecraft.world.level.block.Blocks.STONE_BRICKS ||
                            state.getBlock() == net.minecraft.world.level.block.Blocks.COBBLESTONE ||
                            state.getBlock() == net.minecraft.world.level.block.Blocks.MOSSY_STONE_BRICKS ||
                            state.getBlock() == net.minecraft.world.level.block.Blocks.BRICKS) {
                        return true;
                    }
                }
            }
        }

        // With no such block nearby, only a drop of 5 or more passes. A drop of exactly 4
        // therefore needs a building block, while the search cap means the drop never exceeds 15.
        return heightAboveGround >= 5;
    }

    @Override
    protected void addBaseGoals() {
        // Lower numbers win. Idle swimming at 3 outranks the land stroll at 4, which itself steers
        // away from water.
        this.goalSelector.addGoal(2, new MonkeyEntity.MonkeyAvoidPlayerGoal(this, Player.class, getAlertRange(), 1.0, 1.5));
        this.goalSelector.addGoal(3, new SwimAroundGoal(this));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
    }

    @Override
    protected void addVariantGoals() {
        // Both escape goals outrank every base goal. Their in-water and out-of-water conditions
        // are opposite, so at most one of them runs at a time.
        this.goalSelector.addGoal(0, new StayLowInWaterWhenEscapingGoal(this));
        this.goalSelector.addGoal(1, new SeekWaterWhenEscapingGoal(this));
    }

    /**
     * Idle wandering in water. The goal excludes escaping and starts on a 1-in-12 chance per
     * check, so the monkey pauses between swims.
     */
    static class SwimAroundGoal extends Goal {
        private final SkyBlueMonkeyEntity monkey;
        private BlockPos target;
        private int cooldown = 0;

        SwimAroundGoal(SkyBlueMonkeyEntity monkey) {
            this.monkey = monkey;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return this.monkey.isInWater()
                    && !this.monkey.isStunned()
                    && !this.monkey.isEscaping()
                    && this.monkey.getRandom().nextInt(12) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends once navigation reaches its path's end, or when the monkey leaves water, is
            // stunned or starts escaping.
            return this.monkey.isInWater()
                    && !this.monkey.isStunned()
                    && !this.monkey.isEscaping()
                    && this.target != null
                    && !this.monkey.getNavigation().isDone();
        }

        @Override
        public void start() {
            // Resetting to 0 makes the first tick repath immediately, because the pre-decrement
            // gives -1.
            this.cooldown = 0;
            this.target = findSwimTarget();
            moveToTarget();
        }

        @Override
        public void stop() {
            this.target = null;
        }

        @Override
        public void tick() {
            // Pre-decrement with a reset to 10 means the body runs on every tenth tick.
            if (--this.cooldown > 0) {
                return;
            }

            this.cooldown = 10;
            // A target within 1.5 blocks (1.5² = 2.25) counts as reached and is replaced.
            if (this.target == null ||
                    this.monkey.distanceToSqr(this.target.getX() + 0.5D, this.target.getY() + 0.5D, this.target.getZ() + 0.5D) < 2.25D) {
                this.target = findSwimTarget();
            }
            moveToTarget();
        }

        private void moveToTarget() {
            if (this.target != null) {
                this.monkey.getNavigation().moveTo(this.target.getX() + 0.5D, this.target.getY() + 0.5D, this.target.getZ() + 0.5D, WATER_SWIM_SPEED);
            }
        }

        /**
         * Tries 40 offsets of -8..8 horizontally and -3..3 vertically. Each needs source water at
         * least 3 blocks away (squared distance ≥ 9), and the current block is the fallback.
         */
        private BlockPos findSwimTarget() {
            RandomSource rand = this.monkey.getRandom();
            BlockPos origin = this.monkey.blockPosition();

            for (int i = 0; i < 40; i++) {
                BlockPos candidate = origin.offset(
                        rand.nextInt(17) - 8,
                        rand.nextInt(7) - 3,
                        rand.nextInt(17) - 8
                );
                if (this.monkey.level().getFluidState(candidate).is(Fluids.WATER)
                        && candidate.distSqr(origin) >= 9.0D) {
                    return candidate;
                }
            }

            return origin;
        }
    }

    /**
     * Runs every tick while escaping in water. It picks deep targets away from the threat,
     * re-issues navigation and also writes velocity directly.
     */
    static class StayLowInWaterWhenEscapingGoal extends Goal {
        private final SkyBlueMonkeyEntity monkey;
        private BlockPos target;
        private double lastDistanceToTarget = Double.MAX_VALUE;
        private int stuckTicks = 0;
        private int cooldown = 0;

        StayLowInWaterWhenEscapingGoal(SkyBlueMonkeyEntity monkey) {
            this.monkey = monkey;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return this.monkey.isEscaping()
                    && this.monkey.isInWater()
                    && !this.monkey.isStunned();
        }

        @Override
        public boolean canContinueToUse() {
            return this.monkey.isEscaping()
                    && this.monkey.isInWater()
                    && !this.monkey.isStunned();
        }

        @Override
        public void start() {
            // Start and stop clear the same fields, so each activation begins with no target and a
            // fresh stuck counter.
            this.target = null;
            this.cooldown = 0;
            this.stuckTicks = 0;
            this.lastDistanceToTarget = Double.MAX_VALUE;
        }

        @Override
        public void stop() {
            this.target = null;
            this.cooldown = 0;
            this.stuckTicks = 0;
            this.lastDistanceToTarget = Double.MAX_VALUE;
        }

        @Override
        public void tick() {
            // Order matters. The null check guards the distance call, and the stuck timer only
            // advances on ticks where the earlier conditions are all false.
            boolean needsNewTarget = this.target == null
                    || this.monkey.getNavigation().isDone()
                    || this.monkey.horizontalCollision
                    || updateStuckTimer()
                    || this.monkey.distanceToSqr(this.target.getX() + 0.5D, this.target.getY() + 0.5D, this.target.getZ() + 0.5D) < 2.25D;

            if (needsNewTarget) {
                // findEscapeSwimTarget always returns a position, so a target exists after this
                // line.
                this.target = findEscapeSwimTarget(this.monkey.blockPosition());
                moveToTarget();
            } else if (--this.cooldown <= 0) {
                moveToTarget();
            }

            if (this.target != null) {
                faceTarget(this.target);
                steerTowardTarget(this.target);
            }
        }

        private void moveToTarget() {
            this.cooldown = 10;
            if (this.target != null) {
                this.monkey.getNavigation().moveTo(
                        this.target.getX() + 0.5D,
                        this.target.getY() + 0.5D,
                        this.target.getZ() + 0.5D,
                        WATER_ESCAPE_SPEED
                );
            }
        }

        private void faceTarget(BlockPos target) {
            Vec3 toTarget = Vec3.atCenterOf(target).subtract(this.monkey.position());
            // With the target almost straight above or below, atan2 would give an unstable
            // heading, so the facing is left alone.
            if (toTarget.horizontalDistanceSqr() <= 0.001D) {
                return;
            }

            // Converts the direction to game yaw, where 0 faces +Z. Example: a target due +Z gives
            // atan2(1,0) = 90°, minus 90, which is 0. Setting yRotO as well stops interpolation
            // from the old angle.
            float yaw = (float)(Math.atan2(toTarget.z, toTarget.x) * 180.0D / Math.PI) - 90.0F;
            this.monkey.setYRot(yaw);
            this.monkey.yRotO = yaw;
        }

        private void steerTowardTarget(BlockPos target) {
            Vec3 desired = Vec3.atCenterOf(target).subtract(this.monkey.position());
            if (desired.lengthSqr() < 0.001D) {
                return;
            }

            desired = desired.normalize();
            Vec3 clearDirection = findClearSwimDirection(desired);
            Vec3 current = this.monkey.getDeltaMovement();
            // Blends 65% of the current motion with 35% of the clear direction, then rescales to a
            // fixed length. Example: current (0.38,0,0) and clear (0,0,1) give (0.247,0,0.35),
            // which becomes about (0.219,0,0.310).
            Vec3 adjusted = current.scale(0.65D).add(clearDirection.scale(0.35D));
            // If the two parts cancel out, the motion is left untouched.
            if (adjusted.lengthSqr() > 0.001D) {
                this.monkey.setDeltaMovement(adjusted.normalize().scale(WATER_ESCAPE_STEER_SPEED));
            }
        }

        private Vec3 findClearSwimDirection(Vec3 preferred) {
            // Candidates are tried in order: straight, tilted up, tilted down, then turned 90° to
            // either side horizontally. The preferred direction is returned if none is open.
            Vec3[] options = new Vec3[]{
                    preferred,
                    new Vec3(preferred.x, preferred.y + 0.45D, preferred.z).normalize(),
                    new Vec3(preferred.x, preferred.y - 0.35D, preferred.z).normalize(),
                    new Vec3(-preferred.z, preferred.y, preferred.x).normalize(),
                    new Vec3(preferred.z, preferred.y, -preferred.x).normalize()
            };

            for (Vec3 option : options) {
                if (isClearWaterStep(option)) {
                    return option;
                }
            }

            return preferred;
        }

        private boolean isClearWaterStep(Vec3 direction) {
            // Probes 1.2 blocks ahead. The block must be source water with an empty collision
            // shape, which excludes waterlogged solid blocks.
            BlockPos next = BlockPos.containing(this.monkey.position().add(direction.scale(1.2D)));
            return this.monkey.level().getFluidState(next).is(Fluids.WATER)
                    && this.monkey.level().getBlockState(next).getCollisionShape(this.monkey.level(), next).isEmpty();
        }

        private boolean updateStuckTimer() {
            if (this.target == null) {
                this.stuckTicks = 0;
                this.lastDistanceToTarget = Double.MAX_VALUE;
                return false;
            }

            double distance = this.monkey.distanceToSqr(this.target.getX() + 0.5D, this.target.getY() + 0.5D, this.target.getZ() + 0.5D);
            // Compares squared distances. Any tick that fails to cut the squared distance by at
            // least 0.03 counts as no progress.
            if (distance >= this.lastDistanceToTarget - 0.03D) {
                this.stuckTicks++;
            } else {
                this.stuckTicks = 0;
            }
            this.lastDistanceToTarget = distance;
            // Twelve consecutive non-improving calls report stuck once and restart the count.
            if (this.stuckTicks >= 12) {
                this.stuckTicks = 0;
                return true;
            }

            return false;
        }

        /**
         * Same column climb as getDiveTarget, but with the depth passed in.
         */
        private BlockPos getPreferredDepth(BlockPos waterPos, int depthBelowSurface) {
            BlockPos surface = waterPos;
            while (this.monkey.level().getFluidState(surface.above()).is(Fluids.WATER)) {
                surface = surface.above();
            }

            BlockPos desired = surface.below(depthBelowSurface);
            return this.monkey.level().getFluidState(desired).is(Fluids.WATER) ? desired : waterPos;
        }

        private BlockPos findEscapeSwimTarget(BlockPos origin) {
            // The nearest player within alert range plus 8 overrides the remembered threat
            // position.
            Vec3 threat = this.monkey.getRecentThreatPos();
            Player player = this.monkey.level().getNearestPlayer(this.monkey, this.monkey.getAlertRange() + 8.0D);
            if (player != null) {
                threat = player.position();
            }

            BlockPos best = null;
            double bestScore = Double.NEGATIVE_INFINITY;
            RandomSource rand = this.monkey.getRandom();
            // With no threat, both this value and every threatGain are 0, so scoring falls back to
            // travel distance and the surface penalty.
            double currentThreatDist = threat == null ? 0.0D : Vec3.atCenterOf(origin).distanceToSqr(threat);

            // Of 120 samples, only those whose deepened spot is open water are scored.
            for (int i = 0; i < 120; i++) {
                BlockPos candidate = randomWaterCandidate(origin, threat, rand);

                if (!this.monkey.level().getFluidState(candidate).is(Fluids.WATER)) {
                    continue;
                }

                BlockPos target = getPreferredDepth(candidate, 3);
                if (!this.monkey.level().getFluidState(target).is(Fluids.WATER)
                        || !this.monkey.level().getBlockState(target).getCollisionShape(this.monkey.level(), target).isEmpty()) {
                    continue;
                }

                double travelScore = target.distSqr(origin);
                double threatGain = threat == null ? 0.0D : target.distToCenterSqr(threat) - currentThreatDist;
                // A 25-point penalty applies when water does not continue above the target, which
                // discourages the top layer.
                double surfacePenalty = this.monkey.level().getFluidState(target.above()).is(Fluids.WATER) ? 0.0D : 25.0D;
                // Example: a target 10 blocks away (squared 100) that raises the threat distance
                // from 64 to 196 scores 40 + 158.4 = 198.4, or 173.4 at the surface.
                double score = travelScore * 0.4D + threatGain * 1.2D - surfacePenalty;

                if (score > bestScore) {
                    bestScore = score;
                    best = target;
                }
            }

            // When no sample qualifies, the monkey dives below its own position instead.
            return best != null ? best : getPreferredDepth(origin, 3);
        }

        private BlockPos randomWaterCandidate(BlockPos origin, Vec3 threat, RandomSource rand) {
            if (threat == null) {
                // With no threat, samples a uniform box of ±16 horizontally and -6..6 vertically.
                return origin.offset(rand.nextInt(33) - 16, rand.nextInt(13) - 6, rand.nextInt(33) - 16);
            }

            Vec3 away = Vec3.atCenterOf(origin).subtract(threat);
            if (away.horizontalDistanceSqr() < 0.001D) {
                // A threat straight above or below gives no horizontal direction, so a random one
                // is used.
                away = new Vec3(rand.nextDouble() - 0.5D, 0.0D, rand.nextDouble() - 0.5D);
            }
            // The vector is normalized with its vertical part included, so a vertical gap shortens
            // the horizontal reach. Example: an offset of 4 across and 3 down scales x and z by
            // 0.8.
            away = away.normalize();

            // Places the sample 6..17 blocks away from the threat, with -4..4 of horizontal
            // jitter.
            int distance = 6 + rand.nextInt(12);
            return BlockPos.containing(
                    origin.getX() + 0.5D + away.x * distance + (rand.nextInt(9) - 4),
                    origin.getY() + rand.nextInt(13) - 6,
                    origin.getZ() + 0.5D + away.z * distance + (rand.nextInt(9) - 4)
            );
        }
    }

    /**
     * Runs while escaping on land, pathing toward nearby water. Reaching water ends it and hands
     * over to the in-water escape goal.
     */
    static class SeekWaterWhenEscapingGoal extends Goal {
        private final SkyBlueMonkeyEntity monkey;
        private BlockPos targetWater;
        private int repathCooldown = 0;

        SeekWaterWhenEscapingGoal(SkyBlueMonkeyEntity monkey) {
            this.monkey = monkey;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return this.monkey.isEscaping() && !this.monkey.isInWater() && !this.monkey.isStunned();
        }

        @Override
        public boolean canContinueToUse() {
            return this.monkey.isEscaping() && !this.monkey.isInWater() && !this.monkey.isStunned();
        }

        @Override
        public void start() {
            this.repathCooldown = 0;
            findWaterTarget();
            moveToTarget();
        }

        @Override
        public void stop() {
            this.targetWater = null;
        }

        @Override
        public void tick() {
            // Re-evaluates every 15 ticks and repaths only when there is no target or navigation
            // has gone idle.
            if (--this.repathCooldown > 0) {
                return;
            }

            if (this.targetWater == null || !this.monkey.getNavigation().isInProgress() || this.monkey.getNavigation().isDone()) {
                findWaterTarget();
                moveToTarget();
                this.repathCooldown = 15;
            } else {
                this.repathCooldown = 15;
            }
        }

        private void findWaterTarget() {
            RandomSource rand = this.monkey.getRandom();
            BlockPos origin = this.monkey.blockPosition();

            // Offsets span -20..19 horizontally and -8..7 vertically, and the first source water
            // hit is lowered three blocks when deep enough.
            for (int i = 0; i < 120; i++) {
                BlockPos pos = origin.offset(
                        rand.nextInt(40) - 20,
                        rand.nextInt(16) - 8,
                        rand.nextInt(40) - 20
                );

                if (this.monkey.level().getFluidState(pos).is(Fluids.WATER)) {
                    this.targetWater = getPreferredDepth(pos, 3);
                    return;
                }
            }

            // With no water found, moveToTarget does nothing, and the search repeats after the
            // next 15-tick wait.
            this.targetWater = null;
        }

        private void moveToTarget() {
            if (this.targetWater == null) {
                return;
            }

            this.monkey.getNavigation().moveTo(this.targetWater.getX() + 0.5D, this.targetWater.getY() + 0.5D, this.targetWater.getZ() + 0.5D, WATER_ESCAPE_SPEED);
        }

        /**
         * Same logic as getPreferredDepth in the in-water goal.
         */
        private BlockPos getPreferredDepth(BlockPos waterPos, int depthBelowSurface) {
            BlockPos surface = waterPos;
            while (this.monkey.level().getFluidState(surface.above()).is(Fluids.WATER)) {
                surface = surface.above();
            }

            BlockPos desired = surface.below(depthBelowSurface);
            return this.monkey.level().getFluidState(desired).is(Fluids.WATER) ? desired : waterPos;
        }
    }
}
