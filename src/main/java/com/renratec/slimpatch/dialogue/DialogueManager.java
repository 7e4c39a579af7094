package com.renratec.slimpatch.dialogue;

import com.renratec.slimpatch.entity.VillagerPersonality;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * Server-side dialogue rules: how likely an option succeeds, how much it moves the relationship,
 * and which villagers are in a conversation right now.
 */
public final class DialogueManager {
    private static final float SUCCESS_CHANCE = 0.7F;
    /** A romantic villager is more receptive to flirting. */
    private static final float ROMANTIC_FLIRT_SUCCESS_CHANCE = 0.9F;
    private static final float SUCCESS_CHANGE = 0.5F;
    private static final float FAILURE_CHANGE = -0.25F;
    private static final float MEAN_FAILURE_CHANGE = -0.5F;
    /**
     * One shared random not tied to any world, so outcomes cannot be reproduced from a seed.
     */
    private static final RandomSource RANDOM = RandomSource.create();
    /** Villager UUID to the UUID of the player talking to it. */
    private static final Map<UUID, UUID> PARTNERS = new HashMap<>();

    private DialogueManager() {
    }

    public static boolean calculateSuccess(VillagerPersonality personality, String option) {
        // Option names compare ignoring case, so "flirt" and "FLIRT" both count.
        float chance = personality == VillagerPersonality.ROMANTIC && "Flirt".equalsIgnoreCase(option)
                ? ROMANTIC_FLIRT_SUCCESS_CHANCE
                : SUCCESS_CHANCE;
        // nextFloat is in [0, 1), so a chance of 0.7 succeeds 70% of the time.
        return RANDOM.nextFloat() < chance;
    }

    public static float getRelationshipChange(VillagerPersonality personality, String option, boolean success) {
        // Being mean never helps: at best it is shrugged off, at worst it hurts twice as much.
        if ("Mean".equalsIgnoreCase(option)) {
            return success ? 0.0F : MEAN_FAILURE_CHANGE;
        }
        return success ? SUCCESS_CHANGE : FAILURE_CHANGE;
    }

    /**
     * Starts or ends a conversation between a player and a villager. Ending only clears the
     * conversation of that same player, so one player closing a screen never ends another's.
     */
    public static void setInDialogue(Villager villager, Player player, boolean inDialogue) {
        if (inDialogue) {
            // A villager keeps one partner: a second player starting replaces the first. PARTNERS
            // is a plain HashMap, so all access must stay on one thread.
            PARTNERS.put(villager.getUUID(), player.getUUID());
        } else {
            PARTNERS.remove(villager.getUUID(), player.getUUID());
        }
    }

    public static boolean isInDialogue(Villager villager) {
        return getPartner(villager) != null;
    }

    /**
     * The partner must still be in the villager's level, so a player who logged out or changed
     * dimension without closing the screen does not hold the villager forever.
     */
    static Player getPartner(Villager villager) {
        UUID playerUuid = PARTNERS.get(villager.getUUID());
        // Only this level's players are searched; a player elsewhere reads as null, but the entry
        // stays in the map.
        return playerUuid == null ? null : villager.level().getPlayerByUUID(playerUuid);
    }
}
