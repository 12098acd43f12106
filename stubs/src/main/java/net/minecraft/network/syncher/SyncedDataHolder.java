// Stand-in for Minecraft's SyncedDataHolder (not the game's code): the owner of a SynchedEntityData.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
