// Stand-in for Minecraft 1.21.11's AvoidEntityGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    private final double walkSpeedModifier, sprintSpeedModifier;
    protected T toAvoid;
    protected final float maxDist;
    protected Path path;
    protected final PathNavigation pathNav;
    protected final Class<T> avoidClass;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        this.pathNav = mob.getNavigation();
        setFlags(EnumSet.of(Flag.MOVE));
    }

    /** Picks the nearest such entity in range (not creative or spectator) and a path to a spot away from it. */
    @Override
    public boolean canUse() {
        // Minecraft finds the entity through TargetingConditions, which also require line of
        // sight; this search has no such check, so entities behind walls are avoided too.
        toAvoid = mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox().inflate(maxDist, 3.0, maxDist),
                e -> e.isAlive() && mob.distanceToSqr(e) <= maxDist * maxDist && !(e instanceof Player p && (p.isCreative() || p.isSpectator())))
            .stream().min(Comparator.<LivingEntity>comparingDouble(mob::distanceToSqr)).orElse(null);
        if (toAvoid == null) return false;
        Vec3 pos = DefaultRandomPos.getPosAway(mob, 16, 7, toAvoid.position());
        if (pos == null || toAvoid.distanceToSqr(pos.x, pos.y, pos.z) < toAvoid.distanceToSqr(mob)) return false;
        path = pathNav.createPath(pos.x, pos.y, pos.z, 0);
        return path != null;
    }

    @Override public boolean canContinueToUse() { return !pathNav.isDone(); }
    @Override public void start() { pathNav.moveTo(path, walkSpeedModifier); }
    @Override public void stop() { toAvoid = null; }
    @Override public void tick() { mob.getNavigation().setSpeedModifier(mob.distanceToSqr(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier); }
}
