package com.renratec.slimpatch.memory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * A second copy of each converted villager's save, keyed by the zombie's UUID, for a cure that
 * finds the zombie's own copy missing. It lives in memory only; the copy on the zombie is the one
 * that survives a restart.
 */
public final class CuredVillagerMemory {
    /**
     * A plain HashMap with no locking, so it is meant for use from one thread. Entries that are
     * never taken stay until the process ends.
     */
    private static final Map<UUID, CompoundTag> SAVES = new HashMap<>();

    private CuredVillagerMemory() {
    }

    public static void store(UUID zombieUuid, CompoundTag villagerSave) {
        // The copy stops later edits to the caller's tag from changing the stored save.
        SAVES.put(zombieUuid, villagerSave.copy());
    }

    /** Removes and returns the save, or null when none was stored for this zombie. */
    @Nullable
    public static CompoundTag take(UUID zombieUuid) {
        // Removing on read means each save can be taken at most once.
        return SAVES.remove(zombieUuid);
    }
}
