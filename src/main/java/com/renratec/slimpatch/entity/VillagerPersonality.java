package com.renratec.slimpatch.entity;

import net.minecraft.util.RandomSource;

/**
 * A villager's temperament, which drives its dialogue odds and gifts. Saved and synced by name.
 */
public enum VillagerPersonality {
    FRIENDLY,
    ROMANTIC;

    /**
     * Any personality may come out; setPersonality replaces ROMANTIC where the age stage forbids it.
     */
    public static VillagerPersonality getRandom(RandomSource random) {
        VillagerPersonality[] values = values();
        // Each constant has equal odds; with two constants ROMANTIC comes up half the time.
        return values[random.nextInt(values.length)];
    }
}
