/*
 * Declares the mod's nine items in the "seigniorage" namespace through one deferred register. Each
 * lambda builds its item only when the registry event runs, so the static fields hold handles that
 * must not be resolved before then. register attaches the register to the mod event bus, and other
 * classes, such as the creative tab, look items up through these handles.
 */
package net.gartatro.seigniorage.item;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.gartatro.seigniorage.money.MoneyKind;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("seigniorage");

    /**
     * Coins, bills, the neutralized forms, orders and vouchers all stack to 64.
     */
    public static final DeferredItem<CoinItem> COIN = ITEMS.register("coin",
            () -> new CoinItem(new Item.Properties().stacksTo(64)));

    public static final DeferredItem<BillItem> BILL = ITEMS.register("bill",
            () -> new BillItem(new Item.Properties().stacksTo(64)));

    public static final DeferredItem<NeutralizedCoinItem> NEUTRALIZED_COIN = ITEMS.register("neutralized_coin",
            () -> new NeutralizedCoinItem(new Item.Properties().stacksTo(64)));

    public static final DeferredItem<NeutralizedBillItem> NEUTRALIZED_BILL = ITEMS.register("neutralized_bill",
            () -> new NeutralizedBillItem(new Item.Properties().stacksTo(64)));

    /**
     * Both issuance orders share one class and differ only in the MoneyKind given here.
     */
    public static final DeferredItem<IssuanceOrderItem> COIN_ISSUANCE_ORDER = ITEMS.register("coin_issuance_order",
            () -> new IssuanceOrderItem(new Item.Properties().stacksTo(64), MoneyKind.COIN));

    public static final DeferredItem<IssuanceOrderItem> BILL_ISSUANCE_ORDER = ITEMS.register("bill_issuance_order",
            () -> new IssuanceOrderItem(new Item.Properties().stacksTo(64), MoneyKind.BILL));

    /**
     * The wallet uses default item properties with no stack or durability setting.
     */
    public static final DeferredItem<WalletItem> WALLET = ITEMS.register("wallet",
            () -> new WalletItem(new Item.Properties()));

    public static final DeferredItem<VoucherItem> VOUCHER = ITEMS.register("voucher",
            () -> new VoucherItem(new Item.Properties().stacksTo(64)));

    /**
     * Giving a durability of 256 also limits the voucher book to one item per stack.
     */
    public static final DeferredItem<VoucherBookItem> VOUCHER_BOOK = ITEMS.register("voucher_book",
            () -> new VoucherBookItem(new Item.Properties().durability(256)));

    private ModItems() {
    }

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
