package com.renratec.slimpatch.entity;

import net.minecraft.world.entity.npc.Villager;

/**
 * Slow natural healing: once a villager has gone unhurt for a while, it regains health bit by bit.
 */
public final class VillagerPassiveHealHandler {
    /** Healing starts 10 seconds after the last hit and restores 1 health every 2 seconds. */
    private static final int HEAL_DELAY_TICKS = 200;
    private static final int HEAL_INTERVAL_TICKS = 40;
    private static final float HEAL_AMOUNT = 1.0F;

    private VillagerPassiveHealHandler() {
    }

    public static void recordDamage(Villager villager, CommandableVillager commandable) {
        // Stored in tickCount units so tickHealing can subtract it from the same counter.
        commandable.setLastDamageTick(villager.tickCount);
    }

    public static void tickHealing(Villager villager, CommandableVillager commandable) {
        // The modulo ties heals to every 40th value of tickCount, so the first heal comes 0 to 39
        // ticks after the delay has passed.
        if (villager.getHealth() < villager.getMaxHealth()
                && villager.tickCount - commandable.getLastDamageTick() >= HEAL_DELAY_TICKS
                && villager.tickCount % HEAL_INTERVAL_TICKS == 0) {
            villager.heal(HEAL_AMOUNT);
        }
    }
}
