package com.renratec.slimpatch.entity;

import net.minecraft.world.entity.EntityDimensions;

/**
 * Hitbox size per age stage, so younger villagers fit where they are drawn.
 */
public final class VillagerAgeStageDimensions {
    private VillagerAgeStageDimensions() {
    }

    /**
     * The factors match the scales the villagers are rendered at, so the hitbox follows the model.
     */
    public static EntityDimensions forStage(VillagerAgeStage stage, EntityDimensions base) {
        // The switch covers every stage, so a new stage will not compile without a factor.
        return switch (stage) {
            // A base of 0.6 by 1.95 becomes 0.36 by 1.17.
            case TODDLER -> base.scale(0.6F);
            case CHILD -> base.scale(0.75F);
            case TEEN -> base.scale(0.9F);
            case ADULT -> base;
        };
    }
}
