/*
 * Caches each cash register's reserve entries by block position, filled by put and read by
 * entries. The ConcurrentHashMap lets these calls run on different threads.
 */
package net.gartatro.seigniorage.client;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.gartatro.seigniorage.network.SyncCashRegisterReservePayload;

public final class ClientCashRegisterState {
    private static final Map<BlockPos, List<SyncCashRegisterReservePayload.Entry>> ENTRIES_BY_POS = new ConcurrentHashMap<>();

    private ClientCashRegisterState() {
    }

    public static void put(BlockPos blockPos, List<SyncCashRegisterReservePayload.Entry> entries) {
        if (blockPos == null) {
            return;
        }
        // The immutable key cannot change after storage, and List.copyOf stores an unmodifiable
        // copy.
        ENTRIES_BY_POS.put(blockPos.immutable(), List.copyOf(entries));
    }

    public static List<SyncCashRegisterReservePayload.Entry> entries(BlockPos blockPos) {
        if (blockPos == null) {
            return List.of();
        }
        // An unknown position yields an empty list rather than null.
        return ENTRIES_BY_POS.getOrDefault(blockPos, List.of());
    }
}
