package com.renratec.slimpatch.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

/**
 * The male human villager.
 */
public class MaleVillagerEntity extends AbstractRomanceVillagerEntity {
    private static final String[] NAMES = {
        "Adam", "Ben", "Carl", "Daniel", "Edward", "Frank", "George", "Henry", "Jack", "Leo", "Oliver", "Thomas"
    };

    public MaleVillagerEntity(EntityType<? extends Villager> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected String villagerGender() {
        // The gender checks test only for "female", so this value counts as male by being anything
        // else.
        return "male";
    }

    /** Built-in skins are numbered 1 to this count. */
    @Override
    protected int skinCount() {
        return 10;
    }

    @Override
    protected String randomName() {
        // Names are drawn evenly and independently, so two villagers can get the same name.
        return NAMES[this.getRandom().nextInt(NAMES.length)];
    }

    @Override
    protected void tickGenderSpecific() {
        // The shared family and aging handlers do all per-tick upkeep.
    }
}
