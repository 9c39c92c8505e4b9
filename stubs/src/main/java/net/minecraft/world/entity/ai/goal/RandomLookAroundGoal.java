// Stand-in for Minecraft 1.21.11's RandomLookAroundGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean canUse() { return mob.getRandom().nextFloat() < 0.02F; }

    /**
     * Aims once; Minecraft re-aims each tick for 20 to 39 ticks.
     */
    @Override
    public void start() {
        double a = Math.PI * 2 * mob.getRandom().nextDouble();
        mob.getLookControl().setLookAt(mob.getX() + Math.cos(a), mob.getEyeY(), mob.getZ() + Math.sin(a));
    }
}
