package com.renratec.slimpatch.entity;

/**
 * How closely a following villager keeps to its owner. Saved and synced by name.
 */
public enum VillagerFollowMode {
    CLOSE,
    RELAXED;

    /**
     * Never null: an unknown or empty name gives CLOSE, the synced default.
     */
    public static VillagerFollowMode fromName(String name) {
        for (VillagerFollowMode mode : values()) {
            // equalsIgnoreCase(null) is false, so a null name also falls through to CLOSE.
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return CLOSE;
    }
}
