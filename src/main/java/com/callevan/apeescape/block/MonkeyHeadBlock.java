/*
 * Defines an invisible head block backed by a block entity, whose state records whether it sits on
 * a floor, ceiling or wall, plus a horizontal facing and a 16-step rotation. Placement chooses
 * floor or wall from the clicked face, and getShape picks a half-size box from the face and
 * facing. rotate and mirror change the facing for wall heads and the rotation segment for all
 * others. The block itself draws nothing, and newBlockEntity creates a MonkeyHeadBlockEntity at
 * each placed position.
 */
package com.callevan.apeescape.block;

import com.callevan.apeescape.block.entity.MonkeyHeadBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RotationSegment;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Invisible block for a monkey head placed on the floor (free 16-step rotation) or against a wall (horizontal facing). */
public class MonkeyHeadBlock extends Block implements EntityBlock {

	public static final MapCodec<MonkeyHeadBlock> CODEC = simpleCodec(MonkeyHeadBlock::new);
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
	public static final EnumProperty<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;
	public static final IntegerProperty ROTATION = BlockStateProperties.ROTATION_16;

	@Override
	protected MapCodec<? extends Block> codec() {
		return CODEC;
	}

	/**
	 * Boxes are in pixel units from 0 to 16, so each shape is an 8x8x8 cube; the floor cube sits
	 * centred on the bottom half of the block.
	 */
	private static final VoxelShape FLOOR_SHAPE = Block.box(4, 0, 4, 12, 8, 12);
	private static final VoxelShape CEILING_SHAPE = Block.box(4, 8, 4, 12, 16, 12);
	/**
	 * Each wall box hugs the side opposite its facing, so NORTH_WALL spans z 8 to 16, against the
	 * block the head was placed on.
	 */
	private static final VoxelShape NORTH_WALL = Block.box(4, 4, 8, 12, 12, 16);
	private static final VoxelShape SOUTH_WALL = Block.box(4, 4, 0, 12, 12, 8);
	private static final VoxelShape WEST_WALL = Block.box(8, 4, 4, 16, 12, 12);
	private static final VoxelShape EAST_WALL = Block.box(0, 4, 4, 8, 12, 12);

	public MonkeyHeadBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// The default state is a floor head facing south with rotation 0.
		this.registerDefaultState(this.stateDefinition.any()
				.setValue(FACE, AttachFace.FLOOR)
				.setValue(FACING, Direction.SOUTH)
				.setValue(ROTATION, 0));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACE, FACING, ROTATION);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		Direction direction = context.getClickedFace();
		// This player-opposite facing is kept only for floor heads, where ROTATION carries the
		// real direction.
		Direction facing = context.getHorizontalDirection().getOpposite();
		AttachFace face;
		if (direction == Direction.UP) {
			face = AttachFace.FLOOR;
		} else if (direction.getAxis().isHorizontal()) {
			face = AttachFace.WALL;
			// On a wall, the head faces away from the clicked side.
			facing = direction;
		} else {
			// Clicking the underside of a block returns null, which cancels placement, so
			// placement never produces CEILING even though getShape handles it.
			return null;
		}
		// The yaw is flipped so the head faces the placer: a yaw of 0 gives 180 degrees, which is
		// segment 8, and a yaw of 90 gives segment 4.
		int rotationInt = RotationSegment.convertToSegment(180.0F - context.getRotation());
		return this.defaultBlockState()
				.setValue(FACE, face)
				.setValue(FACING, facing)
				.setValue(ROTATION, rotationInt);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return switch (state.getValue(FACE)) {
			case FLOOR -> FLOOR_SHAPE;
			case CEILING -> CEILING_SHAPE;
			// FACING holds only horizontal values, so the default branch exists only to make the
			// switch exhaustive.
			case WALL -> switch (state.getValue(FACING)) {
				case NORTH -> NORTH_WALL;
				case SOUTH -> SOUTH_WALL;
				case WEST -> WEST_WALL;
				case EAST -> EAST_WALL;
				default -> FLOOR_SHAPE;
			};
		};
	}

	@Override
	public BlockState rotate(BlockState state, Rotation rotation) {
		if (state.getValue(FACE) == AttachFace.WALL) {
			return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
		}
		return state.setValue(ROTATION, rotateSegment(state.getValue(ROTATION), rotation));
	}

	@Override
	public BlockState mirror(BlockState state, Mirror mirror) {
		if (state.getValue(FACE) == AttachFace.WALL) {
			// A wall mirror is expressed as a rotation of the current facing and goes through
			// rotate above.
			return state.rotate(mirror.getRotation(state.getValue(FACING)));
		}
		return state.setValue(ROTATION, mirrorSegment(state.getValue(ROTATION), mirror));
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.INVISIBLE;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new MonkeyHeadBlockEntity(pos, state);
	}

	/**
	 * One quarter turn is 4 of the 16 segments, and the mask wraps the result: segment 14 turned
	 * clockwise 90 gives 18 & 15 = 2.
	 */
	private static int rotateSegment(int segment, Rotation rotation) {
		int offset = switch (rotation) {
			case CLOCKWISE_90 -> 4;
			case CLOCKWISE_180 -> 8;
			case COUNTERCLOCKWISE_90 -> 12;
			default -> 0;
		};
		return (segment + offset) & RotationSegment.getMaxSegmentIndex();
	}

	private static int mirrorSegment(int segment, Mirror mirror) {
		return switch (mirror) {
			// The masks reflect the segment, and negatives wrap through two's complement:
			// LEFT_RIGHT maps 4 to 12 and 0 to 0, while FRONT_BACK maps 2 to 6 and 10 to -2 & 15 =
			// 14.
			case LEFT_RIGHT -> (16 - segment) & RotationSegment.getMaxSegmentIndex();
			case FRONT_BACK -> (8 - segment) & RotationSegment.getMaxSegmentIndex();
			default -> segment;
		};
	}
}
