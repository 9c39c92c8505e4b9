// Stand-in for Minecraft 1.21.11's BlockEntityRenderState: only the members the mod's renderers use.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityRenderState {
    public BlockPos blockPos = BlockPos.ZERO;
    public BlockState blockState;
    public int lightCoords = 0xF000F0;

    /**
     * Unlike Minecraft, light is not read here, so lightCoords keeps its full-bright default.
     */
    public static void extractBase(BlockEntity blockEntity, BlockEntityRenderState state) {
        state.blockPos = blockEntity.getBlockPos();
        state.blockState = blockEntity.getBlockState();
    }
}
