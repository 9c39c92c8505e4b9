// Stand-in for Minecraft 1.21.11's GoalSelector: holds the goals (no scheduling: tests drive goals themselves).
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }
    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }
    public void enableControlFlag(Goal.Flag flag) {}
    public void disableControlFlag(Goal.Flag flag) {}
}
