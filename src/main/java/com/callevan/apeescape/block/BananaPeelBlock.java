/*
 * Defines a thin peel block that records which surface it sits on and, for walls, which way it
 * faces. Placement turns the clicked face into those two state properties, and getShape turns them
 * back into one of six fixed boxes, each one pixel thick. createBlockStateDefinition registers
 * both properties, which the constructor's default state and getStateForPlacement then set.
 */
package com.callevan.apeescape.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A flat banana peel lying on a floor, hanging from a ceiling or stuck to a wall (FACING points away from the wall). */
public class BananaPeelBlock extends Block {

    /**
     * simpleCodec builds the block from its Properties alone, and codec() returns this instance.
     */
    public static final MapCodec<BananaPeelBlock> CODEC = simpleCodec(BananaPeelBlock::new);
    public static final EnumProperty<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Boxes are in pixel units, 0 to 16 per block. The floor and ceiling peels are 12×12 and one
     * pixel thick, inset 2 pixels from each side.
     */
    private static final VoxelShape FLOOR_SHAPE = Block.box(2, 0, 2, 14, 1, 14);
    private static final VoxelShape CEILING_SHAPE = Block.box(2, 15, 2, 14, 16, 14);
    /**
     * Each wall box sits against the side opposite its FACING, because FACING points away from the
     * wall. For example, NORTH_WALL spans z 15 to 16, the south edge of the block.
     */
    private static final VoxelShape NORTH_WALL = Block.box(2, 2, 15, 14, 14, 16);
    private static final VoxelShape SOUTH_WALL = Block.box(2, 2, 0, 14, 14, 1);
    private static final VoxelShape WEST_WALL = Block.box(15, 2, 2, 16, 14, 14);
    private static final VoxelShape EAST_WALL = Block.box(0, 2, 2, 1, 14, 14);

    public BananaPeelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACE, AttachFace.FLOOR)
                .setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACE, FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // UP means the top of a block was clicked, so the peel lies on it (FLOOR). DOWN means the
        // underside was clicked, so the peel hangs (CEILING). Any horizontal face gives WALL.
        Direction clicked = context.getClickedFace();
        AttachFace face = clicked == Direction.UP ? AttachFace.FLOOR
                : clicked == Direction.DOWN ? AttachFace.CEILING : AttachFace.WALL;
        // On a wall, FACING is the clicked face, which points out of the supporting block toward
        // the peel's cell. For example, clicking the north face of a block gives NORTH and the box
        // at z 15 to 16. On a floor or ceiling, FACING only keeps the player's horizontal look
        // direction and does not change the shape.
        Direction facing = face == AttachFace.WALL ? clicked : context.getHorizontalDirection();
        return this.defaultBlockState().setValue(FACE, face).setValue(FACING, facing);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACE)) {
            case FLOOR -> FLOOR_SHAPE;
            case CEILING -> CEILING_SHAPE;
            case WALL -> switch (state.getValue(FACING)) {
                case SOUTH -> SOUTH_WALL;
                case WEST -> WEST_WALL;
                case EAST -> EAST_WALL;
                // HORIZONTAL_FACING holds only NORTH, SOUTH, WEST or EAST, so the default branch
                // can only be reached by NORTH.
                default -> NORTH_WALL;
            };
        };
    }
}
