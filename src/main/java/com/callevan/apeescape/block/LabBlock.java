/*
 * Keeps a lab block paired with a Casi entity and opens the lab menu when the block is used.
 * Placement, neighbor updates and right-clicks each check on the server whether any Casi stands
 * within 16 blocks, and spawn one bound to this block's position if none does. Spawning also sets
 * the HAS_CASI state to true. That state tracks only Casi whose stored lab position equals this
 * block and that lie in a 16-block-wide box around it. Using the block always goes on to the menu,
 * which records the visit through MissionManager and hands the player's mission tag to LabMenu.
 */
package com.callevan.apeescape.block;

import com.callevan.apeescape.entity.CasiEntity;
import com.callevan.apeescape.menu.LabMenu;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.registry.ModEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class LabBlock extends Block {
    /**
     * Block-state flag holding whether a Casi bound to this position was last found nearby;
     * spawnCasi, updateBlockState and neighborChanged write it.
     */
    public static final BooleanProperty HAS_CASI = BooleanProperty.create("has_casi");

    public LabBlock(Properties properties) {
        super(properties);
        // Every new block starts with HAS_CASI false until spawnCasi or a neighbor update sets it.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(HAS_CASI, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The property must be added here, or setValue(HAS_CASI, ...) in the constructor and
        // elsewhere would fail on states that lack it.
        builder.add(HAS_CASI);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);

        // Entities are spawned only on the server. The 16-block check matches any Casi, so a Casi
        // bound to another lab close by also prevents this spawn.
        if (!level.isClientSide() && level instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) level;

            if (!hasCasiWithinRange(level, pos, 16.0)) {
                spawnCasi(serverLevel, pos, placer);
            }
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean isMoving) {
        super.neighborChanged(state, level, pos, neighborBlock, orientation, isMoving);

        // The branches below read the state passed in, captured before updateBlockState ran, not
        // the state it may just have written. A lost Casi (old state true, no bound Casi in the
        // box) leads to a respawn only when no Casi of any kind is within 16 blocks.
        if (!level.isClientSide()) {
            // Always update block state
            updateBlockState(level, pos);

            // Only consider spawning if state actually changed
            if (!state.getValue(HAS_CASI) && hasCasiNearby(level, pos)) {
                // State just changed to true
                level.setBlock(pos, state.setValue(HAS_CASI, true), Block.UPDATE_ALL);
            } else if (state.getValue(HAS_CASI) && !hasCasiNearby(level, pos)) {
                // State just changed to false
                if (!hasCasiWithinRange(level, pos, 16.0) && level instanceof ServerLevel) {
                    ServerLevel serverLevel = (ServerLevel) level;
                    spawnCasi(serverLevel, pos, null);
                }
            }
        }
    }

    /**
     * Matches only Casi bound to this exact position. The box is 16 wide, so it reaches 8 blocks
     * from the block center on each axis, and a Casi with no stored lab position never matches.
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
     * Matches any Casi, bound or not, inside a sphere of the given radius around the block center.
     * The box is twice the range wide so it encloses the sphere, and squared distances avoid a
     * square root. With range 16 the box is 32 wide, and a Casi at exactly distance 16 still
     * counts.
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
     * Builds the Casi, positions and turns it, binds it to blockPos, adds it to the level, then
     * marks HAS_CASI true.
     */
    private void spawnCasi(ServerLevel level, BlockPos blockPos, @Nullable LivingEntity placer) {
        CasiEntity casi = new CasiEntity(ModEntities.CASI.get(), level);

        Vec3 blockCenter = Vec3.atCenterOf(blockPos);

        Vec3 spawnPos;
        float yaw;

        if (placer != null) {
            float playerYaw = placer.getYRot();  // Placer's horizontal rotation

            // Offset from the block center along the placer's yaw
            double yawRad = Math.toRadians(playerYaw);
            // With yaw 0 the offset is (1, 0.1, 0); with yaw 90 it is about (0, 0.1, 1.5), because
            // the z part is scaled by sideOffset + 0.5.
            double rightX = Math.cos(yawRad);
            double rightZ = Math.sin(yawRad);

            double sideOffset = 1;

            spawnPos = blockCenter.add(rightX * sideOffset, 0.1, rightZ * (sideOffset + 0.5));

            // Face Casi toward the placer
            yaw = (float) (Math.toDegrees(Math.atan2(placer.getZ() - spawnPos.z, placer.getX() - spawnPos.x)) - 90);
        } else {
            // No placer: fixed offset from the block
            spawnPos = blockCenter.add(0.6, 0.1, 1.0);
            // neighborChanged and useWithoutItem always pass a null placer, so every respawn lands
            // at (0.6, 0.1, 1.0) from the center with this heading.
            yaw = 180.0f;
        }

        // Rotation and lab position are set before addFreshEntity, so the entity enters the world
        // already bound to this block.
        casi.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
        casi.setYRot(yaw);
        casi.setYBodyRot(yaw);
        casi.setLabBlockPos(blockPos);

        level.addFreshEntity(casi);

        BlockState state = level.getBlockState(blockPos);
        // Skips the write if the block was replaced, since setValue would throw on a state without
        // HAS_CASI.
        if (state.getBlock() == this) {
            level.setBlock(blockPos, state.setValue(HAS_CASI, true), Block.UPDATE_ALL);
        }
    }

    /**
     * Writes HAS_CASI only when it differs from the bound-Casi check, which avoids a redundant
     * setBlock and the neighbor updates that UPDATE_ALL would send.
     */
    private void updateBlockState(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() == this) {
            boolean hasCasi = hasCasiNearby(level, pos);

            // Only update state if it has actually changed
            if (state.getValue(HAS_CASI) != hasCasi) {
                level.setBlock(pos, state.setValue(HAS_CASI, hasCasi), Block.UPDATE_ALL);
            }
        }
    }

    // Opens the Lab Console if right click
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Respawns a Casi before the menu opens when none is within 16 blocks; the menu opens
        // whether or not a Casi was spawned.
        if (!level.isClientSide()&& !hasCasiWithinRange(level, pos, 16.0)) {
            if (level instanceof ServerLevel) {
                ServerLevel serverLevel = (ServerLevel) level;
                spawnCasi(serverLevel, pos, null);
            }
        }
        return openLabMenu(level, player);
    }


    /**
     * On the client this returns SUCCESS without opening anything. On the server, missionTag is
     * captured by the menu factory and also written into the buffer sent with the open request, so
     * both sides start from the same tag.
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

        // A player that is not a ServerPlayer gets CONSUME without a menu.
        return InteractionResult.CONSUME;
    }
}
