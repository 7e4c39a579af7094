/*
 * Keeps villager death records in overworld saved data, keyed by record id, with two index maps
 * from historical entity UUID and restored living UUID to record id. get returns the one stored
 * instance, creating or loading it through the data storage. load rebuilds all three maps from the
 * Records list, while save writes only the records, so after a reload the indexes come purely from
 * the records. putRecord and removeRecord update the indexes alongside the records and mark the
 * data dirty so the next world save writes it.
 */
package com.renratec.slimpatch.graves;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class GraveSavedData extends SavedData {
    /**
     * Name the data storage files this data under; with a different name, records saved earlier
     * are no longer found.
     */
    private static final String DATA_ID = "slimpatch_graves";

    /**
     * LinkedHashMap keeps first-insertion order, so save writes records in the order they were
     * first put, even after a replacement.
     */
    private final Map<UUID, VillagerDeathRecord> recordsById = new LinkedHashMap<>();
    /**
     * Each UUID maps to at most one record id, the one put last.
     */
    private final Map<UUID, UUID> recordIdsByHistoricalEntityUuid = new LinkedHashMap<>();
    /**
     * Read by GraveIdentityResolver to turn a restored villager's live UUID back into its
     * historical one.
     */
    private final Map<UUID, UUID> recordIdsByRestoredLivingUuid = new LinkedHashMap<>();

    public static GraveSavedData get(MinecraftServer server) {
        // Always stored on the overworld, so every dimension sees the same instance; the factory
        // runs load when saved data exists and the no-argument constructor otherwise.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(GraveSavedData::new, GraveSavedData::load),
                DATA_ID
        );
    }

    public static GraveSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        GraveSavedData data = new GraveSavedData();
        // Only compound entries are read; other entries are skipped by getList.
        ListTag records = tag.getList("Records", Tag.TAG_COMPOUND);

        for (int i = 0; i < records.size(); i++) {
            VillagerDeathRecord record = VillagerDeathRecord.load(records.getCompound(i));
            // A record without an id cannot be keyed, so it is dropped here and missing from the
            // next save.
            if (record.getRecordId() == null) {
                continue;
            }

            data.recordsById.put(record.getRecordId(), record);
            if (record.getHistoricalEntityUuid() != null) {
                data.recordIdsByHistoricalEntityUuid.put(record.getHistoricalEntityUuid(), record.getRecordId());
            }
            if (record.getRestoredLivingUuid() != null) {
                data.recordIdsByRestoredLivingUuid.put(record.getRestoredLivingUuid(), record.getRecordId());
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // The index maps are not written; load rebuilds them from each record's own UUIDs.
        ListTag records = new ListTag();
        for (VillagerDeathRecord record : this.recordsById.values()) {
            records.add(record.save());
        }
        tag.put("Records", records);
        return tag;
    }

    public VillagerDeathRecord getRecord(UUID recordId) {
        return recordId == null ? null : this.recordsById.get(recordId);
    }

    public VillagerDeathRecord getRecordByHistoricalEntityUuid(UUID historicalEntityUuid) {
        if (historicalEntityUuid == null) {
            return null;
        }

        UUID recordId = this.recordIdsByHistoricalEntityUuid.get(historicalEntityUuid);
        // Lookups go index first, then the primary map, so the record returned is the one
        // currently stored under that id.
        return recordId == null ? null : this.recordsById.get(recordId);
    }

    public VillagerDeathRecord getRecordByRestoredLivingUuid(UUID restoredLivingUuid) {
        if (restoredLivingUuid == null) {
            return null;
        }

        UUID recordId = this.recordIdsByRestoredLivingUuid.get(restoredLivingUuid);
        return recordId == null ? null : this.recordsById.get(recordId);
    }

    public void putRecord(VillagerDeathRecord record) {
        if (record == null || record.getRecordId() == null) {
            return;
        }

        this.recordsById.put(record.getRecordId(), record);
        if (record.getHistoricalEntityUuid() != null) {
            this.recordIdsByHistoricalEntityUuid.put(record.getHistoricalEntityUuid(), record.getRecordId());
        }
        if (record.getRestoredLivingUuid() != null) {
            this.recordIdsByRestoredLivingUuid.put(record.getRestoredLivingUuid(), record.getRecordId());
        }
        // Without setDirty the change stays in memory and is not written on the next save.
        this.setDirty();
    }

    public void removeRecord(UUID recordId) {
        if (recordId == null) {
            return;
        }

        // Only the side-map entries that still point at the removed record are cleared; a UUID
        // since remapped to another record keeps that entry.
        VillagerDeathRecord removed = this.recordsById.remove(recordId);
        // An unknown id changes nothing and leaves the data unmarked.
        if (removed == null) {
            return;
        }

        if (removed.getHistoricalEntityUuid() != null) {
            this.recordIdsByHistoricalEntityUuid.remove(removed.getHistoricalEntityUuid(), recordId);
        }
        if (removed.getRestoredLivingUuid() != null) {
            this.recordIdsByRestoredLivingUuid.remove(removed.getRestoredLivingUuid(), recordId);
        }
        this.setDirty();
    }
}
