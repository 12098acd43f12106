/*
 * Registers the mod's item data component types under the seigniorage namespace, one for each
 * money-related value class. Every component is configured the same way: a persistent Codec for
 * saving, a StreamCodec for network sync, and cached encoding. Each value class must therefore
 * provide both CODEC and STREAM_CODEC, and the two must describe the same data.
 */
package net.gartatro.seigniorage.registry;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.gartatro.seigniorage.money.IssuanceOrderData;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.money.StoredReserveData;
import net.gartatro.seigniorage.money.VoucherData;
import net.gartatro.seigniorage.money.WalletContents;

public final class ModDataComponents {
    /**
     * createDataComponents returns the specialized register whose registerComponentType takes a
     * builder operator instead of a finished supplier.
     */
    public static final DeferredRegister.DataComponents REGISTRAR =
        DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "seigniorage");

    /**
     * persistent has the component saved with its stack through the Codec, and networkSynchronized
     * sends it over the network through the StreamCodec. cacheEncoding lets encoded results be
     * reused for equal values instead of being encoded again each time.
     */
    public static final Supplier<DataComponentType<MoneyItemData>> MONEY_DATA = REGISTRAR.registerComponentType(
        "money_data",
        builder -> builder
            .persistent(MoneyItemData.CODEC)
            .networkSynchronized(MoneyItemData.STREAM_CODEC)
            .cacheEncoding()
    );

    public static final Supplier<DataComponentType<IssuanceOrderData>> ISSUANCE_ORDER_DATA = REGISTRAR.registerComponentType(
        "issuance_order_data",
        builder -> builder
            .persistent(IssuanceOrderData.CODEC)
            .networkSynchronized(IssuanceOrderData.STREAM_CODEC)
            .cacheEncoding()
    );

    public static final Supplier<DataComponentType<WalletContents>> WALLET_CONTENTS = REGISTRAR.registerComponentType(
        "wallet_contents",
        builder -> builder
            .persistent(WalletContents.CODEC)
            .networkSynchronized(WalletContents.STREAM_CODEC)
            .cacheEncoding()
    );

    public static final Supplier<DataComponentType<VoucherData>> VOUCHER_DATA = REGISTRAR.registerComponentType(
        "voucher_data",
        builder -> builder
            .persistent(VoucherData.CODEC)
            .networkSynchronized(VoucherData.STREAM_CODEC)
            .cacheEncoding()
    );

    public static final Supplier<DataComponentType<StoredReserveData>> STORED_RESERVE_DATA = REGISTRAR.registerComponentType(
        "stored_reserve_data",
        builder -> builder
            .persistent(StoredReserveData.CODEC)
            .networkSynchronized(StoredReserveData.STREAM_CODEC)
            .cacheEncoding()
    );

    private ModDataComponents() {
    }
}
