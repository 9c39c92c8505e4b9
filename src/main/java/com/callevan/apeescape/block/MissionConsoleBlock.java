/*
 * Implements a two-block-wide console made of a LEFT and a RIGHT half that share one horizontal
 * FACING; the LEFT half is the main part that carries HAS_CASI and the Casi binding. Placement
 * needs free space clockwise of the player's facing, places LEFT at the clicked position and then
 * writes RIGHT beside it. A neighbor update that finds the partner gone removes the remaining
 * half, and on the LEFT half it also refreshes HAS_CASI and respawns a missing Casi. Clicking
 * either half resolves to the LEFT position, respawns a Casi if none is within 16 blocks, and
 * opens a LabMenu with the player's mission tag. Each spawn draws a particle cone from the console
 * toward the new Casi.
 */
package com.callevan.apeescape.block;

import com.callevan.apeescape.entity.CasiEntity;
import com.callevan.apeescape.menu.LabMenu;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.registry.ModEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class MissionConsoleBlock extends Block {

    /**
     * Both halves must hold the same facing, because otherPos and mainPos derive the partner's
     * position from it.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);
    /**
     * Meaningful only on the LEFT half: RIGHT is written with false, and updateBlockState and
     * spawnCasi change it only on LEFT.
     */
    public static final BooleanProperty HAS_CASI = BooleanProperty.create("has_casi");

    public enum Part implements StringRepresentable {
        LEFT, RIGHT;
        @Override
        public String getSerializedName() {
            // Lower-case names give the property values "left" and "right".
            return name().toLowerCase();
        }
    }

    public MissionConsoleBlock(Properties props) {
        super(props);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PART, Part.LEFT)
                .setValue(HAS_CASI, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART, HAS_CASI);
    }

    @Override
    public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        if (player.isCreative()) return super.getDestroyProgress(state, player, level, pos);
        // In survival, 0.008333334 is about 1/120 of the block per tick, so breaking takes about
        // 120 ticks (6 seconds at 20 ticks per second) whatever the player holds.
        return 0.008333334F; // very slow to break in survival
    }

    /**
     * For facing NORTH, LEFT at (0,64,0) pairs with RIGHT at (1,64,0), since clockwise of north is
     * east; from RIGHT the counter-clockwise step leads back west to LEFT.
     */
    private static BlockPos otherPos(BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        Part part = state.getValue(PART);
        // Determine the adjacent offset:
        BlockPos delta = (part == Part.LEFT) ? pos.relative(facing.getClockWise())
                : pos.relative(facing.getCounterClockWise());
        return delta;
    }

    private static BlockPos mainPos(BlockPos pos, BlockState state) {
        // interactions will run on LEFT half (pos is main if LEFT; else adjacent if RIGHT)
        Direction facing = state.getValue(FACING);
        // Both halves resolve to the same position: LEFT returns pos, RIGHT returns its
        // counter-clockwise neighbor.
        return (state.getValue(PART) == Part.LEFT) ? pos : pos.relative(facing.getCounterClockWise());
    }


    /**
     * Public entry that lets other code reach the LEFT half from either half's position and state.
     */
    public static BlockPos getMainPos(BlockPos pos, BlockState state) {
        return mainPos(pos, state);
    }


    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The console faces the way the player looks horizontally; the RIGHT half goes clockwise
        // from that.
        Direction facing = ctx.getHorizontalDirection(); // horizontal only
        BlockPos pos = ctx.getClickedPos();
        // Require RIGHT space (relative)
        BlockPos rightPos = pos.relative(facing.getClockWise());

        // Returning null cancels placement, so the console is never placed without room for its
        // RIGHT half.
        if (!ctx.getLevel().getBlockState(rightPos).canBeReplaced(ctx)) {
            return null; // blocked: cancel placement
        }
        return this.defaultBlockState()
                .setValue(FACING, facing)
                .setValue(PART, Part.LEFT);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            net.minecraft.world.entity.LivingEntity placer, ItemStack stack) {
        if (level.isClientSide()) return;

        // Place the RIGHT half at the adjacent right position using the *same* facing
        BlockPos other = otherPos(pos, state);
        // RIGHT copies facing from the placed state so the two halves agree, and HAS_CASI is
        // forced false because only LEFT carries it.
        level.setBlock(other, state.setValue(PART, Part.RIGHT)
                .setValue(HAS_CASI, false), Block.UPDATE_ALL);

        // Server: spawn Casi at the LEFT half
        if (level instanceof ServerLevel serverLevel) {
            // Placement always yields LEFT, so mainPos returns pos unchanged here.
            BlockPos mainPos = mainPos(pos, state);
            if (!hasCasiWithinRange(level, mainPos, 16.0)) {
                spawnCasi(serverLevel, mainPos, placer);
            }
        }
    }


    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean isMoving) {
        super.neighborChanged(state, level, pos, neighborBlock, orientation, isMoving);

        // Check that the partner half is still present
        BlockPos other = otherPos(pos, state);
        BlockState otherState = level.getBlockState(other);

        if (!otherState.is(this)) {
            // No partner found, remove this block
            level.removeBlock(pos, false);
            return;
        }

        // Only server-side logic for LEFT part
        if (!level.isClientSide() && state.getValue(PART) == Part.LEFT) {
            // The branches below compare against the state passed in, not the one updateBlockState
            // may have written. A respawn happens only when the bound Casi is gone and no Casi of
            // any kind is within 16 blocks.
            updateBlockState(level, pos);

            if (!state.getValue(HAS_CASI) && hasCasiNearby(level, pos)) {
                level.setBlock(pos, state.setValue(HAS_CASI, true), Block.UPDATE_ALL);
            } else if (state.getValue(HAS_CASI) && !hasCasiNearby(level, pos)) {
                if (!hasCasiWithinRange(level, pos, 16.0) && level instanceof ServerLevel) {
                    ServerLevel serverLevel = (ServerLevel) level;
                    spawnCasi(serverLevel, pos, null);
                }

            }
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client answers SUCCESS at once; everything below runs only on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // Clicking RIGHT resolves to the LEFT position, so the Casi check and the spawn always use
        // the main half.
        BlockPos mainPos = mainPos(pos, state);

        // Respawn Casi if missing
        if (!hasCasiWithinRange(level, mainPos, 16.0)) {
            if (level instanceof ServerLevel) {
                ServerLevel serverLevel = (ServerLevel) level;
                spawnCasi(serverLevel, mainPos, null);
            }
        }

        return openLabMenu(level, player);
    }

    /**
     * missionTag is captured by the menu factory and also written into the buffer sent with the
     * open request. A player that is not a ServerPlayer gets CONSUME without a menu.
     */
    private InteractionResult openLabMenu(Level level, Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (player instanceof ServerPlayer sp) {
            // Record the lab visit before opening the menu
            MissionManager.markLabVisited(sp);

            CompoundTag missionTag = MissionManager.getOrCreateMissionTag(sp);

            MenuProvider provider = new SimpleMenuProvider(
                    (containerId, inv, p) -> new LabMenu(containerId, inv, missionTag),
                    Component.literal("Lab")
            );

            sp.openMenu(provider, buf -> buf.writeNbt(missionTag));
            return InteractionResult.CONSUME;
        }

        return InteractionResult.CONSUME;
    }

    /**
     * Matches only Casi whose stored lab position equals pos, inside a 16-wide box that reaches 8
     * blocks from the center on each axis.
     */
    private boolean hasCasiNearby(Level level, BlockPos pos) {
        List<CasiEntity> casiList = level.getEntitiesOfClass(
                CasiEntity.class,
                AABB.ofSize(Vec3.atCenterOf(pos), 16.0, 16.0, 16.0)
        );

        return casiList.stream().anyMatch(casi -> {
            BlockPos labPos = casi.getLabBlockPos();
            return labPos != null && labPos.equals(pos);
        });
    }

    /**
     * Matches any Casi within a sphere of the given radius; the box of width 2 * range encloses
     * the sphere, and squared distances are compared. A Casi at exactly the range still counts.
     */
    private boolean hasCasiWithinRange(Level level, BlockPos pos, double range) {
        List<CasiEntity> casiList = level.getEntitiesOfClass(
                CasiEntity.class,
                AABB.ofSize(Vec3.atCenterOf(pos), range * 2, range * 2, range * 2)
        );

        Vec3 center = Vec3.atCenterOf(pos);
        double rangeSq = range * range;

        return casiList.stream().anyMatch(casi -> {
            Vec3 casiPos = casi.position();
            double distanceSq = casiPos.distanceToSqr(center);
            return distanceSq <= rangeSq;
        });
    }

    /**
     * Unlike the lab block's version, this spawns at block-center height with no vertical offset
     * and draws a particle cone toward the new Casi.
     */
    private void spawnCasi(ServerLevel level, BlockPos blockPos,
                           @Nullable LivingEntity placer) {
        CasiEntity casi = new CasiEntity(ModEntities.CASI.get(), level);

        Vec3 blockCenter = Vec3.atCenterOf(blockPos);

        Vec3 spawnPos;
        float yaw;

        if (placer != null) {
            float playerYaw = placer.getYRot();  // Placer's horizontal rotation

            // Offset from the block center along the placer's yaw
            double yawRad = Math.toRadians(playerYaw);
            double rightX = Math.cos(yawRad);
            double rightZ = Math.sin(yawRad);

            double sideOffset = 1;

            // For yaw 0 the offset is (1, 0, 0); for yaw 90 it is about (0, 0, 1.5). Its
            // horizontal length stays between 1 and 1.5, so the cone never has zero length.
            spawnPos = blockCenter.add(rightX * sideOffset, 0, rightZ * (sideOffset + 0.5));

            // Face Casi toward the placer
            yaw = (float) (Math.toDegrees(Math.atan2(
                    placer.getZ() - spawnPos.z,
                    placer.getX() - spawnPos.x)) - 90);
        } else {
            // No placer: fixed offset from the block
            spawnPos = blockCenter.add(0.6, 0, 1.0);
            // Calls from neighborChanged and useWithoutItem pass null, so respawns land at (0.6,
            // 0, 1.0) from the LEFT center, about 1.17 blocks away.
            yaw = 180.0f;
        }

        casi.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
        casi.setYRot(yaw);
        casi.setYBodyRot(yaw);
        // Binding to the LEFT position is what hasCasiNearby later matches against.
        casi.setLabBlockPos(blockPos);

        level.addFreshEntity(casi);

        // The cone starts at the block center and ends at the spawn position, so it points from
        // the console to the Casi.
        spawnConeParticles(level, blockCenter, spawnPos);

        BlockState state = level.getBlockState(blockPos);
        // Guards against a replaced block and keeps HAS_CASI off the RIGHT half.
        if (state.getBlock() == this && state.getValue(PART) == Part.LEFT) {
            level.setBlock(blockPos, state.setValue(HAS_CASI, true), Block.UPDATE_ALL);
        }
    }

    /**
     * Spawns particles in a cone shape from the block center to the Casi's position.
     * The cone narrows (smaller circles) near the block and widens toward the Casi.
     */
    private void spawnConeParticles(ServerLevel level, Vec3 startPos, Vec3 endPos) {
        // Calculate the direction and distance
        Vec3 direction = endPos.subtract(startPos);
        // Length and unit direction are kept apart so that each layer can sit at distance * t
        // along the axis.
        double distance = direction.length();
        Vec3 directionNormalized = direction.normalize();
        double startRadius = 0.2;  // Small circle at start (near block)
        double endRadius = 0.8;    // Large circle at end (near Casi)
        // 15 layers of 8 particles send 120 particles per spawn.
        int layers = 15;  // Number of circles from start to end
        int particlesPerLayer = 8;  // Particles around each circle

        for (int layer = 0; layer < layers; layer++) {
            // t steps by 1/14. Layer 0 sits on the block center with radius 0.2, layer 7 at the
            // midpoint with radius 0.5, and layer 14 on the Casi with radius 0.8.
            double t = (double) layer / (layers - 1);  // 0.0 at start, 1.0 at end
            Vec3 layerPos = startPos.add(directionNormalized.scale(distance * t));

            // Radius grows linearly from startRadius to endRadius
            double radius = Mth.lerp(t, startRadius, endRadius);

            // Create perpendicular vectors for the circle
            Vec3 up = new Vec3(0, 1, 0);
            Vec3 right = directionNormalized.cross(up);

            // Handle case where direction is parallel to up vector
            if (right.lengthSqr() < 0.01) {
                // A nearly vertical direction makes the cross product with up almost zero (squared
                // length under 0.01), so the x axis is used instead.
                right = directionNormalized.cross(new Vec3(1, 0, 0));
            }
            right = right.normalize();
            // Taking forward as right × direction gives a second unit vector perpendicular to
            // both, so each circle lies across the cone axis with an exact radius.
            Vec3 forward = right.cross(directionNormalized).normalize();

            // Spawn particles in a circle at this layer
            for (int i = 0; i < particlesPerLayer; i++) {
                // Angles step by 45 degrees: 0, 45, and so on up to 315.
                double angle = (Math.PI * 2.0 * i) / particlesPerLayer;
                double cosAngle = Math.cos(angle);
                double sinAngle = Math.sin(angle);

                // Position on the circle
                Vec3 circleOffset = right.scale(radius * cosAngle).add(forward.scale(radius * sinAngle));
                Vec3 particlePos = layerPos.add(circleOffset);

                // A count of 1 with zero spread and zero speed places each particle exactly at
                // particlePos.
                level.sendParticles(
                        ParticleTypes.COMPOSTER,
                        particlePos.x, particlePos.y, particlePos.z,
                        1, 0, 0, 0, 0.0
                );
            }
        }
    }

    /**
     * Only the LEFT half's HAS_CASI is refreshed, and it is written only when the value changes,
     * so no redundant UPDATE_ALL is sent.
     */
    private void updateBlockState(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() == this && state.getValue(PART) == Part.LEFT) {
            boolean hasCasi = hasCasiNearby(level, pos);

            // Only update state if it has actually changed
            if (state.getValue(HAS_CASI) != hasCasi) {
                level.setBlock(pos, state.setValue(HAS_CASI, hasCasi), Block.UPDATE_ALL);
            }
        }
    }
}
