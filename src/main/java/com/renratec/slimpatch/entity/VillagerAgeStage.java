package com.renratec.slimpatch.entity;

/**
 * Life stages of a family villager. Declared order runs from the youngest to the oldest stage.
 * Saved and synced by name.
 */
public enum VillagerAgeStage {
    /**
     * Keep new stages in age order. Renaming a constant breaks saved villagers, since the name is
     * stored.
     */
    TODDLER,
    CHILD,
    TEEN,
    ADULT
}
