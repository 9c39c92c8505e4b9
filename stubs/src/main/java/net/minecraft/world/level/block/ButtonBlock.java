// Stand-in for Minecraft 1.21.11's ButtonBlock: POWERED while pressed (no tick scheduler lets it go).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Only POWERED is defined, where vanilla buttons also carry FACE and FACING, and press skips
 * vanilla's sound and game event.
 */
public class ButtonBlock extends Block {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public ButtonBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(POWERED); }

    public void press(BlockState state, Level level, BlockPos pos, Player player) { level.setBlock(pos, state.setValue(POWERED, true), UPDATE_ALL); }
}
