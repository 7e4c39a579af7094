/*
 * Drives a commanded villager's walking as a movement-only goal. canUse and canContinueToUse both
 * ask target() for a point, and compare the villager's squared distance to it against a start or
 * stop threshold from distanceSqr. While the goal runs, tick re-requests a path toward the current
 * target on a countdown, and stop halts navigation. With no command, or no usable target, there is
 * no point to walk to, so the goal neither starts nor continues.
 */
package com.renratec.slimpatch.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Walks a commanded villager: after the followed player, close behind in CLOSE mode and with
 * more room in RELAXED mode, or back to the spot it was told to stay at.
 */
public class VillagerCommandGoal extends Goal {
    /** Squared distances at which walking starts and stops. */
    private static final double CLOSE_START_SQR = 9.0D;
    /**
     * The stop distance is smaller than the start distance, so the goal doesn't toggle every tick;
     * in CLOSE mode walking starts beyond 3 blocks (9) and stops within 2 (4).
     */
    private static final double CLOSE_STOP_SQR = 4.0D;
    private static final double RELAXED_START_SQR = 49.0D;
    private static final double RELAXED_STOP_SQR = 16.0D;
    private static final double STAY_START_SQR = 2.25D;
    private static final double STAY_STOP_SQR = 0.5D;
    private static final double SPEED = 0.6D;
    /** The path is recomputed only this often, as the target keeps moving. */
    private static final int REPATH_TICKS = 10;

    private final Villager villager;
    private final CommandableVillager commandable;
    private int repathDelay;

    /** Runs inside the entity constructor, so it only stores the references. */
    public VillagerCommandGoal(Villager villager, CommandableVillager commandable) {
        this.villager = villager;
        this.commandable = commandable;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        Vec3 target = this.target();
        return target != null && this.villager.distanceToSqr(target) > this.distanceSqr(true);
    }

    @Override
    public boolean canContinueToUse() {
        Vec3 target = this.target();
        return target != null && this.villager.distanceToSqr(target) > this.distanceSqr(false);
    }

    @Override
    public void start() {
        // Zeroing the delay makes the first tick's decrement reach -1, so a path is requested at
        // once.
        this.repathDelay = 0;
    }

    @Override
    public void stop() {
        this.villager.getNavigation().stop();
    }

    @Override
    public void tick() {
        // After a repath sets 10, the next nine ticks return here and the tenth repaths.
        if (--this.repathDelay > 0) {
            return;
        }
        this.repathDelay = REPATH_TICKS;
        Vec3 target = this.target();
        if (target != null) {
            this.villager.getNavigation().moveTo(target.x, target.y, target.z, SPEED);
        }
    }

    private Vec3 target() {
        if (this.commandable.getCommandState() == VillagerCommandState.FOLLOW) {
            // followTarget gives null for a missing, dead or other-level player, which ends the
            // goal.
            Player player = VillagerCommandHandler.followTarget(this.villager, this.commandable);
            return player == null ? null : player.position();
        }
        if (this.commandable.getCommandState() == VillagerCommandState.STAY) {
            // The exact anchor position wins; the stay block's centre is used only when no anchor
            // is set.
            if (this.commandable.getStayAnchorPos() != null) {
                return this.commandable.getStayAnchorPos();
            }
            BlockPos stayPos = this.commandable.getStayPos();
            return stayPos == null ? null : new Vec3(stayPos.getX() + 0.5D, stayPos.getY(), stayPos.getZ() + 0.5D);
        }
        return null;
    }

    /**
     * STAY is checked first, so the follow mode has no effect while staying.
     */
    private double distanceSqr(boolean start) {
        if (this.commandable.getCommandState() == VillagerCommandState.STAY) {
            return start ? STAY_START_SQR : STAY_STOP_SQR;
        }
        if (this.commandable.getFollowMode() == VillagerFollowMode.RELAXED) {
            return start ? RELAXED_START_SQR : RELAXED_STOP_SQR;
        }
        return start ? CLOSE_START_SQR : CLOSE_STOP_SQR;
    }
}
