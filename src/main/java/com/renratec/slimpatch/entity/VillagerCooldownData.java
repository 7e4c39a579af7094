package com.renratec.slimpatch.entity;

import com.renratec.slimpatch.network.ModNetworking;
import com.renratec.slimpatch.network.VillagerCooldownsPacket;

import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Per-player dialogue and gift cooldowns, kept in the villager's persistent data so they survive
 * saving. Dialogue cooldowns are compounds keyed by player UUID string, holding each option's
 * start time in wall-clock milliseconds, the layout getCooldownsForClient reads.
 */
public final class VillagerCooldownData {
    private static final String DIALOGUE_TAG = "SlimPatchDialogueCooldowns";
    private static final String GIFT_TAG = "SlimPatchGiftCooldowns";
    /** One in-game day between gifts to the same player. */
    private static final long GIFT_COOLDOWN_TICKS = 24000L;

    private VillagerCooldownData() {
    }

    /** The duration comes from the villager's option table, as in getCooldownsForClient. */
    public static boolean isDialogueOptionOnCooldown(AbstractRomanceVillagerEntity villager, UUID player, String option) {
        CompoundTag started = villager.getPersistentData().getCompound(DIALOGUE_TAG).getCompound(player.toString());
        // Wall-clock time keeps running while the world is not. An option missing from the table
        // defaults to 20 seconds.
        return started.contains(option)
                && System.currentTimeMillis() - started.getLong(option) < villager.getOptionCooldowns().getOrDefault(option, 20_000L);
    }

    /**
     * Only the start time is stored; the reader derives the remaining time from the option table,
     * which is where the duration passed here comes from.
     */
    public static void setDialogueCooldown(AbstractRomanceVillagerEntity villager, UUID player, String option, long durationMillis) {
        CompoundTag all = villager.getPersistentData().getCompound(DIALOGUE_TAG);
        // Absent compounds come back empty and detached, so both puts below are needed to store
        // the entry.
        CompoundTag started = all.getCompound(player.toString());
        started.putLong(option, System.currentTimeMillis());
        all.put(player.toString(), started);
        villager.getPersistentData().put(DIALOGUE_TAG, all);
    }

    /** Sends this player's remaining seconds only, since cooldowns are private to each player. */
    public static void syncDialogueCooldownsToPlayer(AbstractRomanceVillagerEntity villager, ServerPlayer player, Map<String, Long> optionCooldowns) {
        ModNetworking.sendToClient(new VillagerCooldownsPacket(villager.getId(), villager.getCooldownsForClient(player.getUUID())), player);
    }

    public static boolean hasGiftCooldown(AbstractRomanceVillagerEntity villager, UUID player) {
        CompoundTag given = villager.getPersistentData().getCompound(GIFT_TAG);
        return given.contains(player.toString())
                && villager.level().getGameTime() - given.getLong(player.toString()) < GIFT_COOLDOWN_TICKS;
    }

    public static void setGiftCooldown(AbstractRomanceVillagerEntity villager, UUID player) {
        CompoundTag given = villager.getPersistentData().getCompound(GIFT_TAG);
        // The previous time for this player is overwritten, so each new gift restarts the day.
        given.putLong(player.toString(), villager.level().getGameTime());
        villager.getPersistentData().put(GIFT_TAG, given);
    }
}
