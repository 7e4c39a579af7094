/*
 * Holds one grave's binding, which is a death-record UUID plus a cached display name, and saves
 * both to block NBT under two fixed keys. A value that is absent is omitted when saving and reads
 * back as null or an empty string. Both setters mark the entity changed so the new value gets
 * saved.
 */
package com.renratec.slimpatch.blockentity;

import com.renratec.slimpatch.ModBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GraveBlockEntity extends BlockEntity {
    public static final String RECORD_ID_TAG = "RecordId";
    public static final String CACHED_DISPLAY_NAME_TAG = "CachedDisplayName";

    private UUID recordId;
    private String cachedDisplayName = "";

    public GraveBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.GRAVE.get(), pos, blockState);
    }

    public UUID getRecordId() {
        return recordId;
    }

    public void setRecordId(UUID recordId) {
        this.recordId = recordId;
        setChanged();
    }

    public String getCachedDisplayName() {
        return cachedDisplayName;
    }

    public void setCachedDisplayName(String cachedDisplayName) {
        // Null becomes an empty string, so saving and the callers' isEmpty checks never see null.
        this.cachedDisplayName = cachedDisplayName == null ? "" : cachedDisplayName;
        setChanged();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag with no UUID loads as unbound, which matches saving that skips a null id.
        this.recordId = tag.hasUUID(RECORD_ID_TAG) ? tag.getUUID(RECORD_ID_TAG) : null;
        this.cachedDisplayName = tag.contains(CACHED_DISPLAY_NAME_TAG) ? tag.getString(CACHED_DISPLAY_NAME_TAG) : "";
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (this.recordId != null) {
            tag.putUUID(RECORD_ID_TAG, this.recordId);
        }
        // An empty name isn't written, and loading defaults to an empty string, so it survives a
        // save and reload unchanged.
        if (!this.cachedDisplayName.isEmpty()) {
            tag.putString(CACHED_DISPLAY_NAME_TAG, this.cachedDisplayName);
        }
    }
}
