// Stand-in for Minecraft 1.21.1's SyncedDataHolder: told when a synched value changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
