// Stand-in for Minecraft 1.21.11's Path: only the members this mod calls.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
    }

    public boolean isDone() { return nextNodeIndex >= nodes.size(); }
    public BlockPos getTarget() { return target; }
}
