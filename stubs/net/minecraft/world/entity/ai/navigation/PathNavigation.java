// Stand-in for Minecraft 1.21.1's PathNavigation: records where the mob was sent; no pathfinding.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    @Nullable
    private Vec3 target;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Always true here; Minecraft returns false when no path is found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public void stop() {
        target = null;
    }

    /** Done once stopped or when the mob stands within a block of its target. */
    public boolean isDone() {
        return target == null || mob.position().distanceToSqr(target) < 1.0D;
    }

    public boolean isInProgress() {
        return !isDone();
    }

    @Nullable
    public Vec3 getTargetPos() {
        return target;
    }
}
