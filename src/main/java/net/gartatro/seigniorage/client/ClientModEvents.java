/*
 * Links each of the six mod menu types to the screen class that draws it. When a menu of that type
 * opens on the client, NeoForge calls the matching factory to build the screen. Each factory only
 * forwards the menu, player inventory and title to the screen's constructor.
 */
package net.gartatro.seigniorage.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.gartatro.seigniorage.client.screen.CashRegisterScreen;
import net.gartatro.seigniorage.client.screen.CurrencyDeskScreen;
import net.gartatro.seigniorage.client.screen.CurrencyIssuanceMachineScreen;
import net.gartatro.seigniorage.client.screen.VoucherBookScreen;
import net.gartatro.seigniorage.client.screen.VoucherViewScreen;
import net.gartatro.seigniorage.client.screen.WalletScreen;
import net.gartatro.seigniorage.menu.CashRegisterMenu;
import net.gartatro.seigniorage.menu.CurrencyDeskMenu;
import net.gartatro.seigniorage.menu.CurrencyIssuanceMachineMenu;
import net.gartatro.seigniorage.menu.ModMenuTypes;
import net.gartatro.seigniorage.menu.VoucherBookMenu;
import net.gartatro.seigniorage.menu.VoucherViewMenu;
import net.gartatro.seigniorage.menu.WalletMenu;

@EventBusSubscriber(modid = "seigniorage", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // The cast assumes this menu type only ever produces a CurrencyDeskMenu. If a menu type
        // and a cast are paired wrongly, a ClassCastException is thrown when that screen opens,
        // not at registration, so pairings must be kept in step with ModMenuTypes.
        event.register(ModMenuTypes.CURRENCY_DESK.get(), (menu, playerInventory, title) -> new CurrencyDeskScreen((CurrencyDeskMenu) menu, playerInventory, title));
        event.register(ModMenuTypes.CASH_REGISTER.get(), (menu, playerInventory, title) -> new CashRegisterScreen((CashRegisterMenu) menu, playerInventory, title));
        event.register(ModMenuTypes.CURRENCY_ISSUANCE_MACHINE.get(), (menu, playerInventory, title) -> new CurrencyIssuanceMachineScreen((CurrencyIssuanceMachineMenu) menu, playerInventory, title));
        event.register(ModMenuTypes.WALLET.get(), (menu, playerInventory, title) -> new WalletScreen((WalletMenu) menu, playerInventory, title));
        event.register(ModMenuTypes.VOUCHER_BOOK.get(), (menu, playerInventory, title) -> new VoucherBookScreen((VoucherBookMenu) menu, playerInventory, title));
        event.register(ModMenuTypes.VOUCHER_VIEW.get(), (menu, playerInventory, title) -> new VoucherViewScreen((VoucherViewMenu) menu, playerInventory, title));
    }
}
