/*
 * Holds the client's copy of discontinued denomination IDs and answers whether a money item counts
 * as discontinued.
 */
package net.gartatro.seigniorage.client;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.gartatro.seigniorage.money.MoneyItemData;

public final class ClientMoneyState {
    private static final Set<UUID> DISCONTINUED_DENOMINATIONS = new HashSet<>();

    private ClientMoneyState() {
    }

    /**
     * Replaces the whole set rather than merging, so any ID left out of the new list stops
     * counting, and duplicates collapse.
     */
    public static void replaceDiscontinuedDenominations(List<UUID> denominationIds) {
        DISCONTINUED_DENOMINATIONS.clear();
        DISCONTINUED_DENOMINATIONS.addAll(denominationIds);
    }

    public static boolean isDiscontinued(MoneyItemData data) {
        // A null data object is never discontinued. The item's own flag is checked before the set
        // lookup.
        return data != null && (data.discontinued() || DISCONTINUED_DENOMINATIONS.contains(data.denominationId()));
    }
}
