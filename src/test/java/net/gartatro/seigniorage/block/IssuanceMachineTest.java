/*
 * Each test starts a fresh server, has a player join and stores one currency, code CRW, in the
 * overworld's economy data. It then places a machine at one fixed position and drives it by
 * ticking, through the item handler capability or through the menu. Helpers save a denomination to
 * that same data, build an order stack with one entry and read issued counts back, so the
 * assertions check both the machine's slots and the economy data. The tick counts pin the
 * machine's timing, so changing a duration means changing them here.
 */
package net.gartatro.seigniorage.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.gartatro.seigniorage.TestGame;
import net.gartatro.seigniorage.block.entity.CurrencyIssuanceMachineBlockEntity;
import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.Denomination;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.menu.CurrencyIssuanceMachineMenu;
import net.gartatro.seigniorage.money.IssuanceOrderData;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.registry.ModDataComponents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The coin minter and the bill printer as the level ticks them, their item handler and their menu. */
class IssuanceMachineTest {
    /**
     * Every test uses this one position; place overwrites whatever block is there.
     */
    private static final BlockPos AT = new BlockPos(0, 64, 0);

    @TempDir
    Path world;
    private MinecraftServer server;
    private ServerPlayer alice;
    private ServerLevel level;
    private EconomySavedData data;
    /**
     * JUnit makes a new instance for each test, so each test gets its own currency id.
     */
    private final UUID currencyId = UUID.randomUUID();

