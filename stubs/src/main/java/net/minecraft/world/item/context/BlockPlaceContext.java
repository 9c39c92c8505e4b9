// Stand-in for Minecraft 1.21.11's BlockPlaceContext: places into the clicked block if it can be replaced, else next to it.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context);
        this.replaceClicked = getLevel().getBlockState(super.getClickedPos()).canBeReplaced(this);
    }

    @Override public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace()); }
}
