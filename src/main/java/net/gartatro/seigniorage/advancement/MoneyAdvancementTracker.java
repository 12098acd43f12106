package net.gartatro.seigniorage.advancement;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.gartatro.seigniorage.Seigniorage;
import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.economy.GroupMember;
import net.gartatro.seigniorage.economy.GroupRole;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.money.WalletContents;
import net.gartatro.seigniorage.registry.ModDataComponents;

/**
 * Checks player-held money and grants presence-based currency advancements.
 *
 * <p>The tracker scans the player's inventory and wallet item data, resolves each note against the
 * server's economy records, and grants advancements based on distinct currencies and foreign discontinued denominations.
 */
public final class MoneyAdvancementTracker {
	private static final ResourceLocation THE_ISSUE_BEGAN_ADVANCEMENT_ID =
			ResourceLocation.fromNamespaceAndPath(Seigniorage.MOD_ID, "currency/the_issue_began");
	private static final ResourceLocation AMATEUR_NUMISMATIST_ADVANCEMENT_ID =
			ResourceLocation.fromNamespaceAndPath(Seigniorage.MOD_ID, "currency/amateur_numismatist");
	private static final ResourceLocation PROFESSIONAL_NUMISMATIST_ADVANCEMENT_ID =
			ResourceLocation.fromNamespaceAndPath(Seigniorage.MOD_ID, "currency/professional_numismatist");
	private static final ResourceLocation INFLATION_CONTROL_ADVANCEMENT_ID =
			ResourceLocation.fromNamespaceAndPath(Seigniorage.MOD_ID, "currency/inflation_control");
	private static final ResourceLocation NOTGELD_ADVANCEMENT_ID =
			ResourceLocation.fromNamespaceAndPath(Seigniorage.MOD_ID, "currency/notgeld");
	private static final ResourceLocation WRITE_VOUCHER_ADVANCEMENT_ID =
			ResourceLocation.fromNamespaceAndPath(Seigniorage.MOD_ID, "currency/voucher_writer");
	private static final ResourceLocation PAY_AS_CUSTOMER_ADVANCEMENT_ID =
			ResourceLocation.fromNamespaceAndPath(Seigniorage.MOD_ID, "currency/customer_checkout");
	private static final ResourceLocation MOVE_MONEY_IN_SAFE_ADVANCEMENT_ID =
			ResourceLocation.fromNamespaceAndPath(Seigniorage.MOD_ID, "currency/safe_mover");
	private static final ResourceLocation BREAK_NETHERITE_SAFE_ADVANCEMENT_ID =
			ResourceLocation.fromNamespaceAndPath(Seigniorage.MOD_ID, "currency/break_netherite_safe");
	/**
	 * Stores the game tick of the last scan in the player's persistent data.
	 */
	private static final String LAST_SCAN_TIME_TAG = "seigniorage.money_advancement_scan_time";

	private MoneyAdvancementTracker() {
	}

	/**
	 * Checks one player's held notes at most once per game tick.
	 */
	public static void checkHeldMoney(ServerPlayer player) {
		long gameTime = player.level().getGameTime();
		// A second call within the same tick returns here, so several events per tick cost one
		// scan.
		if (player.getPersistentData().getLong(LAST_SCAN_TIME_TAG) == gameTime) {
			return;
		}
		player.getPersistentData().putLong(LAST_SCAN_TIME_TAG, gameTime);

		EconomySavedData data = EconomySavedData.get(player.serverLevel());
		UUID playerId = player.getUUID();
		Set<UUID> heldCurrencyIds = new HashSet<>();
		Set<UUID> foreignDiscontinuedDenominationIds = new HashSet<>();
		boolean holdsOwnCurrency = false;

		// Every slot the inventory container reports is scanned, not just the hotbar.
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			ItemStack stack = player.getInventory().getItem(slot);
			if (stack.isEmpty()) {
				continue;
			}

			// With |= the flag stays true once any stack holds the player's own currency.
			holdsOwnCurrency |= scanStack(stack, data, playerId, heldCurrencyIds, foreignDiscontinuedDenominationIds);
			// Once all three thresholds are met, further slots cannot change which advancements
			// are granted.
			if (holdsOwnCurrency && heldCurrencyIds.size() >= 4 && foreignDiscontinuedDenominationIds.size() >= 4) {
				break;
			}
		}

