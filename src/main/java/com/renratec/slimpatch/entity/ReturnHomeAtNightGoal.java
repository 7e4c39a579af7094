package com.renratec.slimpatch.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.Villager;

/**
 * At night a free villager with a home walks back to it. Its bed behaviour is suppressed at the
 * same time by VillagerCommandHandler, so the brain does not pull it to its bed instead.
 */
public class ReturnHomeAtNightGoal extends Goal {
    /**
     * Within 2 blocks of the home's centre counts as arrived, since 2 squared is 4.
     */
    private static final double ARRIVED_DISTANCE_SQR = 4.0D;
    private static final double SPEED = 0.6D;

    private final Villager villager;
    private final CommandableVillager commandable;

    /** Runs inside the entity constructor, so it only stores the references. */
    public ReturnHomeAtNightGoal(Villager villager, CommandableVillager commandable) {
        this.villager = villager;
        this.commandable = commandable;
        // Only MOVE is claimed, so goals that only look or jump can run alongside.
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!VillagerCommandHandler.isNightAtHome(this.villager, this.commandable)) {
            return false;
        }
        BlockPos home = this.commandable.getHomePos();
        // Distance is measured to the middle of the home block, with 0.5 added to x and z.
        return this.villager.distanceToSqr(home.getX() + 0.5D, home.getY(), home.getZ() + 0.5D) > ARRIVED_DISTANCE_SQR;
    }

    @Override
    public void start() {
        this.walkHome();
    }

    @Override
    public void stop() {
        // While it runs the goal checks canUse again, so the walk ends on arrival or when night
        // ends, and the path is stopped here.
        this.villager.getNavigation().stop();
    }

    /** A path cut short, for example by the brain, is simply started again. */
    @Override
    public void tick() {
        if (this.villager.getNavigation().isDone()) {
            this.walkHome();
        }
    }

    private void walkHome() {
        BlockPos home = this.commandable.getHomePos();
        this.villager.getNavigation().moveTo(home.getX() + 0.5D, home.getY(), home.getZ() + 0.5D, SPEED);
    }
}
