package com.renratec.slimpatch.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/**
 * Spouse cooking state kept on the villager: when it last cooked for each spouse player.
 */
public final class SpouseCookingHandler {
    private static final String LAST_COOKED = "SlimPatchSpouseCookingLastTick";

    private SpouseCookingHandler() {
    }

    /**
     * Counts the wedding as a meal just cooked, so the cooldown starts at the marriage instead of
     * a meal arriving straight after it. Keyed by player UUID in the villager's persistent data.
     */
    public static void markMarriageCooldownUsed(Villager villager, ServerPlayer player) {
        CompoundTag data = villager.getPersistentData();
        CompoundTag lastCooked = data.getCompound(LAST_COOKED);
        lastCooked.putLong(player.getUUID().toString(), villager.level().getGameTime());
        data.put(LAST_COOKED, lastCooked);
    }
}