		if (holdsOwnCurrency) {
			ModAdvancements.award(player, THE_ISSUE_BEGAN_ADVANCEMENT_ID, "hold_own_definition");
		}
		// Sets count distinct ids, so many notes of one currency count once toward the four.
		if (heldCurrencyIds.size() >= 4) {
			ModAdvancements.award(player, AMATEUR_NUMISMATIST_ADVANCEMENT_ID, "hold_four_currencies");
		}
		if (foreignDiscontinuedDenominationIds.size() >= 4) {
			ModAdvancements.award(player, PROFESSIONAL_NUMISMATIST_ADVANCEMENT_ID, "hold_four_foreign_discontinued_denominations");
		}
	}

	/**
	 * Grants the creative-decommissioning advancement.
	 */
	public static void awardInflationControl(ServerPlayer player) {
		ModAdvancements.award(player, INFLATION_CONTROL_ADVANCEMENT_ID, "decommission_money_creatively");
	}

	/**
	 * Grants the Notgeld advancement for neutralizing money.
	 */
	public static void awardNotgeld(ServerPlayer player) {
		ModAdvancements.award(player, NOTGELD_ADVANCEMENT_ID, "neutralize_money");
	}

	/**
	 * Grants the voucher advancement after a player writes a voucher.
	 */
	public static void awardVoucherWriter(ServerPlayer player) {
		ModAdvancements.award(player, WRITE_VOUCHER_ADVANCEMENT_ID, "write_voucher");
	}

	/**
	 * Grants the customer checkout advancement after paying as a customer.
	 */
	public static void awardCustomerCheckout(ServerPlayer player) {
		ModAdvancements.award(player, PAY_AS_CUSTOMER_ADVANCEMENT_ID, "pay_as_customer");
	}

	/**
	 * Grants the safe-mover advancement after moving money in a safe.
	 */
	public static void awardSafeMover(ServerPlayer player) {
		ModAdvancements.award(player, MOVE_MONEY_IN_SAFE_ADVANCEMENT_ID, "move_money_in_safe");
	}

	/**
	 * Grants the advancement for breaking a Netherite safe.
	 */
	public static void awardBreakNetheriteSafe(ServerPlayer player) {
		ModAdvancements.award(player, BREAK_NETHERITE_SAFE_ADVANCEMENT_ID, "break_netherite_safe");
	}

	/**
	 * Scans a stack and any wallet contents it carries.
	 */
	private static boolean scanStack(
			ItemStack stack,
			EconomySavedData data,
			UUID playerId,
			Set<UUID> heldCurrencyIds,
			Set<UUID> foreignDiscontinuedDenominationIds) {
		boolean holdsOwnCurrency = false;

		MoneyItemData looseMoney = stack.get(ModDataComponents.MONEY_DATA.get());
		if (looseMoney != null) {
			holdsOwnCurrency |= registerMoney(looseMoney, data, playerId, heldCurrencyIds, foreignDiscontinuedDenominationIds);
		}

		// One stack may carry both loose money data and wallet contents, and both are checked.
		// Wallet contents are read one level deep: stored stacks are checked only for money data.
		WalletContents walletContents = stack.get(ModDataComponents.WALLET_CONTENTS.get());
		if (walletContents != null) {
			for (ItemStack stored : walletContents.stacks()) {
				if (stored.isEmpty()) {
					continue;
				}

				MoneyItemData walletMoney = stored.get(ModDataComponents.MONEY_DATA.get());
				if (walletMoney != null) {
					holdsOwnCurrency |= registerMoney(walletMoney, data, playerId, heldCurrencyIds, foreignDiscontinuedDenominationIds);
				}
			}
		}

		return holdsOwnCurrency;
	}

	/**
	 * Records one note if it carries a monetary value and returns whether it belongs to the player's own currency.
	 */
	private static boolean registerMoney(
			MoneyItemData money,
			EconomySavedData data,
			UUID playerId,
			Set<UUID> heldCurrencyIds,
			Set<UUID> foreignDiscontinuedDenominationIds) {
		// Notes without monetary value count toward none of the advancements.
		if (!money.hasMonetaryValue()) {
			return false;
		}

		// The currency is counted before the lookup, so a note whose currency record is missing
		// still counts toward the four currencies, but never as own or foreign discontinued.
		heldCurrencyIds.add(money.currencyId());

		Currency currency = data.getCurrency(money.currencyId()).orElse(null);
		if (currency == null) {
			return false;
		}

		UUID ownerId = ownerPlayerId(data, currency);
		boolean ownCurrency = playerId.equals(ownerId);
		// Discontinued notes of the player's own currency are excluded. Counting is by
		// denomination id, so repeated notes of one denomination count once.
		if (money.discontinued() && !ownCurrency) {
			foreignDiscontinuedDenominationIds.add(money.denominationId());
		}
		return ownCurrency;
	}

	/**
	 * Returns the player id for the owning group's owner, or an unused sentinel id if missing.
	 */
	private static UUID ownerPlayerId(EconomySavedData data, Currency currency) {
		// The first OWNER member found is taken as the owner.
		for (GroupMember member : data.groupMembers(currency.ownerGroupId())) {
			if (member.role() == GroupRole.OWNER) {
				return member.player().playerId();
			}
		}
		// A broken economy record should not crash held-money scans. Return a UUID that cannot match
		// a real player so the currency simply does not count as the holder's own currency.
		return new UUID(0L, 0L);
	}
}
