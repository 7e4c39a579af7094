/*
 * Keeps one server-wide family tree as saved data: a map from historical villager UUID to
 * snapshot. The map is written as a "Villagers" list of compounds, and load rebuilds it from that
 * list. New entries come only from getOrCreate.
 */
package com.renratec.slimpatch.familytree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every villager snapshot the family tree knows, keyed by historical villager UUID.
 */
public class FamilyTreeSavedData extends SavedData {
    private static final String DATA_ID = "slimpatch_family_tree";

    /**
     * Insertion order is kept, so save and getVillagers go through snapshots in the order they
     * were first added.
     */
    private final Map<UUID, FamilyTreeVillagerSnapshot> villagers = new LinkedHashMap<>();

    /**
     * Data lives in the overworld storage, so all dimensions share one family tree.
     */
    public static FamilyTreeSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(FamilyTreeSavedData::new, FamilyTreeSavedData::load),
                DATA_ID
        );
    }

    public static FamilyTreeSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        FamilyTreeSavedData data = new FamilyTreeSavedData();
        ListTag list = tag.getList("Villagers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            FamilyTreeVillagerSnapshot snapshot = FamilyTreeVillagerSnapshot.load(list.getCompound(i));
            // A UUID that appears twice in the list replaces the earlier snapshot but keeps its
            // first position.
            data.villagers.put(snapshot.villagerUuid, snapshot);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (FamilyTreeVillagerSnapshot snapshot : villagers.values()) {
            list.add(snapshot.save());
        }
        tag.put("Villagers", list);
        return tag;
    }

    public FamilyTreeVillagerSnapshot getVillager(UUID villagerUuid) {
        // A null UUID gives null, just as an unknown one does.
        return villagerUuid == null ? null : villagers.get(villagerUuid);
    }

    public Collection<FamilyTreeVillagerSnapshot> getVillagers() {
        // This is a live view of the map, not a copy.
        return villagers.values();
    }

    FamilyTreeVillagerSnapshot getOrCreate(UUID villagerUuid) {
        // The first request builds a snapshot from the UUID. Later requests return that same
        // instance, so changes to it are what save writes.
        return villagers.computeIfAbsent(villagerUuid, FamilyTreeVillagerSnapshot::new);
    }
}
