// Stand-in for Minecraft 1.21.11's PathNavigation: records the path asked for (no pathfinding, nothing walks it).
package net.minecraft.world.entity.ai.navigation;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    private boolean canFloat;

    protected PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }

    /** A straight two-node path from the mob's block to the target block. */
    public Path createPath(double x, double y, double z, int accuracy) { return createPath(BlockPos.containing(x, y, z), accuracy); }
    /**
     * Always returns a path, even to unreachable spots, unlike Minecraft, which pathfinds and can
     * return null; no tick here moves the mob along it.
     */
    public Path createPath(BlockPos target, int accuracy) {
        BlockPos from = mob.blockPosition();
        return new Path(List.of(new Node(from.getX(), from.getY(), from.getZ()), new Node(target.getX(), target.getY(), target.getZ())), target, true);
    }
    public Path createPath(Entity entity, int accuracy) { return createPath(entity.blockPosition(), accuracy); }

    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(x, y, z, 1), speed); }
    public boolean moveTo(Entity entity, double speed) { return moveTo(createPath(entity, 1), speed); }
    public boolean moveTo(Path path, double speed) {
        this.path = path;
        if (path == null) return false;
        speedModifier = speed;
        return true;
    }

    public Path getPath() { return path; }
    public void setSpeedModifier(double speed) { speedModifier = speed; }
    public boolean isDone() { return path == null || path.isDone(); }
    public boolean isInProgress() { return !isDone(); }
    public void stop() { path = null; }
    public void setCanFloat(boolean canFloat) { this.canFloat = canFloat; }
    public boolean canFloat() { return canFloat; }
}
