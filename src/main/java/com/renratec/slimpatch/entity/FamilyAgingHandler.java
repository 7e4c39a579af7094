package com.renratec.slimpatch.entity;

import com.renratec.slimpatch.Config;

/**
 * Grows young villagers up through TODDLER, CHILD and TEEN to ADULT, each stage lasting its
 * configured number of ticks. Aging pauses while switched off in the config.
 */
public final class FamilyAgingHandler {
    private FamilyAgingHandler() {
    }

    public static void tick(AbstractRomanceVillagerEntity villager) {
        VillagerAgeStage stage = villager.getAgeStage();
        // While aging is off the timer stands still but game time runs on, so when it is switched
        // back on an overdue stage advances on the first tick.
        if (!Config.ENABLE_AGING.get() || stage == VillagerAgeStage.ADULT) {
            return;
        }
        long now = villager.level().getGameTime();
        // A young villager without a timer, such as a new spawn, starts its current stage now.
        if (villager.getNextAgeStageAt() <= 0L) {
            startStage(villager, stage, now);
            return;
        }
        if (now >= villager.getNextAgeStageAt()) {
            // TEEN and any other stage become ADULT.
            VillagerAgeStage next = switch (stage) {
                case TODDLER -> VillagerAgeStage.CHILD;
                case CHILD -> VillagerAgeStage.TEEN;
                default -> VillagerAgeStage.ADULT;
            };
            villager.setAgeStage(next);
            // Only one stage is advanced per tick, since the next stage is timed from now.
            startStage(villager, next, now);
        }
    }

    /** An adult has no next stage, so its timer is cleared. */
    private static void startStage(AbstractRomanceVillagerEntity villager, VillagerAgeStage stage, long now) {
        int duration = switch (stage) {
            case TODDLER -> Config.TODDLER_DURATION_TICKS.get();
            case CHILD -> Config.CHILD_DURATION_TICKS.get();
            case TEEN -> Config.TEEN_DURATION_TICKS.get();
            default -> 0;
        };
        villager.setAgeStageStartedAt(now);
        // Example: a stage started at 1000 that lasts 24000 ticks ends at 25000.
        villager.setNextAgeStageAt(duration > 0 ? now + duration : 0L);
    }
}
