/*
 * Declares the mod's menu types in a deferred register under the "seigniorage" namespace. Each
 * type is built through IMenuTypeExtension.create, so its client-side factory receives the
 * extra-data buffer the server wrote when opening the menu. The register has to be attached to the
 * mod event bus through register before registration runs, because every menu constructor resolves
 * its own type with get().
 */
package net.gartatro.seigniorage.menu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenuTypes {
	public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, "seigniorage");

	public static final DeferredHolder<MenuType<?>, MenuType<CurrencyDeskMenu>> CURRENCY_DESK = MENU_TYPES.register("currency_desk", () -> IMenuTypeExtension.create(CurrencyDeskMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<CashRegisterMenu>> CASH_REGISTER = MENU_TYPES.register("cash_register", () -> IMenuTypeExtension.create(CashRegisterMenu::new));
	/**
	 * Unlike the other factories, this one discards the extra-data buffer and builds the menu from
	 * only the container id and inventory.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<CurrencyIssuanceMachineMenu>> CURRENCY_ISSUANCE_MACHINE = MENU_TYPES.register("currency_issuance_machine", () -> IMenuTypeExtension.create((containerId, inventory, extraData) -> new CurrencyIssuanceMachineMenu(containerId, inventory)));
	public static final DeferredHolder<MenuType<?>, MenuType<WalletMenu>> WALLET = MENU_TYPES.register("wallet", () -> IMenuTypeExtension.create(WalletMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<VoucherBookMenu>> VOUCHER_BOOK = MENU_TYPES.register("voucher_book", () -> IMenuTypeExtension.create(VoucherBookMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<VoucherViewMenu>> VOUCHER_VIEW = MENU_TYPES.register("voucher_view", () -> IMenuTypeExtension.create(VoucherViewMenu::new));

	private ModMenuTypes() {
	}

	/**
	 * Call once during mod construction with the mod event bus; until then none of the holders
	 * above are bound.
	 */
	public static void register(IEventBus eventBus) {
		MENU_TYPES.register(eventBus);
	}
}
