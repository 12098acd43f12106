/*
 * Handles the server side of every cash register packet. Each public handler queues its work on
 * the server thread and then checks the request again. For most handlers the sender must be a
 * server player, the open CashRegisterMenu must be at the packet's position, the chunk must be
 * loaded and a CashRegisterBlockEntity must be there, and some handlers also require permission to
 * manage it. Money moves read the register's Reserve from EconomySavedData, rebuild it as a new
 * copy with withAddedCount and withRemovedCount, and store it with putReserve. The handler then
 * syncs the player's inventory and the register's viewers. Option requests reply through
 * sendWithdrawOptions or sendPaymentOptions. Payment runs as: request options, submit an offer,
 * accept it, then execute, or execute directly on an exact match.
 */
package net.gartatro.seigniorage.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalLong;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.gartatro.seigniorage.advancement.MoneyAdvancementTracker;
import net.gartatro.seigniorage.block.entity.CashRegisterBlockEntity;
import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.economy.EconomyService;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.economy.Reserve;
import net.gartatro.seigniorage.menu.CashRegisterMenu;
import net.gartatro.seigniorage.registry.ModDataComponents;

/**
 * Holds only static handlers and helpers, so it keeps no state of its own; all shared state lives
 * in the block entity and in EconomySavedData.
 */
public final class ServerCashRegisterPayloadHandler {
	private ServerCashRegisterPayloadHandler() {
	}

	/**
	 * Toggles the register lock. Unlike the other handlers it does not require an open
	 * CashRegisterMenu or check canManage here; it hands the player to toggleLock.
	 */
	public static void handleToggleLock(
			ToggleCashRegisterLockPayload payload,
			IPayloadContext context
	) {
		// enqueueWork runs the lambda on the main server thread, so the block entity and the saved
		// data are read and written from the game thread, not the network thread.
		context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) {
				return;
			}

			// Checking isLoaded before getBlockEntity keeps a position taken from the packet from
			// pulling in an unloaded chunk.
			if (!player.level().isLoaded(payload.blockPos())) {
				return;
			}

