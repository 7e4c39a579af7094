package com.renratec.slimpatch.entity;

/**
 * How readily a commandable villager fights. Saved and synced by name.
 */
public enum VillagerCombatMode {
    AGGRESSIVE,
    DEFENSIVE,
    PASSIVE;

    /**
     * Never null: an unknown or empty name gives AGGRESSIVE, the synced default.
     */
    public static VillagerCombatMode fromName(String name) {
        // Matching ignores case. A null name matches no mode and falls through to AGGRESSIVE.
        for (VillagerCombatMode mode : values()) {
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return AGGRESSIVE;
    }
}
