/*
 * Splits a player's denomination selections into orders, planning all coin orders before all bill
 * orders so no order mixes kinds. Each order carries at most MAX_DENOMINATIONS_PER_ORDER items,
 * summed over its entries' amounts, and a large selection is split into chunks across several
 * orders. countOrders reuses the same plan to count orders for several copies.
 */
package net.gartatro.seigniorage.money;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class IssuanceOrderPlanner {
    /**
     * Checked against the running sum of entry amounts, not against the number of entries in an
     * order.
     */
    public static final int MAX_DENOMINATIONS_PER_ORDER = 64;

    private IssuanceOrderPlanner() {}

    /**
     * Example: one coin selection of 150 yields three coin orders with amounts 64, 64 and 22; any
     * bill orders come after them.
     */
    public static List<PlannedOrder> planOrders(List<Selection> selections) {
        List<PlannedOrder> planned = new ArrayList<>();
        planKind(planned, selections, MoneyKind.COIN);
        planKind(planned, selections, MoneyKind.BILL);
        return List.copyOf(planned);
    }

    /**
     * Zero or negative copies give 0 without planning; otherwise the plan is built once and its
     * size multiplied.
     */
    public static int countOrders(List<Selection> selections, int copies) {
        if (copies <= 0) {
            return 0;
        }
        return planOrders(selections).size() * copies;
    }

    // Packs the selections of one kind into orders holding at most MAX_DENOMINATIONS_PER_ORDER items each,
    // splitting a selection across orders when it does not fit.
    private static void planKind(List<PlannedOrder> planned, List<Selection> selections, MoneyKind kind) {
        List<IssuanceOrderData.Entry> current = new ArrayList<>();
        int currentCount = 0;

        for (Selection selection : selections) {
            // Selections of the other kind or with an amount of zero or less add nothing.
            if (selection.kind() != kind || selection.amount() <= 0) {
                continue;
            }

            int remaining = selection.amount();
            while (remaining > 0) {
                // A full order is flushed only when more items are still waiting, so no empty
                // order is produced.
                if (currentCount >= MAX_DENOMINATIONS_PER_ORDER) {
                    // Copied because current is cleared and reused for the next order.
                    planned.add(new PlannedOrder(kind, List.copyOf(current)));
                    current.clear();
                    currentCount = 0;
                }

                int space = MAX_DENOMINATIONS_PER_ORDER - currentCount;
                // Example: with 50 items already in the order and 30 remaining, the chunk is 14;
                // the next pass flushes the full order and places the other 16.
                int chunk = Math.min(space, remaining);
                current.add(new IssuanceOrderData.Entry(
                        selection.denominationId(),
                        selection.denominationName(),
                        chunk
                ));
                currentCount += chunk;
                remaining -= chunk;
            }
        }

        // Flushes the last, partly filled order for this kind.
        if (!current.isEmpty()) {
            planned.add(new PlannedOrder(kind, List.copyOf(current)));
        }
    }

    public record Selection(UUID denominationId, String denominationName, MoneyKind kind, int amount) {}

    public record PlannedOrder(MoneyKind kind, List<IssuanceOrderData.Entry> entries) {}
}
