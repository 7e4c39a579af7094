// Stand-in for Minecraft 1.21.1's GoalSelector: runs the usable goals by priority, one per flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> locks = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
    }

    /**
     * No flags can be disabled here; the game also stops goals with disabled flags.
     */
    public void tick() {
        for (WrappedGoal wrapped : goals) {
            if (wrapped.isRunning() && !wrapped.getGoal().canContinueToUse()) {
                wrapped.stop();
            }
        }
        locks.values().removeIf(wrapped -> !wrapped.isRunning());
        for (WrappedGoal wrapped : goals) {
            if (!wrapped.isRunning() && free(wrapped) && wrapped.getGoal().canUse()) {
                for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
                    WrappedGoal old = locks.put(flag, wrapped);
                    if (old != null && old.isRunning()) {
                        old.stop();
                    }
                }
                wrapped.start();
            }
        }
        for (WrappedGoal wrapped : goals) {
            if (wrapped.isRunning()) {
                // Ticks on each call; the game ticks some goals only every other tick.
                wrapped.getGoal().tick();
            }
        }
    }

    private boolean free(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
            WrappedGoal lock = locks.get(flag);
            if (lock != null && (lock.getPriority() <= wrapped.getPriority() || !lock.getGoal().isInterruptable())) {
                return false;
            }
        }
        return true;
    }
}
