// Stand-in for Minecraft 1.21.1's WrappedGoal: a goal with its priority and running state.
package net.minecraft.world.entity.ai.goal;

/**
 * Unlike Minecraft's, this does not extend Goal.
 */
public class WrappedGoal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public Goal getGoal() {
        return goal;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isRunning() {
        return running;
    }

    void start() {
        running = true;
        goal.start();
    }

    void stop() {
        running = false;
        goal.stop();
    }
}
