// Stand-in for Minecraft 1.21.11's WrappedGoal: a goal with its priority, as a GoalSelector keeps it.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    private final int priority;
    private final Goal goal;

    public WrappedGoal(int priority, Goal goal) { this.priority = priority; this.goal = goal; }

    public Goal getGoal() { return goal; }
}
