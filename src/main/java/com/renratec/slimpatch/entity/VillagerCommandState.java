package com.renratec.slimpatch.entity;

/**
 * What a player has told a villager to do. Saved and synced by name, so the names are part of
 * the save format.
 */
public enum VillagerCommandState {
    /**
     * The names are stored in saves, so renaming one breaks existing villagers. NONE is what load
     * falls back to.
     */
    NONE,
    FOLLOW,
    STAY
}