			if (player.level().getBlockEntity(payload.blockPos()) instanceof CashRegisterBlockEntity cashRegister) {
				cashRegister.toggleLock(player);
			}
		});
	}

	/**
	 * Moves count units of one denomination in the direction given by the payload. Every rejection
	 * returns silently with no reply to the client.
	 */
	public static void handleMoveMoney(
			MoveCashRegisterMoneyPayload payload,
			IPayloadContext context
	) {
		context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) {
				return;
			}

			if (!(player.containerMenu instanceof CashRegisterMenu menu)) {
				return;
			}

			// The menu position must equal the payload position, so a packet can only act on the
			// register the player has open. A count of zero or less is rejected because a negative
			// count would reverse the move.
			if (!menu.blockPos().equals(payload.blockPos())
					|| !player.level().isLoaded(payload.blockPos())
					|| payload.denominationId() == null
					|| payload.count() <= 0L) {
				return;
			}

			if (!(player.level().getBlockEntity(payload.blockPos()) instanceof CashRegisterBlockEntity cashRegister)) {
				return;
			}

			if (!cashRegister.canManage(player)) {
				return;
			}

			// ensureReserveExists runs first so a register with no stored reserve gets one;
			// reserve(data) then reads it from the saved data.
			cashRegister.ensureReserveExists();
			EconomySavedData data = EconomySavedData.get(player.serverLevel());
			Reserve reserve = cashRegister.reserve(data);

			long count = payload.count();
			boolean changed = false;

			if (payload.direction() == MoveCashRegisterMoneyPayload.Direction.PLAYER_TO_REGISTER) {
				// Deposit from player inventory+wallets into register stock.
				if (!canAddDenominations(reserve, count)) {
					return;
				}

				// Capacity is checked before anything leaves the player, and the items are removed
				// before the reserve is written, so the register only gains stock after the player
				// has lost it. For example, with a capacity of 64 and 60 units stored, a count of
				// 5 fails because only 4 fit.
				if (!EconomyService.removeDenominationFromPlayer(player, payload.denominationId(), count)) {
					return;
				}

				changed = true;
				// The stored reserve is replaced by a rebuilt copy; the Reserve read above is not
				// changed in place.
				data.putReserve(withAddedCount(reserve, payload.denominationId(), count));
			} else {
				// Withdraw from register stock into player inventory/wallets.
				long available = reserve.denominationCounts().getOrDefault(payload.denominationId(), 0L);
				// A denomination missing from the register counts as 0, so any positive count for
				// it is refused.
				if (available < count) {
					return;
				}

				// Stock is reduced only after giveToPlayerPreferWallet reports success.
				if (!giveToPlayerPreferWallet(player, data, payload.denominationId(), count)) {
					return;
				}

				changed = true;
				data.putReserve(withRemovedCount(reserve, payload.denominationId(), count));
			}

			if (changed) {
				// The player's inventory is pushed first, then the reserve goes to every viewer of
				// the register, and the advancement check comes last.
				syncPlayerInventoryViews(player);
				cashRegister.syncReserveToViewers();
				awardSafeMoverIfApplicable(player, cashRegister);
			}
		});
	}

	/**
	 * Applies a batch of per-denomination changes. A positive delta moves money from the player to
	 * the register and a negative delta moves it back. Everything is checked before any item
	 * moves.
	 */
	public static void handleConfirmMoves(
			ConfirmCashRegisterMovesPayload payload,
			IPayloadContext context
	) {
        context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) {
				return;
			}

			if (!(player.containerMenu instanceof CashRegisterMenu menu)) {
				return;
			}

			if (!menu.blockPos().equals(payload.blockPos()) || !player.level().isLoaded(payload.blockPos())) {
				return;
			}

			if (!(player.level().getBlockEntity(payload.blockPos()) instanceof CashRegisterBlockEntity cashRegister)) {
				return;
			}

			if (!cashRegister.canManage(player)) {
				return;
			}

			cashRegister.ensureReserveExists();
			EconomySavedData data = EconomySavedData.get(player.serverLevel());
			Reserve reserve = cashRegister.reserve(data);
			Reserve playerReserve = EconomyService.runtimeReserveFromPlayer(player);

			// The LinkedHashMap keeps first-seen order, and merge adds duplicate entries together.
			// For example, (A,+3), (A,-1), (B,-2) become A=+2 and B=-2. An entry whose sum is 0
			// stays in the map and is passed over by both loops.
			Map<UUID, Integer> deltas = new LinkedHashMap<>();
			for (ConfirmCashRegisterMovesPayload.Entry entry : payload.entries()) {
				if (entry == null || entry.denominationId() == null || entry.deltaToRegister() == 0) {
					continue;
				}

				deltas.merge(entry.denominationId(), entry.deltaToRegister(), Integer::sum);
			}

			// With nothing to apply, the handler returns before any store or sync.
			if (deltas.isEmpty()) {
				return;
			}

			// Holds the signed sum of all deltas. With A=+2 and B=-2 the sum is 0, so the capacity
			// check below passes even if the register is full.
			long netDeltaToReserve = 0L;

			for (Map.Entry<UUID, Integer> entry : deltas.entrySet()) {
				UUID denominationId = entry.getKey();
				int delta = entry.getValue();
				netDeltaToReserve += delta;

				// Deposits are checked against a snapshot of what the player carries and
				// withdrawals against the register stock. The cast to long before negation keeps
				// Integer.MIN_VALUE from overflowing.
				if (delta > 0) {
					long available = playerReserve.denominationCounts().getOrDefault(denominationId, 0L);
					if (available < delta) {
						return;
					}
				} else {
					long available = reserve.denominationCounts().getOrDefault(denominationId, 0L);
					if (available < -(long) delta) {
						return;
					}
				}
			}

			// Only the net increase is checked against capacity, because withdrawals in the same
			// batch free space. For example, with a capacity of 100 and 98 stored, +5 of A and -4
			// of B gives a net of +1, which fits.
			if (!canApplyNetDelta(reserve, netDeltaToReserve)) {
				return;
			}

			// The reserve is rebuilt through the loop and stored once, after all moves. A move that
			// fails ends the loop, and the moves made before it are still stored.
			Reserve updatedReserve = reserve;
			for (Map.Entry<UUID, Integer> entry : deltas.entrySet()) {
				UUID denominationId = entry.getKey();
				int delta = entry.getValue();

				if (delta > 0) {
					if (!EconomyService.removeDenominationFromPlayer(player, denominationId, delta)) {
						break;
					}

					updatedReserve = withAddedCount(updatedReserve, denominationId, delta);
				} else if (delta < 0) {
					// Turns the negative delta into the positive amount that is given to the
					// player and removed from stock.
					int amount = -delta;
					if (!giveToPlayerPreferWallet(player, data, denominationId, amount)) {
						break;
					}

					updatedReserve = withRemovedCount(updatedReserve, denominationId, amount);
				}
			}

			data.putReserve(updatedReserve);
			// The sync runs even after an early break, so client views match whatever moves did
			// happen.
			syncPlayerInventoryViews(player);
			cashRegister.syncReserveToViewers();
			awardSafeMoverIfApplicable(player, cashRegister);
        });
	}

	/**
	 * Copies the counts into a new LinkedHashMap and adds count to the entry, creating it when
	 * absent, so the input reserve is left untouched. For example, {A:3} plus 2 of A gives {A:5}.
	 * The id and capacity carry over, and no capacity check happens here.
	 */
	private static Reserve withAddedCount(
			Reserve reserve,
			UUID denominationId,
			long count
	) {
        Map<UUID, Long> counts = new LinkedHashMap<>(reserve.denominationCounts());
        counts.merge(denominationId, count, Long::sum);
        return new Reserve(reserve.id(), reserve.maxTotalDenominations(), counts);
    }

	/**
	 * Subtracts from a copy and removes the key when the result is zero or less, so the map never
	 * keeps a non-positive count. For example, {A:3} minus 3 drops A, and so does minus 5.
	 */
	private static Reserve withRemovedCount(
			Reserve reserve,
			UUID denominationId,
			long count
	) {
        Map<UUID, Long> counts = new LinkedHashMap<>(reserve.denominationCounts());
        long updated = counts.getOrDefault(denominationId, 0L) - count;
        if (updated > 0L) {
            counts.put(denominationId, updated);
        } else {
            counts.remove(denominationId);
        }

        return new Reserve(reserve.id(), reserve.maxTotalDenominations(), counts);
    }

	/**
	 * Moves all money in one direction. A deposit needs the whole carried total to fit before it
	 * starts. In either direction, a denomination whose move fails is skipped and the rest still
	 * move.
	 */
	public static void handleMoveAll(
			net.gartatro.seigniorage.network.MoveCashRegisterAllPayload payload,
			IPayloadContext context
	) {
        context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) {
				return;
			}

			if (!(player.containerMenu instanceof CashRegisterMenu menu)) {
				return;
			}

			if (!menu.blockPos().equals(payload.blockPos()) || !player.level().isLoaded(payload.blockPos())) {
				return;
			}

			if (!(player.level().getBlockEntity(payload.blockPos()) instanceof CashRegisterBlockEntity cashRegister)) {
				return;
			}

			if (!cashRegister.canManage(player)) {
				return;
			}

			cashRegister.ensureReserveExists();
			EconomySavedData data = EconomySavedData.get(player.serverLevel());
			Reserve reserve = cashRegister.reserve(data);

			if (payload.direction() == MoveCashRegisterAllPayload.Direction.PLAYER_TO_REGISTER) {
				// Deposit all liquid money currently carried by the player.
				Reserve runtime = EconomyService.runtimeReserveFromPlayer(player);
				// A player carrying no money gets no store, no sync and no award.
				if (runtime.denominationCounts().isEmpty()) {
					return;
				}

				// The count is in units, not value. For example, carrying 10 of one denomination
				// and 3 of another needs 13 free places; with 10 free, nothing moves.
				long runtimeTotal = totalDenominationCount(runtime);
				if (!canAddDenominations(reserve, runtimeTotal)) {
					return;
				}

				Reserve updated = reserve;
				for (Map.Entry<UUID, Long> entry : runtime.denominationCounts().entrySet()) {
					if (entry.getValue() == null || entry.getValue() <= 0) {
						continue;
					}

					UUID denomId = entry.getKey();
					long count = entry.getValue();

					// A failed removal skips only this denomination, so a partial deposit is
					// possible.
					if (!EconomyService.removeDenominationFromPlayer(player, denomId, count)) {
						continue;
					}

					updated = withAddedCount(updated, denomId, count);
				}

				data.putReserve(updated);
				syncPlayerInventoryViews(player);
				cashRegister.syncReserveToViewers();
				// When nothing moved, updated is still the same object as reserve, so the award is
				// skipped.
				if (!updated.equals(reserve)) {
					awardSafeMoverIfApplicable(player, cashRegister);
				}
			} else {
				// Withdraw all stock currently stored in the register into player inventory/wallets.
				Map<UUID, Long> counts = reserve.denominationCounts();
				if (counts.isEmpty()) {
					return;
				}

				Reserve updated = reserve;
				// Iterates the original reserve's map while building updated from fresh copies, so
				// removing keys from updated does not disturb the iteration.
				for (Map.Entry<UUID, Long> entry : counts.entrySet()) {
					if (entry.getValue() == null || entry.getValue() <= 0) {
						continue;
					}

					UUID denomId = entry.getKey();
					long count = entry.getValue();

					// Giving has no capacity limit on the register side; a denomination that
					// cannot be given keeps its stock and the loop goes on.
					if (!giveToPlayerPreferWallet(player, data, denomId, count)) {
						continue;
					}

					updated = withRemovedCount(updated, denomId, count);
				}

				data.putReserve(updated);
				syncPlayerInventoryViews(player);
				cashRegister.syncReserveToViewers();
				if (!updated.equals(reserve)) {
					awardSafeMoverIfApplicable(player, cashRegister);
				}
			}
        });
	}

	/**
	 * Computes deposit or withdraw suggestions for an amount typed by the player. Unlike the move
	 * handlers, every rejection sends a reply with a status message, so the client screen always
	 * gets an answer.
	 */
	public static void handleRequestWithdrawOptions(
			RequestCashRegisterWithdrawOptionsPayload payload,
			IPayloadContext context
	) {
        context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) {
				return;
			}

			if (!(player.containerMenu instanceof CashRegisterMenu menu)) {
				// Rejections before the input is read send an empty code and a target of 0.
				sendWithdrawOptions(
						player,
						payload.blockPos(),
						payload.direction(),
						"",
						0L,
						"Cash register is not available.",
						null,
						null
				);
				return;
			}

			if (!menu.blockPos().equals(payload.blockPos()) || !player.level().isLoaded(payload.blockPos())) {
				sendWithdrawOptions(
						player,
						payload.blockPos(),
						payload.direction(),
						"",
						0L,
						"Cash register is not available.",
						null,
						null
				);
				return;
			}

			if (!(player.level().getBlockEntity(payload.blockPos()) instanceof CashRegisterBlockEntity cashRegister)) {
				sendWithdrawOptions(
						player,
						payload.blockPos(),
						payload.direction(),
						"",
						0L,
						"Cash register is not available.",
						null,
						null
				);
				return;
			}

			// Unlike the move handlers, a player who may not manage the register gets a message
			// that names this reason.
			if (!cashRegister.canManage(player)) {
				sendWithdrawOptions(
						player,
						payload.blockPos(),
						payload.direction(),
						"",
						0L,
						"You cannot manage this cash register.",
						null,
						null
				);
				return;
			}

			cashRegister.ensureReserveExists();
			EconomySavedData data = EconomySavedData.get(player.serverLevel());
			// The direction picks the source: the money the player carries for a deposit, or the
			// register stock for a withdrawal.
			Reserve sourceReserve = payload.direction() == RequestCashRegisterWithdrawOptionsPayload.Direction.PLAYER_TO_REGISTER
					? EconomyService.runtimeReserveFromPlayer(player)
					: cashRegister.reserve(data);
			// The code is normalized before the blank check. parse gives an empty OptionalLong
			// when the text cannot be read as an amount.
			String normalizedCode = EconomySavedData.normalizeCode(payload.currencyCode());
			OptionalLong parsedAmount = MoneyMath.parse(payload.amount());

			if (normalizedCode.isBlank()) {
				sendWithdrawOptions(
						player,
						payload.blockPos(),
						payload.direction(),
						"",
						0L,
						"Enter a currency code.",
						null,
						null
				);
				return;
			}

			// This reply keeps the normalized code, so the client can show what was entered
			// alongside the error.
			if (parsedAmount.isEmpty() || parsedAmount.getAsLong() <= 0L) {
				sendWithdrawOptions(
						player,
						payload.blockPos(),
						payload.direction(),
						normalizedCode,
						0L,
						"Enter a valid amount.",
						null,
						null
				);
				return;
			}

			long targetValue = parsedAmount.getAsLong();
			// An unknown code is answered with the parsed target echoed back.
			Currency currency = data.findCurrencyByCode(normalizedCode).orElse(null);
			if (currency == null) {
				sendWithdrawOptions(
						player,
						payload.blockPos(),
						payload.direction(),
						normalizedCode,
						targetValue,
						"Unknown currency code.",
						null,
						null
				);
				return;
			}

			// The lookup runs against the chosen source reserve and returns two optional
			// combinations, lower and upper, for the target value.
			EconomySavedData.ReserveClosestWithdrawalOptions options = data.findClosestWithdrawOptions(
					sourceReserve,
					currency.id(),
					targetValue
			);

			// toSyncWithdrawOption turns a missing, empty or zero-valued option into null, and the
			// status below depends on that.
			SyncCashRegisterWithdrawOptionsPayload.Option lower = toSyncWithdrawOption(options.lower().orElse(null));
			SyncCashRegisterWithdrawOptionsPayload.Option upper = toSyncWithdrawOption(options.upper().orElse(null));

			String status;
			if (lower == null && upper == null) {
				status = payload.direction() == RequestCashRegisterWithdrawOptionsPayload.Direction.PLAYER_TO_REGISTER
						? "No deposit options available."
						: "No withdraw options available.";
			} else {
				status = "Options ready.";
			}

			// The reply carries the currency's stored code rather than the text the player typed.
			sendWithdrawOptions(
					player,
					payload.blockPos(),
					payload.direction(),
					currency.code(),
					targetValue,
					status,
					lower,
					upper
			);
        });
	}

	/**
	 * Lets a player who may manage the register drop the current payment request. No money moves
	 * and no viewer sync happens here.
	 */
	public static void handleClearPayment(
			ClearCashRegisterPaymentPayload payload,
			IPayloadContext context
	) {
        context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) {
				return;
			}

			if (!(player.containerMenu instanceof CashRegisterMenu menu)) {
				return;
			}

			if (!menu.blockPos().equals(payload.blockPos()) || !player.level().isLoaded(payload.blockPos())) {
				return;
			}

			if (!(player.level().getBlockEntity(payload.blockPos()) instanceof CashRegisterBlockEntity cashRegister)) {
				return;
			}

			if (!cashRegister.canManage(player)) {
				return;
			}

			cashRegister.clearPaymentRequest();
        });
	}

	/**
	 * Lets a manager mark an active request as paid without moving any money, then plays a pickup
	 * sound at the register.
	 */
	public static void handleManualMarkPaymentPaid(
			MarkCashRegisterPaymentPaidPayload payload,
			IPayloadContext context
	) {
        context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) {
				return;
			}

			if (!(player.containerMenu instanceof CashRegisterMenu menu)) {
				return;
			}

			if (!menu.blockPos().equals(payload.blockPos()) || !player.level().isLoaded(payload.blockPos())) {
				return;
			}

			if (!(player.level().getBlockEntity(payload.blockPos()) instanceof CashRegisterBlockEntity cashRegister)) {
				return;
			}

			if (!cashRegister.canManage(player) || !cashRegister.hasPaymentRequest()) {
				return;
			}

			cashRegister.markPaymentPaid();

			// Passing null as the player sends the sound to every nearby listener, including the
			// sender.
			player.level().playSound(
					null,
					payload.blockPos(),
					SoundEvents.EXPERIENCE_ORB_PICKUP,
					SoundSource.BLOCKS,
					0.75F,
					0.9F
			);
        });
	}

	/**
	 * Gives the paying side the lower and upper ways to pay the active request, plus whether one
	 * of them is exact. Every rejection replies with a status message.
	 */
	public static void handleRequestPaymentOptions(
			RequestCashRegisterPaymentOptionsPayload payload,
			IPayloadContext context
	) {
        context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) {
				return;
			}

			if (!(player.containerMenu instanceof CashRegisterMenu menu)) {
				sendPaymentOptions(
						player,
						payload.blockPos(),
						"",
						0L,
						"Cash register is not available.",
						null,
						null,
						false
				);
				return;
			}

			if (!menu.blockPos().equals(payload.blockPos()) || !player.level().isLoaded(payload.blockPos())) {
				sendPaymentOptions(
						player,
						payload.blockPos(),
						"",
						0L,
						"Cash register is not available.",
						null,
						null,
						false
				);
				return;
			}

			if (!(player.level().getBlockEntity(payload.blockPos()) instanceof CashRegisterBlockEntity cashRegister)) {
				sendPaymentOptions(
						player,
						payload.blockPos(),
						"",
						0L,
						"Cash register is not available.",
						null,
						null,
						false
				);
				return;
			}

			if (!cashRegister.hasPaymentRequest()) {
				sendPaymentOptions(
						player,
						payload.blockPos(),
						"",
						0L,
						"No active payment request.",
						null,
						null,
						false
				);
				return;
			}

			// The request check comes before the manager check. A player who may manage the
			// register is refused here, so a register cannot be paid by its own manager.
			if (cashRegister.canManage(player)) {
				sendPaymentOptions(
						player,
						payload.blockPos(),
						cashRegister.paymentCurrencyCode(),
						cashRegister.paymentAmountValue(),
						"Owner cannot submit payment.",
						null,
						null,
						false
				);
				return;
			}

			EconomySavedData data = EconomySavedData.get(player.serverLevel());
			Currency currency = data.findCurrencyByCode(cashRegister.paymentCurrencyCode()).orElse(null);
			if (currency == null) {
				sendPaymentOptions(
						player,
						payload.blockPos(),
						cashRegister.paymentCurrencyCode(),
						cashRegister.paymentAmountValue(),
						"Unknown currency.",
						null,
						null,
						false
				);
				return;
			}

			cashRegister.ensureReserveExists();
			Reserve registerReserve = cashRegister.reserve(data);
			Reserve payerReserve = EconomyService.runtimeReserveFromPlayer(player);

			// The payer's carried money and the register stock both go into the lookup. Each
			// option returned carries a net value and a percentage of the target.
			EconomySavedData.ReserveClosestPaymentOptions options = data.findClosestPaymentOptions(
					payerReserve,
					registerReserve,
					currency.id(),
					cashRegister.paymentAmountValue()
			);

			SyncCashRegisterPaymentOptionsPayload.Option lower = toSyncPaymentOption(options.lower().orElse(null));
			SyncCashRegisterPaymentOptionsPayload.Option upper = toSyncPaymentOption(options.upper().orElse(null));
			// isExactMatch is true only when both options exist and have the same net value.
			boolean exactMatch = isExactMatch(options);

			String status = (lower == null && upper == null)
					? "No payment options available."
					: "Options ready.";

			sendPaymentOptions(
					player,
					payload.blockPos(),
					currency.code(),
					cashRegister.paymentAmountValue(),
					status,
					lower,
					upper,
					exactMatch
			);
        });
	}

	/**
	 * Records which option the payer offers. The options are worked out again on the server from
	 * current stock, and only the lower or upper choice is taken from the packet.
	 */
	public static void handleSubmitPaymentOffer(
			SubmitCashRegisterPaymentOfferPayload payload,
			IPayloadContext context
	) {
        context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) {
				return;
			}

			if (!(player.containerMenu instanceof CashRegisterMenu menu)) {
				return;
			}

			if (!menu.blockPos().equals(payload.blockPos()) || !player.level().isLoaded(payload.blockPos())) {
				return;
			}

			if (!(player.level().getBlockEntity(payload.blockPos()) instanceof CashRegisterBlockEntity cashRegister)) {
				return;
			}

			if (!cashRegister.hasPaymentRequest() || cashRegister.canManage(player)) {
				return;
			}

			EconomySavedData data = EconomySavedData.get(player.serverLevel());
			Currency currency = data.findCurrencyByCode(cashRegister.paymentCurrencyCode()).orElse(null);
			if (currency == null) {
				return;
			}

			cashRegister.ensureReserveExists();
			Reserve registerReserve = cashRegister.reserve(data);
			Reserve payerReserve = EconomyService.runtimeReserveFromPlayer(player);

			EconomySavedData.ReserveClosestPaymentOptions options = data.findClosestPaymentOptions(
					payerReserve,
					registerReserve,
					currency.id(),
					cashRegister.paymentAmountValue()
			);

			// selectPaymentOption gives null when the choice is missing or that side has no
			// option, and the offer is then dropped.
			EconomySavedData.ReservePaymentOption selected = selectPaymentOption(
					options,
					payload.choice()
			);

			if (selected == null) {
				return;
			}

			// The choice is stored under its serialized name, which handleExecutePayment later
			// reads back through parseChoice.
			cashRegister.setPaymentOffer(
					player,
					selected.netValue(),
					selected.percentageOfTarget(),
					payload.choice().serializedName()
			);
			cashRegister.syncReserveToViewers();
        });
	}

	/**
	 * Records acceptance of the current offer. This handler checks only for an active request and
	 * hands the player to acceptPaymentOffer.
	 */
	public static void handleAcceptPaymentOffer(
			AcceptCashRegisterPaymentOfferPayload payload,
			IPayloadContext context
	) {
        context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) {
				return;
			}

			if (!(player.containerMenu instanceof CashRegisterMenu menu)) {
				return;
			}

			if (!menu.blockPos().equals(payload.blockPos()) || !player.level().isLoaded(payload.blockPos())) {
				return;
			}

			if (!(player.level().getBlockEntity(payload.blockPos()) instanceof CashRegisterBlockEntity cashRegister)) {
				return;
			}

			if (!cashRegister.hasPaymentRequest()) {
				return;
			}

			cashRegister.acceptPaymentOffer(player);
			cashRegister.syncReserveToViewers();
        });
	}

	/**
	 * Completes a payment. With directExact it pays at once when the current options are an exact
	 * match; otherwise the payer must be allowed to carry out the accepted offer, and the stored
	 * choice picks the option. The options are rebuilt from current stock, so what runs reflects
	 * the money carried now.
	 */
	public static void handleExecutePayment(
			ExecuteCashRegisterPaymentPayload payload,
			IPayloadContext context
	) {
        context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) {
				return;
			}

			if (!(player.containerMenu instanceof CashRegisterMenu menu)) {
				return;
			}

			if (!menu.blockPos().equals(payload.blockPos()) || !player.level().isLoaded(payload.blockPos())) {
				return;
			}

			if (!(player.level().getBlockEntity(payload.blockPos()) instanceof CashRegisterBlockEntity cashRegister)) {
				return;
			}

			if (!cashRegister.hasPaymentRequest() || cashRegister.canManage(player)) {
				return;
			}

			EconomySavedData data = EconomySavedData.get(player.serverLevel());
			Currency currency = data.findCurrencyByCode(cashRegister.paymentCurrencyCode()).orElse(null);
			if (currency == null) {
				return;
			}

			cashRegister.ensureReserveExists();
			Reserve registerReserve = cashRegister.reserve(data);
			Reserve payerReserve = EconomyService.runtimeReserveFromPlayer(player);

			EconomySavedData.ReserveClosestPaymentOptions options = data.findClosestPaymentOptions(
					payerReserve,
					registerReserve,
					currency.id(),
					cashRegister.paymentAmountValue()
			);

			EconomySavedData.ReservePaymentOption selected;
			if (payload.directExact()) {
				if (!isExactMatch(options)) {
					return;
				}

				// On an exact match lower and upper have the same net value, so lower is used.
				selected = options.lower().orElse(null);
			} else {
				if (!cashRegister.canPayerExecuteAcceptedOffer(player)) {
					return;
				}

				// Any stored choice other than UPPER, or no stored choice, becomes LOWER.
				SubmitCashRegisterPaymentOfferPayload.Choice acceptedChoice = parseChoice(cashRegister.paymentOfferChoice());
				selected = selectPaymentOption(options, acceptedChoice);
				if (selected == null) {
					return;
				}
			}

			if (selected == null) {
				return;
			}

			// On failure the request stays active, because markPaymentPaid is only reached after
			// success.
			if (!applyPaymentOption(player, data, cashRegister, registerReserve, selected)) {
				return;
			}

			cashRegister.markPaymentPaid();

			player.level().playSound(
					null,
					payload.blockPos(),
					SoundEvents.EXPERIENCE_ORB_PICKUP,
					SoundSource.BLOCKS,
					0.75F,
					0.9F
			);

			syncPlayerInventoryViews(player);
			cashRegister.syncReserveToViewers();
			MoneyAdvancementTracker.awardCustomerCheckout(player);
			// Closing the container ends the payer's menu session once payment is done.
			player.closeContainer();
        });
	}

	/**
	 * Gives count units, filling a wallet in the main hand first. Only the main hand is checked,
	 * and only an item with WALLET_CONTENTS counts. For example, with 10 units where the wallet
	 * takes 7, giveDenominationToPlayer receives 3 and its result is returned. When the wallet
	 * takes everything, the inventory is marked changed and broadcast here.
	 */
	private static boolean giveToPlayerPreferWallet(
			ServerPlayer player,
			EconomySavedData data,
			UUID denomId,
			long count
	) {
        long remaining = count;
        ItemStack mainHand = player.getMainHandItem();
        if (!mainHand.isEmpty() && mainHand.get(ModDataComponents.WALLET_CONTENTS.get()) != null) {
            remaining = EconomyService.insertIntoWallet(player, data, mainHand, denomId, remaining);
        }

        if (remaining > 0L) {
            return EconomyService.giveDenominationToPlayer(player, denomId, remaining);
        }

        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();
		return true;
    }

	/**
	 * Marks the inventory changed and pushes both the player inventory menu and any open container
	 * menu. sendAllDataToRemote sends the full contents, not just changed slots.
	 */
	private static void syncPlayerInventoryViews(ServerPlayer player) {
		player.getInventory().setChanged();
		player.inventoryMenu.broadcastChanges();
		player.inventoryMenu.sendAllDataToRemote();

		if (player.containerMenu != null) {
			player.containerMenu.broadcastChanges();
			player.containerMenu.sendAllDataToRemote();
		}
	}

	/**
	 * Null direction becomes REGISTER_TO_PLAYER, null strings become empty and a negative target
	 * becomes 0, so the payload never carries nulls or negative targets.
	 */
	private static void sendWithdrawOptions(
			ServerPlayer player,
			BlockPos blockPos,
			RequestCashRegisterWithdrawOptionsPayload.Direction direction,
			String currencyCode,
			long targetValue,
			String statusMessage,
			SyncCashRegisterWithdrawOptionsPayload.Option lower,
			SyncCashRegisterWithdrawOptionsPayload.Option upper
	) {
		PacketDistributor.sendToPlayer(
				player,
				new SyncCashRegisterWithdrawOptionsPayload(
						blockPos,
						direction == null
								? RequestCashRegisterWithdrawOptionsPayload.Direction.REGISTER_TO_PLAYER
								: direction,
						currencyCode == null ? "" : currencyCode,
						Math.max(0L, targetValue),
						statusMessage == null ? "" : statusMessage,
						lower,
						upper
				)
		);
	}

	/**
	 * Same normalization as sendWithdrawOptions: null strings become empty and a negative target
	 * is clamped to 0.
	 */
	private static void sendPaymentOptions(
			ServerPlayer player,
			BlockPos blockPos,
			String currencyCode,
			long targetValue,
			String statusMessage,
			SyncCashRegisterPaymentOptionsPayload.Option lower,
			SyncCashRegisterPaymentOptionsPayload.Option upper,
			boolean exactMatch
	) {
		PacketDistributor.sendToPlayer(
				player,
				new SyncCashRegisterPaymentOptionsPayload(
						blockPos,
						currencyCode == null ? "" : currencyCode,
						Math.max(0L, targetValue),
						statusMessage == null ? "" : statusMessage,
						lower,
						upper,
						exactMatch
				)
		);
	}

	/**
	 * Reduces a saved-data option to denomination ids and counts for the network. It returns null
	 * for a missing, empty or non-positive option, or when every entry is filtered out.
	 * List.copyOf gives the payload an unmodifiable list.
	 */
	private static SyncCashRegisterWithdrawOptionsPayload.Option toSyncWithdrawOption(
			net.gartatro.seigniorage.economy.EconomySavedData.ReserveWithdrawalOption option
	) {
		if (option == null || option.entries() == null || option.entries().isEmpty() || option.totalValue() <= 0L) {
			return null;
		}

		List<SyncCashRegisterWithdrawOptionsPayload.Entry> entries = new ArrayList<>();
		for (EconomySavedData.ReserveWithdrawalEntry entry : option.entries()) {
			if (entry == null || entry.denomination() == null || entry.count() <= 0L) {
				continue;
			}

			entries.add(new SyncCashRegisterWithdrawOptionsPayload.Entry(
					entry.denomination().id(),
					entry.count()
			));
		}

		if (entries.isEmpty()) {
			return null;
		}

		return new SyncCashRegisterWithdrawOptionsPayload.Option(
				option.totalValue(),
				List.copyOf(entries)
		);
	}

	/**
	 * Sends only the net value and percentage; the tender and change lists stay on the server.
	 */
	private static SyncCashRegisterPaymentOptionsPayload.Option toSyncPaymentOption(
			EconomySavedData.ReservePaymentOption option
	) {
		if (option == null || option.netValue() <= 0L) {
			return null;
		}

		return new SyncCashRegisterPaymentOptionsPayload.Option(
				option.netValue(),
				option.percentageOfTarget()
		);
	}

	/**
	 * Exact means both sides exist with equal net value. For example, lower 50 and upper 50 for a
	 * target of 50 is exact; lower 45 and upper 55 is not.
	 */
	private static boolean isExactMatch(EconomySavedData.ReserveClosestPaymentOptions options) {
		if (options == null || options.lower().isEmpty() || options.upper().isEmpty()) {
			return false;
		}

		return options.lower().get().netValue() == options.upper().get().netValue();
	}

	/**
	 * UPPER picks the upper option and any other non-null choice picks the lower one; either may
	 * be null when that side is absent.
	 */
	private static EconomySavedData.ReservePaymentOption selectPaymentOption(
			EconomySavedData.ReserveClosestPaymentOptions options,
			SubmitCashRegisterPaymentOfferPayload.Choice choice
	) {
		if (options == null || choice == null) {
			return null;
		}

		return choice == SubmitCashRegisterPaymentOfferPayload.Choice.UPPER
				? options.upper().orElse(null)
				: options.lower().orElse(null);
	}

	/**
	 * Trims and uppercases with Locale.ROOT so " upper " matches regardless of the server's
	 * locale; anything else, including null, gives LOWER.
	 */
	private static SubmitCashRegisterPaymentOfferPayload.Choice parseChoice(String value) {
		if (value == null) {
			return SubmitCashRegisterPaymentOfferPayload.Choice.LOWER;
		}

		String normalized = value.trim().toUpperCase(Locale.ROOT);
		if ("UPPER".equals(normalized)) {
			return SubmitCashRegisterPaymentOfferPayload.Choice.UPPER;
		}

		return SubmitCashRegisterPaymentOfferPayload.Choice.LOWER;
	}

	/**
	 * Works in two phases so no item moves unless the whole payment can complete. Each tender
	 * entry is checked against a fresh read of what the payer carries, each change entry against
	 * the register stock, and then the net capacity. Change is checked against the stock before
	 * the tender is added, so tender cannot fund its own change. For example, paying one 20 and
	 * getting two 5s back needs two 5s already in the register. Should a move still fail, the
	 * moves already made are stored in the reserve before false is returned.
	 */
	private static boolean applyPaymentOption(
			ServerPlayer payer,
			EconomySavedData data,
			CashRegisterBlockEntity cashRegister,
			Reserve currentReserve,
			EconomySavedData.ReservePaymentOption paymentOption
	) {
		// A null argument returns false before anything is read or moved.
		if (payer == null || data == null || cashRegister == null || currentReserve == null || paymentOption == null) {
			return false;
		}

		Map<UUID, Long> payerStock = EconomyService.runtimeReserveFromPlayer(payer).denominationCounts();
		for (net.gartatro.seigniorage.economy.EconomySavedData.ReserveWithdrawalEntry tenderEntry : paymentOption.tender().entries()) {
			if (tenderEntry == null || tenderEntry.count() <= 0L || tenderEntry.denomination() == null) {
				continue;
			}

			long available = payerStock.getOrDefault(tenderEntry.denomination().id(), 0L);
			if (available < tenderEntry.count()) {
				return false;
			}
		}

		for (net.gartatro.seigniorage.economy.EconomySavedData.ReserveWithdrawalEntry changeEntry : paymentOption.change().entries()) {
			if (changeEntry == null || changeEntry.count() <= 0L || changeEntry.denomination() == null) {
				continue;
			}

			long available = currentReserve.denominationCounts().getOrDefault(changeEntry.denomination().id(), 0L);
			if (available < changeEntry.count()) {
				return false;
			}
		}

		// Counts units, not value. For example, with a capacity of 100 and 100 stored, paying one
		// 20 and getting two 5s back gives a net of -1, which passes.
		long tenderCount = totalOptionCount(paymentOption.tender());
		long changeCount = totalOptionCount(paymentOption.change());
		if (!canApplyNetDelta(currentReserve, tenderCount - changeCount)) {
			return false;
		}

		Reserve updatedReserve = currentReserve;
		for (net.gartatro.seigniorage.economy.EconomySavedData.ReserveWithdrawalEntry tenderEntry : paymentOption.tender().entries()) {
			if (tenderEntry == null || tenderEntry.count() <= 0L || tenderEntry.denomination() == null) {
				continue;
			}

			UUID denominationId = tenderEntry.denomination().id();
			if (!EconomyService.removeDenominationFromPlayer(payer, denominationId, tenderEntry.count())) {
				data.putReserve(updatedReserve);
				return false;
			}

			updatedReserve = withAddedCount(updatedReserve, denominationId, tenderEntry.count());
		}

		for (net.gartatro.seigniorage.economy.EconomySavedData.ReserveWithdrawalEntry changeEntry : paymentOption.change().entries()) {
			if (changeEntry == null || changeEntry.count() <= 0L || changeEntry.denomination() == null) {
				continue;
			}

			UUID denominationId = changeEntry.denomination().id();
			if (!giveToPlayerPreferWallet(payer, data, denominationId, changeEntry.count())) {
				data.putReserve(updatedReserve);
				return false;
			}

			updatedReserve = withRemovedCount(updatedReserve, denominationId, changeEntry.count());
		}

		data.putReserve(updatedReserve);
		return true;
	}

	/**
	 * Sums the positive entry counts and treats a null option or list as 0.
	 */
	private static long totalOptionCount(net.gartatro.seigniorage.economy.EconomySavedData.ReserveWithdrawalOption option) {
		if (option == null || option.entries() == null) {
			return 0L;
		}

		long total = 0L;
		for (net.gartatro.seigniorage.economy.EconomySavedData.ReserveWithdrawalEntry entry : option.entries()) {
			if (entry == null || entry.count() <= 0L) {
				continue;
			}

			total += entry.count();
		}

		return total;
	}

	/**
	 * A zero or negative net change cannot overflow the register, so only growth is checked.
	 */
	private static boolean canApplyNetDelta(Reserve reserve, long netDeltaToReserve) {
		if (netDeltaToReserve <= 0L) {
			return true;
		}

		return canAddDenominations(reserve, netDeltaToReserve);
	}

	/**
	 * The capacity is clamped to at least 0, and a register already at or over it refuses any
	 * addition. For example, with a capacity of 64 and 60 stored, adding 4 passes and adding 5
	 * fails. A null reserve fails only when something is being added.
	 */
	private static boolean canAddDenominations(Reserve reserve, long addCount) {
		if (addCount <= 0L) {
			return true;
		}

		if (reserve == null) {
			return false;
		}

		long max = Math.max(0, reserve.maxTotalDenominations());
		long current = totalDenominationCount(reserve);
		if (current >= max) {
			return false;
		}

		return addCount <= (max - current);
	}

	/**
	 * Counts units across denominations, not their value, skipping null or non-positive entries.
	 */
	private static long totalDenominationCount(Reserve reserve) {
		if (reserve == null) {
			return 0L;
		}

		long total = 0L;
		for (Long count : reserve.denominationCounts().values()) {
			if (count == null || count <= 0) {
				continue;
			}

			total += count;
		}

		return total;
	}

	/**
	 * Awards SafeMover only for registers that do not support payment mode. The move handlers call
	 * it, but the payment handlers do not.
	 */
	private static void awardSafeMoverIfApplicable(ServerPlayer player, CashRegisterBlockEntity cashRegister) {
		if (player == null || cashRegister == null) {
			return;
		}

		if (cashRegister.supportsPaymentMode()) {
			return;
		}

		MoneyAdvancementTracker.awardSafeMover(player);
	}

}
