/*
 * Checks how IssuanceOrderPlanner splits requested amounts into orders and counts those orders,
 * using random denomination ids and names built from the amount.
 */
package net.gartatro.seigniorage.money;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class IssuanceOrderPlannerTest {
    private static IssuanceOrderPlanner.Selection select(MoneyKind kind, int amount) {
        return new IssuanceOrderPlanner.Selection(UUID.randomUUID(), "D" + amount, kind, amount);
    }

    private static List<Integer> amounts(IssuanceOrderPlanner.PlannedOrder order) {
        return order.entries().stream().map(IssuanceOrderData.Entry::amount).toList();
    }

    @Test
    void ordersHoldAtMostSixtyFourAndSplitSelections() {
        // The selections are bills 3 and coins 50, 0 and 94.
        List<IssuanceOrderPlanner.PlannedOrder> orders = IssuanceOrderPlanner.planOrders(List.of(
                select(MoneyKind.BILL, 3), select(MoneyKind.COIN, 50), select(MoneyKind.COIN, 0), select(MoneyKind.COIN, 94)));

        // Coin orders come first, and no order mixes the two kinds; the zero selection yields
        // nothing.
        assertEquals(List.of(MoneyKind.COIN, MoneyKind.COIN, MoneyKind.COIN, MoneyKind.BILL),
                orders.stream().map(IssuanceOrderPlanner.PlannedOrder::kind).toList());
        // The first order takes all 50 plus 14 of the 94 to reach 64; the other 80 split into 64
        // and 16.
        assertEquals(List.of(50, 14), amounts(orders.get(0)));
        assertEquals(List.of(64), amounts(orders.get(1)));
        assertEquals(List.of(16), amounts(orders.get(2)));
        assertEquals(List.of(3), amounts(orders.get(3)));
    }

    @Test
    void countOrdersMultipliesByCopies() {
        List<IssuanceOrderPlanner.Selection> selections = List.of(select(MoneyKind.COIN, 150));
        // 150 coins need 64 + 64 + 22, so three orders, and three copies make 9; zero copies make
        // 0.
        assertEquals(9, IssuanceOrderPlanner.countOrders(selections, 3));
        assertEquals(0, IssuanceOrderPlanner.countOrders(selections, 0));
    }
}