    @BeforeEach
    void start() {
        server = TestGame.start(world);
        // The player joins before the tests run because the menu test opens the machine as them.
        alice = TestGame.join(server, "Alice");
        level = server.overworld();
        data = EconomySavedData.get(level);
        // Tests create denominations against this currency id.
        data.putCurrency(new Currency(currencyId, UUID.randomUUID(), "Crown", "CRW", "crown", 1, 0L));
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private Denomination denomination(MoneyKind kind, long value) {
        // Only the kind and the value vary between tests; the model name follows the kind and the
        // other arguments are fixed.
        Denomination denomination = new Denomination(UUID.randomUUID(), currencyId, "Five", value, kind,
                kind == MoneyKind.COIN ? "coin" : "bill", 0.1F, 0.5F, 0.7F, 60, 0L, 0L, true, false);
        // The denomination is saved before any order refers to its id.
        data.putDenomination(denomination);
        return denomination;
    }

    private static ItemStack order(Denomination denomination, int amount, int count) {
        // count is the stack size of the order and amount the number of pieces its single entry
        // asks for, so order(five, 2, 1) is one order for two coins.
        ItemStack order = new ItemStack(denomination.kind() == MoneyKind.COIN ? ModItems.COIN_ISSUANCE_ORDER.get() : ModItems.BILL_ISSUANCE_ORDER.get(), count);
        order.set(ModDataComponents.ISSUANCE_ORDER_DATA.get(), new IssuanceOrderData(denomination.currencyId(), "CRW", denomination.kind(),
                List.of(new IssuanceOrderData.Entry(denomination.id(), denomination.name(), amount))));
        return order;
    }

    private CurrencyIssuanceMachineBlockEntity place(Block block) {
        level.setBlock(AT, block.defaultBlockState(), 3);
        // assertInstanceOf returns the block entity already cast and fails the test if the block
        // created none.
        return assertInstanceOf(CurrencyIssuanceMachineBlockEntity.class, level.getBlockEntity(AT));
    }

    private long issued(Denomination denomination) {
        // Read from the saved data, because the local record still holds the count it was created
        // with.
        return data.getDenomination(denomination.id()).orElseThrow().issuedCount();
    }

    private IItemHandler handler(Direction side) {
        // A null side asks for the handler without a face.
        return level.getCapability(Capabilities.ItemHandler.BLOCK, AT, side);
    }

    @Test
    void minterStampsOneCoinPerEightyTicksUntilTheOrderIsUsedUp() {
        Denomination five = denomination(MoneyKind.COIN, 500L);
        CurrencyIssuanceMachineBlockEntity minter = place(ModBlocks.COIN_MINTER.get());
        minter.setItem(CurrencyIssuanceMachineBlockEntity.ORDER_SLOT, order(five, 2, 1));
        minter.setItem(CurrencyIssuanceMachineBlockEntity.MATERIAL_SLOT, new ItemStack(Items.IRON_NUGGET, 5));

        TestGame.tick(server, 29);
        assertTrue(minter.getItem(CurrencyIssuanceMachineBlockEntity.FIRST_OUTPUT_SLOT).isEmpty());
        // The 30th tick stamps the first coin; after 29 the output was still empty.
        TestGame.tick(server, 1);
        ItemStack coins = minter.getItem(CurrencyIssuanceMachineBlockEntity.FIRST_OUTPUT_SLOT);
        assertEquals(ModItems.COIN.get(), coins.getItem());
        assertEquals(five.id(), coins.get(ModDataComponents.MONEY_DATA.get()).denominationId());
        // Each coin uses one nugget: 5 becomes 4.
        assertEquals(4, minter.getItem(CurrencyIssuanceMachineBlockEntity.MATERIAL_SLOT).getCount());
        assertEquals(1, issued(five));
        assertEquals(500L, data.issuedValueHistoryForCurrency(currencyId).latestTotalIssuedValue());
        // The order stays in its slot; its entry's amount drops from 2 to 1.
        assertEquals(1, minter.getItem(CurrencyIssuanceMachineBlockEntity.ORDER_SLOT)
                .get(ModDataComponents.ISSUANCE_ORDER_DATA.get()).entries().getFirst().amount());

        // The next coin takes a full 80 ticks after the first.
        TestGame.tick(server, 80);
        assertEquals(2, minter.getItem(CurrencyIssuanceMachineBlockEntity.FIRST_OUTPUT_SLOT).getCount());
        // Once its amount reaches 0, the order leaves the slot.
        assertTrue(minter.getItem(CurrencyIssuanceMachineBlockEntity.ORDER_SLOT).isEmpty());
        assertEquals(2, issued(five));
        // Two coins of 500 give a total issued value of 1000.
        assertEquals(1000L, data.issuedValueHistoryForCurrency(currencyId).latestTotalIssuedValue());
    }

    @Test
    void printerTakesPaperAndSpeedsUpBillByBill() {
        Denomination ten = denomination(MoneyKind.BILL, 1000L);
        CurrencyIssuanceMachineBlockEntity printer = place(ModBlocks.BILL_PRINTER.get());
        // The printer's material slot refuses nuggets.
        assertFalse(printer.canPlaceItem(CurrencyIssuanceMachineBlockEntity.MATERIAL_SLOT, new ItemStack(Items.IRON_NUGGET)));
        printer.setItem(CurrencyIssuanceMachineBlockEntity.ORDER_SLOT, order(ten, 2, 1));
        printer.setItem(CurrencyIssuanceMachineBlockEntity.MATERIAL_SLOT, new ItemStack(Items.PAPER, 3));

        TestGame.tick(server, 119);
        assertTrue(printer.getItem(CurrencyIssuanceMachineBlockEntity.FIRST_OUTPUT_SLOT).isEmpty());
        // The first bill comes on tick 120.
        TestGame.tick(server, 1);
        assertEquals(ModItems.BILL.get(), printer.getItem(CurrencyIssuanceMachineBlockEntity.FIRST_OUTPUT_SLOT).getItem());
        // The second bill needs 115 ticks, five fewer than the first.
        TestGame.tick(server, 115);
        assertEquals(2, printer.getItem(CurrencyIssuanceMachineBlockEntity.FIRST_OUTPUT_SLOT).getCount());
        // Each bill uses one paper: 3 becomes 1.
        assertEquals(1, printer.getItem(CurrencyIssuanceMachineBlockEntity.MATERIAL_SLOT).getCount());
        assertTrue(printer.getItem(CurrencyIssuanceMachineBlockEntity.ORDER_SLOT).isEmpty());
        assertEquals(2, issued(ten));
    }

    /** A signal during the coin's recover phase holds it; once the signal goes the recovery finishes before the next stamp. */
    @Test
    void redstonePausesTheMinterWithoutLosingItsPlace() {
        Denomination five = denomination(MoneyKind.COIN, 500L);
        CurrencyIssuanceMachineBlockEntity minter = place(ModBlocks.COIN_MINTER.get());
        minter.setItem(CurrencyIssuanceMachineBlockEntity.ORDER_SLOT, order(five, 3, 1));
        minter.setItem(CurrencyIssuanceMachineBlockEntity.MATERIAL_SLOT, new ItemStack(Items.GOLD_NUGGET, 5));

        // At tick 40 the first coin, stamped on tick 30, is out and the next 80-tick cycle is 10
        // ticks in.
        TestGame.tick(server, 40);
        level.setPowered(AT.above(), true);
        // 200 powered ticks would cover more than two cycles, yet the count stays at 1.
        TestGame.tick(server, 200);
        assertEquals(1, minter.getItem(CurrencyIssuanceMachineBlockEntity.FIRST_OUTPUT_SLOT).getCount());
        level.setPowered(AT.above(), false);
        TestGame.tick(server, 69);
        assertEquals(1, minter.getItem(CurrencyIssuanceMachineBlockEntity.FIRST_OUTPUT_SLOT).getCount());
        // 69 unpowered ticks are not enough and the 70th stamps: 10 + 70 = 80, so the progress
        // made before the pause was kept.
        TestGame.tick(server, 1);
        assertEquals(2, minter.getItem(CurrencyIssuanceMachineBlockEntity.FIRST_OUTPUT_SLOT).getCount());
    }

    @Test
    void handlerTakesOrdersFromTheTopMaterialFromTheSidesAndGivesOutputBelow() {
        Denomination five = denomination(MoneyKind.COIN, 500L);
        CurrencyIssuanceMachineBlockEntity minter = place(ModBlocks.COIN_MINTER.get());

        // The order slot holds one order, so one of the two is returned.
        assertEquals(1, handler(Direction.UP).insertItem(0, order(five, 1, 2), false).getCount());
        assertEquals(1, minter.getItem(CurrencyIssuanceMachineBlockEntity.ORDER_SLOT).getCount());
        // With the order slot full, both orders come back.
        assertEquals(2, handler(Direction.UP).insertItem(0, order(five, 1, 2), false).getCount());
        // The top face takes no material, so all three nuggets come back.
        assertEquals(3, handler(Direction.UP).insertItem(0, new ItemStack(Items.IRON_NUGGET, 3), false).getCount());

        // A minter's material is not paper, so a side face refuses it.
        assertEquals(4, handler(Direction.NORTH).insertItem(0, new ItemStack(Items.PAPER, 4), false).getCount());
        // A simulated insert with no face accepts all three nuggets without changing the slot.
        assertTrue(handler(null).insertItem(0, new ItemStack(Items.IRON_NUGGET, 3), true).isEmpty());
        assertTrue(handler(Direction.WEST).insertItem(0, new ItemStack(Items.IRON_NUGGET, 3), false).isEmpty());
        // Only the real insert from the west side landed in the material slot.
        assertEquals(3, minter.getItem(CurrencyIssuanceMachineBlockEntity.MATERIAL_SLOT).getCount());
        // Material cannot be pulled back out through a side.
        assertTrue(handler(Direction.WEST).extractItem(0, 64, false).isEmpty());
        // The bottom face only gives output; it takes nothing in.
        assertEquals(3, handler(Direction.DOWN).insertItem(0, new ItemStack(Items.IRON_NUGGET, 3), false).getCount());

        TestGame.tick(server, 30);
        // A simulated extract reports the coin but leaves it in place.
        assertEquals(1, handler(Direction.DOWN).extractItem(0, 64, true).getCount());
        assertEquals(1, minter.getItem(CurrencyIssuanceMachineBlockEntity.FIRST_OUTPUT_SLOT).getCount());
        assertEquals(ModItems.COIN.get(), handler(Direction.DOWN).extractItem(0, 64, false).getItem());
        assertTrue(minter.getItem(CurrencyIssuanceMachineBlockEntity.FIRST_OUTPUT_SLOT).isEmpty());
    }

    @Test
    void menuShiftClicksIntoTheRightSlotsAndHoldsOneOrder() {
        Denomination five = denomination(MoneyKind.COIN, 500L);
        CurrencyIssuanceMachineBlockEntity minter = place(ModBlocks.COIN_MINTER.get());
        alice.getInventory().setItem(0, order(five, 1, 2));
        alice.getInventory().setItem(1, new ItemStack(Items.PAPER, 5));
        alice.getInventory().setItem(2, new ItemStack(Items.IRON_NUGGET, 10));
        alice.openMenu(minter);
        CurrencyIssuanceMachineMenu menu = assertInstanceOf(CurrencyIssuanceMachineMenu.class, alice.containerMenu);

        // Menu index 30 is hotbar slot 0; one order moves, because the order slot holds one.
        menu.clicked(30, 0, ClickType.QUICK_MOVE, alice);
        assertEquals(1, minter.getItem(CurrencyIssuanceMachineBlockEntity.ORDER_SLOT).getCount());
        assertEquals(1, alice.getInventory().getItem(0).getCount());
        menu.clicked(31, 0, ClickType.QUICK_MOVE, alice);
        // No machine slot takes paper, so all five stay.
        assertEquals(5, alice.getInventory().getItem(1).getCount());
        menu.clicked(32, 0, ClickType.QUICK_MOVE, alice);
        // All ten nuggets fit in the material slot.
        assertEquals(10, minter.getItem(CurrencyIssuanceMachineBlockEntity.MATERIAL_SLOT).getCount());

        menu.clicked(CurrencyIssuanceMachineBlockEntity.ORDER_SLOT, 0, ClickType.PICKUP, alice);
        menu.clicked(30, 0, ClickType.PICKUP, alice);
        // The first click drops the carried order back onto the matching one in slot 30, making 2;
        // the second picks both up.
        menu.clicked(30, 0, ClickType.PICKUP, alice);
        assertEquals(2, menu.getCarried().getCount());
        menu.clicked(CurrencyIssuanceMachineBlockEntity.ORDER_SLOT, 0, ClickType.PICKUP, alice);
        // Placing into the order slot takes only one, so one stays carried.
        assertEquals(1, menu.getCarried().getCount());
        assertEquals(1, minter.getItem(CurrencyIssuanceMachineBlockEntity.ORDER_SLOT).getCount());

        minter.setItem(CurrencyIssuanceMachineBlockEntity.FIRST_OUTPUT_SLOT, new ItemStack(ModItems.COIN.get(), 3));
        menu.clicked(CurrencyIssuanceMachineBlockEntity.FIRST_OUTPUT_SLOT, 0, ClickType.QUICK_MOVE, alice);
        assertTrue(minter.getItem(CurrencyIssuanceMachineBlockEntity.FIRST_OUTPUT_SLOT).isEmpty());
        // Output moves into the player slots from the end, so the coins land in hotbar slot 8.
        assertEquals(3, alice.getInventory().getItem(8).getCount());
        assertTrue(menu.stillValid(alice));
    }

    @Test
    void breakingTheMachineDropsWhatItHolds() {
        Denomination five = denomination(MoneyKind.COIN, 500L);
        CurrencyIssuanceMachineBlockEntity minter = place(ModBlocks.COIN_MINTER.get());
        minter.setItem(CurrencyIssuanceMachineBlockEntity.ORDER_SLOT, order(five, 1, 1));
        minter.setItem(CurrencyIssuanceMachineBlockEntity.MATERIAL_SLOT, new ItemStack(Items.IRON_NUGGET, 7));

        level.removeBlock(AT, false);
        // Dropped items are collected from a box two blocks larger on each side than the machine's
        // block.
        List<ItemStack> dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(AT).inflate(2.0)).stream().map(ItemEntity::getItem).toList();
        assertTrue(dropped.stream().anyMatch(stack -> stack.is(ModItems.COIN_ISSUANCE_ORDER.get())));
        // The nuggets may drop in several entities, so their counts are summed.
        assertEquals(7, dropped.stream().filter(stack -> stack.is(Items.IRON_NUGGET)).mapToInt(ItemStack::getCount).sum());
    }
}
