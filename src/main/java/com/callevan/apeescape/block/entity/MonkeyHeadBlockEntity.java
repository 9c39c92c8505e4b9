/*
 * Block entity with no state of its own, bound to the registered MONKEY_HEAD type; MonkeyHeadBlock
 * creates one at each placed head.
 */
package com.callevan.apeescape.block.entity;

import com.callevan.apeescape.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class MonkeyHeadBlockEntity extends BlockEntity {

	public MonkeyHeadBlockEntity(BlockPos pos, BlockState blockState) {
		super((BlockEntityType) ModBlockEntities.MONKEY_HEAD.get(), pos, blockState);
	}
}
