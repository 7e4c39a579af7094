package com.renratec.slimpatch.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.npc.Villager;

/**
 * Per-player relationship values. They live in the villager's persistent data as two compounds
 * that map a player UUID string to a float; the grave code reads the same compounds.
 */
public final class VillagerRelationshipData {
    private static final String RELATIONSHIPS_TAG = "SlimPatchRelationships";
    private static final String GOLDEN_RELATIONSHIPS_TAG = "SlimPatchGoldenRelationships";

    private VillagerRelationshipData() {
    }

    /**
     * Per-player values matter only where many players share the villagers, so a dedicated server
     * keeps one value per player, while a single-player world (and the client, which has no
     * server) uses the entity's own fields.
     */
    public static boolean usesPerPlayerRelationships(Villager villager) {
        MinecraftServer server = villager.getServer();
        return server != null && server.isDedicatedServer();
    }

    /** Outside per-player mode, or for a player with no entry yet, the entity's value applies. */
    public static float getRelationshipForPlayer(Villager villager, UUID player, float fallback) {
        return get(villager, RELATIONSHIPS_TAG, player, fallback);
    }

    /**
     * Returns the stored value, clamped to 0-5 like the entity's own relationship. The fallback is
     * not needed here, because the value given already replaces any default.
     */
    public static float setRelationshipForPlayer(Villager villager, UUID player, float value, float fallback) {
        // For example, 7.0 is stored as 5.0.
        return put(villager, RELATIONSHIPS_TAG, player, Math.max(0.0F, Math.min(5.0F, value)));
    }

    public static float getGoldenRelationshipForPlayer(Villager villager, UUID player, float fallback) {
        return get(villager, GOLDEN_RELATIONSHIPS_TAG, player, fallback);
    }

    public static float setGoldenRelationshipForPlayer(Villager villager, UUID player, float value, float fallback) {
        return put(villager, GOLDEN_RELATIONSHIPS_TAG, player, VillagerFamilyData.clampGoldenRelationship(value));
    }

    /** Copies both compounds to the root of the tag, where the grave code reads them. */
    public static void save(CompoundTag tag, Villager villager) {
        CompoundTag data = villager.getPersistentData();
        for (String key : new String[]{RELATIONSHIPS_TAG, GOLDEN_RELATIONSHIPS_TAG}) {
            if (data.contains(key)) {
                // A copy is stored so that later changes to the persistent data do not reach the
                // saved tag.
                tag.put(key, data.getCompound(key).copy());
            }
        }
    }

    /** The reverse of save: a compound missing from the tag is cleared, so no stale values stay. */
    public static void load(CompoundTag tag, Villager villager) {
        CompoundTag data = villager.getPersistentData();
        for (String key : new String[]{RELATIONSHIPS_TAG, GOLDEN_RELATIONSHIPS_TAG}) {
            if (tag.contains(key)) {
                data.put(key, tag.getCompound(key).copy());
            } else {
                data.remove(key);
            }
        }
    }

    private static float get(Villager villager, String tagName, UUID player, float fallback) {
        CompoundTag values = villager.getPersistentData().getCompound(tagName);
        // put writes in any mode, but stored entries are read only in per-player mode; otherwise
        // the fallback always applies. Entries are keyed by the UUID's string form, as in put.
        return usesPerPlayerRelationships(villager) && values.contains(player.toString()) ? values.getFloat(player.toString()) : fallback;
    }

    private static float put(Villager villager, String tagName, UUID player, float value) {
        CompoundTag data = villager.getPersistentData();
        CompoundTag values = data.getCompound(tagName);
        values.putFloat(player.toString(), value);
        // getCompound hands back a detached empty tag when the key is missing, so it is put back.
        data.put(tagName, values);
        return value;
    }
}
