/*
 * Registers a single creative tab in the "seigniorage" namespace, showing the currency desk as its
 * icon and listing six blocks followed by five items. The tab entry is deferred, so the icon and
 * item lookups run only after the blocks and items are registered, and register must be handed the
 * mod event bus for the tab to exist at all.
 */
package net.gartatro.seigniorage.item;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.gartatro.seigniorage.block.ModBlocks;

public final class ModCreativeModeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "seigniorage");

    /**
     * The builder lambda and the icon supplier run lazily, so ModBlocks and ModItems entries are
     * resolved only once the tab is built.
     */
    public static final Supplier<CreativeModeTab> SEIGNIORAGE_TAB = CREATIVE_MODE_TABS.register("seigniorage",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("creativetab.seigniorage.seigniorage"))
                    .icon(() -> new ItemStack(ModBlocks.CURRENCY_DESK.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(ModBlocks.CURRENCY_DESK.get());
                        output.accept(ModBlocks.CASH_REGISTER.get());
                        output.accept(ModBlocks.SAFE.get());
                        output.accept(ModBlocks.NETHERITE_SAFE.get());
                        output.accept(ModBlocks.COIN_MINTER.get());
                        output.accept(ModBlocks.BILL_PRINTER.get());
                        output.accept(ModItems.COIN_ISSUANCE_ORDER.get());
                        output.accept(ModItems.BILL_ISSUANCE_ORDER.get());
                        output.accept(ModItems.WALLET.get());
                        output.accept(ModItems.VOUCHER.get());
                        output.accept(ModItems.VOUCHER_BOOK.get());
                    })
                    .build());

    private ModCreativeModeTabs() {
    }

    /**
     * Attaches the deferred register to the given bus; the tab is registered only if this is
     * called during mod setup.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
