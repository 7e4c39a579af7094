package com.renratec.slimpatch.entity;

import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.npc.Villager;

/**
 * Attacks the villager's target with the weapon in its main hand, unless it is unarmed or its
 * combat mode is PASSIVE. Targets are chosen by VillagerCombatHandler.
 */
public class ArmedVillagerMeleeAttackGoal extends MeleeAttackGoal {
    private final Villager villager;
    private final CommandableVillager commandable;

    /** Runs inside the entity constructor, so it only stores the references. */
    public ArmedVillagerMeleeAttackGoal(Villager villager, CommandableVillager commandable, double speedModifier) {
        // The true flag makes MeleeAttackGoal keep chasing the target even when it cannot see it.
        super(villager, speedModifier, true);
        this.villager = villager;
        this.commandable = commandable;
    }

    @Override
    public boolean canUse() {
        return VillagerCombatHandler.canFight(this.villager, this.commandable) && super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        // Checked again on every tick while the goal runs, so switching to PASSIVE or losing the
        // weapon ends an attack already under way.
        return VillagerCombatHandler.canFight(this.villager, this.commandable) && super.canContinueToUse();
    }
}
