/*
 * Server-side rules for a player-run money system. It creates currencies and denominations, turns
 * paper into issuance-order items and turns those orders into coin and bill stacks. It also moves
 * denomination items in and out of player inventories and wallets, and manages currency-group
 * invites and membership. Each public method loads the shared EconomySavedData for the player's
 * level, checks ownership and configured limits, and only then changes saved data or inventories.
 * Denominations are immutable records, so every change builds a full copy with one field altered
 * and stores it through putDenomination.
 */
package net.gartatro.seigniorage.economy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.gartatro.seigniorage.SeigniorageConfig;
import net.gartatro.seigniorage.item.IssuanceOrderItem;
import net.gartatro.seigniorage.item.ModItems;
import net.gartatro.seigniorage.money.IssuanceOrderData;
import net.gartatro.seigniorage.money.IssuanceOrderPlanner;
import net.gartatro.seigniorage.money.MoneyItemData;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.money.VoucherData;
import net.gartatro.seigniorage.money.WalletContents;
import net.gartatro.seigniorage.network.SyncDiscontinuedDenominationsPayload;
import net.gartatro.seigniorage.registry.ModDataComponents;

public final class EconomyService {
    /**
     * Used with matches(), so the whole normalized code must be exactly three characters from A to
     * Z; any other length, digits or lowercase letters left after normalizeCode are rejected.
     */
    private static final Pattern CURRENCY_CODE_PATTERN = Pattern.compile("[A-Z]{3}");

    /**
     * Private and empty, so the class is only a holder for static operations.
     */
    private EconomyService() {
    }

    /**
     * Validation order sets which message the player sees: name, unit, symbol and code format come
     * first, then the uniqueness lookups, then the ownership limit. No saved data is touched until
     * every check passes.
     */
    public static Result createCurrency(ServerPlayer player, String name, String code, String unitName, int symbolBitmap16) {
        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        // Null inputs become an empty string, so they fail the blank check below instead of
        // throwing.
        String trimmedName = name == null ? "" : name.trim();
        String normalizedCode = EconomySavedData.normalizeCode(code);
        String trimmedUnitName = unitName == null ? "" : unitName.trim();
        if (trimmedName.isBlank()) {
            return Result.fail(Component.literal("Currency name cannot be blank."));
        }
        if (trimmedName.length() > 32) {
            return Result.fail(Component.literal("Currency name cannot be longer than 32 characters."));
        }
        if (trimmedUnitName.isBlank()) {
            return Result.fail(Component.literal("Unit name cannot be blank."));
        }
        if (trimmedUnitName.length() > 32) {
            return Result.fail(Component.literal("Unit name cannot be longer than 32 characters."));
        }
        // A symbol bitmap of zero is treated as an empty symbol and refused; any nonzero value is
        // accepted as drawn.
        if (symbolBitmap16 == 0) {
            return Result.fail(Component.literal("Currency symbol cannot be empty."));
        }
        if (!CURRENCY_CODE_PATTERN.matcher(normalizedCode).matches()) {
            return Result.fail(Component.literal("Currency code must be exactly 3 letters."));
        }
        if (data.findCurrencyByName(trimmedName).isPresent()) {
            return Result.fail(Component.literal("That currency name is already taken."));
        }
        if (data.findCurrencyByCode(normalizedCode).isPresent()) {
            return Result.fail(Component.literal("That currency code is already taken."));
        }
        if (data.findCurrencyByUnitName(trimmedUnitName).isPresent()) {
            return Result.fail(Component.literal("That currency unit is already taken."));
        }
        if (data.findCurrencyBySymbolBitmap16(symbolBitmap16).isPresent()) {
            return Result.fail(Component.literal("That currency symbol is already taken."));
        }
        // Currencies are owned by the creator's personal group, which is created on first use, so
        // the ownership limit counts currencies per personal group.
        Group ownerGroup = data.ensurePersonalGroup(player.getUUID(), player.getGameProfile().getName());
        // The check uses >=, so with a configured maximum of 3 a player who already owns 3
        // currencies is refused a fourth.
        if (data.currenciesOwnedByGroup(ownerGroup.id()).size() >= SeigniorageConfig.MAX_OWNED_CURRENCIES_PER_PLAYER.get()) {
            return Result.fail(Component.literal("You already reached the maximum number of owned currencies."));
        }
        // Creation day is the in-game day from currentWorldDay, not wall-clock time.
        Currency currency = new Currency(UUID.randomUUID(), ownerGroup.id(), trimmedName, normalizedCode, trimmedUnitName, symbolBitmap16, currentWorldDay(player));
        data.putCurrency(currency);
        return Result.ok(Component.literal("Created currency '" + trimmedName + "'."), currency, null);
    }

    /**
     * Builds a reserve from whatever money the player currently carries, counting loose stacks and
     * the contents of any wallet item they hold. Counts are keyed by denomination id in the order
     * first seen.
     */
    public static Reserve runtimeReserveFromPlayer(ServerPlayer player) {
        LinkedHashMap<UUID, Long> denominationCounts = new LinkedHashMap<>();
        // A null player gets an empty reserve with the same fixed id and a total of zero, so
        // callers never have to handle null.
        if (player == null) {
            return new Reserve(new UUID(0L, 0L), 0, denominationCounts);
        }

        // Walks every container slot of the inventory; addStackToRuntimeReserve also looks one
        // level into wallet contents.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            addStackToRuntimeReserve(player.getInventory().getItem(slot), denominationCounts);
        }

        long totalDenominations = denominationCounts.values().stream().mapToLong(Long::longValue).sum();
        // The long sum is clamped to fit the int field; for example, counts of 40 and 24 give 64,
        // while a sum above Integer.MAX_VALUE becomes Integer.MAX_VALUE.
        int maxTotalDenominations = totalDenominations > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) totalDenominations;
        return new Reserve(new UUID(0L, 0L), maxTotalDenominations, denominationCounts);
    }

    /**
     * Returns true only when the stack carries voucher data and its paid flag actually changed. An
     * empty stack, a non-voucher, or a voucher already in the requested state returns false.
     */
    public static boolean setVoucherPaid(ItemStack stack, boolean paid) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        VoucherData voucher = stack.get(ModDataComponents.VOUCHER_DATA.get());
        if (voucher == null || voucher.paid() == paid) {
            return false;
        }
        // The voucher record is replaced with the copy from withPaid, not edited in place, so the
        // data component has to be set again.
        stack.set(ModDataComponents.VOUCHER_DATA.get(), voucher.withPaid(paid));
        return true;
    }

    /**
     * Flips the paid flag on every voucher with this display id, both loose in the inventory and
     * inside wallets, and returns how many were changed. Non-positive display ids are rejected up
     * front.
     */
    public static int setVoucherPaidByDisplayId(ServerPlayer player, long displayId, boolean paid) {
        if (player == null || displayId <= 0L) {
            return 0;
        }

        int changed = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            changed += setVoucherPaidInStackAndWallet(player.getInventory().getItem(slot), displayId, paid);
        }

        // Menus are resynced only when something changed. The open container menu is pushed as
        // well so that a screen the player is looking at shows the new paid state.
        if (changed > 0) {
            player.getInventory().setChanged();
            player.inventoryMenu.broadcastChanges();
            player.inventoryMenu.sendAllDataToRemote();
            if (player.containerMenu != null) {
                player.containerMenu.broadcastChanges();
                player.containerMenu.sendAllDataToRemote();
            }
        }

        return changed;
    }

    /**
     * Removes count items of one denomination from loose stacks and wallets. Availability is
     * checked first with the same counting rules as runtimeReserveFromPlayer, so removal only
     * starts when the carried total covers the request.
     */
    public static boolean removeDenominationFromPlayer(ServerPlayer player, UUID denominationId, long count) {
        if (player == null || denominationId == null || count <= 0L) {
            return false;
        }

        long available = runtimeReserveFromPlayer(player).denominationCounts().getOrDefault(denominationId, 0L);
        if (available < count) {
            return false;
        }

        long remaining = count;
        // Each slot is drained loose-stack first and then through its wallet contents; the loop
        // stops as soon as remaining reaches zero.
        for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0L; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            // consumeDenomination shrinks the stack in place and returns what is still owed, so
            // stacks that hold other items leave remaining unchanged.
            remaining = consumeDenomination(stack, denominationId, remaining);

            WalletContents walletContents = stack.get(ModDataComponents.WALLET_CONTENTS.get());
            if (walletContents == null || remaining <= 0L) {
                continue;
            }

            // Wallet stacks are worked on in a new list, and the component is written back only if
            // some wallet stack actually shrank.
            List<ItemStack> walletStacks = new ArrayList<>(walletContents.stacks());
            boolean changed = false;
            for (int walletSlot = 0; walletSlot < walletStacks.size() && remaining > 0L; walletSlot++) {
                ItemStack walletStack = walletStacks.get(walletSlot);
                if (walletStack.isEmpty()) {
                    continue;
                }
                long before = remaining;
                remaining = consumeDenomination(walletStack, denominationId, remaining);
                if (remaining != before) {
                    changed = true;
                    // A wallet stack shrunk to nothing is stored as ItemStack.EMPTY, so later
                    // empty-slot checks and insertIntoWallet see a free slot.
                    walletStacks.set(walletSlot, walletStack.isEmpty() ? ItemStack.EMPTY : walletStack);
                }
            }
            if (changed) {
                stack.set(ModDataComponents.WALLET_CONTENTS.get(), new WalletContents(walletStacks));
            }
        }

        // Any shortfall here returns false without the inventory sync below.
        if (remaining > 0L) {
            return false;
        }

        // The inventory is marked changed and the menu is broadcast so the client sees the lower
        // counts.
        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();
        return true;
    }

    /**
     * Creates count new items of the denomination in stacks of at most 64. For example, 150
     * becomes stacks of 64, 64 and 22. Whatever the inventory cannot take is dropped at the
     * player's position.
     */
    public static boolean giveDenominationToPlayer(ServerPlayer player, UUID denominationId, long count) {
        if (player == null || denominationId == null || count <= 0L) {
            return false;
        }

        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        long remaining = count;
        while (remaining > 0L) {
            int stackSize = (int) Math.min(64L, remaining);
            // createMoneyStack reads the same saved data on every pass, so an unknown denomination
            // or currency fails on the first pass, before anything has been given.
            ItemStack stack = createMoneyStack(data, denominationId, stackSize);
            if (stack.isEmpty()) {
                return false;
            }
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
            remaining -= stackSize;
        }

        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();
        return true;
    }

    /**
     * Adds the stack's count to the denomination's decommissioned total. The stack itself is not
     * shrunk or removed here. Stacks with no money data, no monetary value or an unknown
     * denomination return false.
     */
    public static boolean decommissionMoneyStack(ServerLevel level, ItemStack stack) {
        if (level == null || stack == null || stack.isEmpty()) {
            return false;
        }

        MoneyItemData money = stack.get(ModDataComponents.MONEY_DATA.get());
        if (money == null || !money.hasMonetaryValue()) {
            return false;
        }

        EconomySavedData data = EconomySavedData.get(level);
        Denomination denomination = data.getDenomination(money.denominationId()).orElse(null);
        if (denomination == null) {
            return false;
        }

        long decommissionedAmount = stack.getCount();
        if (decommissionedAmount <= 0L) {
            return false;
        }

        // The rebuilt record keeps every field except decommissionedCount; for example, a 10-item
        // stack raises a count of 5 to 15.
        Denomination updated = new Denomination(
            denomination.id(),
            denomination.currencyId(),
            denomination.name(),
            denomination.scaledValue(),
            denomination.kind(),
            denomination.templateId(),
            denomination.baseHue(),
            denomination.baseSaturation(),
            denomination.baseBrightness(),
            denomination.finish(),
            denomination.issuedCount(),
            denomination.decommissionedCount() + decommissionedAmount,
            denomination.issuanceOrdered(),
            denomination.discontinued()
        );
        data.putDenomination(updated);
        return true;
    }

    /**
     * Only the holder of the currency's owner personal group may define denominations;
     * administrators of the group are not enough here. Value checks run before the per-currency
     * limit and name uniqueness checks.
     */
    public static Result createDenomination(ServerPlayer player, UUID currencyId, String name, long scaledValue, MoneyKind kind, String templateId, float baseHue, float baseSaturation, float baseBrightness, int finish) {
        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        Currency currency = data.getCurrency(currencyId).orElse(null);
        if (currency == null) {
            return Result.fail(Component.literal("That currency no longer exists."));
        }
        Group group = data.personalGroup(player.getUUID()).orElse(null);
        if (group == null || !Objects.equals(group.id(), currency.ownerGroupId())) {
            return Result.fail(Component.literal("Only the owner can define denominations for this currency."));
        }
        String trimmedName = name == null ? "" : name.trim();
        if (trimmedName.isBlank()) {
            return Result.fail(Component.literal("Denomination name cannot be blank."));
        }
        if (trimmedName.length() > 32) {
            return Result.fail(Component.literal("Denomination name cannot be longer than 32 characters."));
        }
        // Zero, negative and out-of-range scaled amounts all get the same "greater than zero"
        // message; the decimal-place rule is checked separately afterwards.
        if (!MoneyMath.isValidScaledAmount(scaledValue) || scaledValue <= 0L) {
            return Result.fail(Component.literal("Denomination value must be greater than zero."));
        }
        if (!MoneyMath.isValidDenominationValue(scaledValue)) {
            return Result.fail(Component.literal("Denominations can only use up to 2 decimal places."));
        }
        if (data.denominationsForCurrency(currencyId).size() >= SeigniorageConfig.MAX_DENOMINATIONS_PER_CURRENCY.get()) {
            return Result.fail(Component.literal("This currency already reached the denomination limit."));
        }
        if (scaledValue > SeigniorageConfig.MAX_DENOMINATION_VALUE.get()) {
            return Result.fail(Component.literal("That denomination exceeds the configured maximum value."));
        }
        if (data.findDenominationByName(currencyId, trimmedName).isPresent()) {
            return Result.fail(Component.literal("That denomination name is already used in this currency."));
        }
        // New denominations start with zero issued and decommissioned items, not ordered and not
        // discontinued, which keeps them deletable by removeOrDiscontinueDenomination.
        Denomination denomination = new Denomination(UUID.randomUUID(), currencyId, trimmedName, scaledValue, kind, templateId, baseHue, baseSaturation, baseBrightness, finish, 0L, 0L, false, false);
        data.putDenomination(denomination);
        // The discontinued-id list is pushed to every online player after the change.
        syncDiscontinuedDenominations(player.getServer());
        return Result.ok(Component.literal("Created denomination '" + trimmedName + "' worth " + MoneyMath.format(scaledValue) + " " + currency.code() + "."), currency, denomination);
    }

    /**
     * Shortcut that creates a coin with the "coin" template and fixed default colour and finish
     * values.
     */
    public static Result createDenomination(ServerPlayer player, UUID currencyId, String name, long scaledValue) {
        return createDenomination(player, currencyId, name, scaledValue, MoneyKind.COIN, "coin", 0.0f, 0.72f, 0.72f, 72);
    }

    /**
     * Deletes a denomination outright while it has never been put on an issuance order and none
     * have been issued. Otherwise it only marks the denomination discontinued, so items already in
     * circulation keep a valid record.
     */
    public static Result removeOrDiscontinueDenomination(ServerPlayer player, UUID denominationId) {
        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        Denomination denomination = data.getDenomination(denominationId).orElse(null);
        if (denomination == null) {
            return Result.fail(Component.literal("That denomination no longer exists."));
        }
        Currency currency = data.getCurrency(denomination.currencyId()).orElse(null);
        if (currency == null) {
            return Result.fail(Component.literal("That currency no longer exists."));
        }
        // Like createDenomination, this accepts only the owner's personal group, not group
        // administrators.
        Group group = data.personalGroup(player.getUUID()).orElse(null);
        if (group == null || !Objects.equals(group.id(), currency.ownerGroupId())) {
            return Result.fail(Component.literal("Only the owner can manage denominations for this currency."));
        }
        // Both conditions must hold for deletion: an issuanceOrdered flag alone is enough to force
        // discontinuation even when issuedCount is still zero.
        if (!denomination.issuanceOrdered() && denomination.issuedCount() <= 0L) {
            data.removeDenomination(denomination.id());
            syncDiscontinuedDenominations(player.getServer());
            return Result.ok(Component.literal("Deleted denomination '" + denomination.name() + "'."), currency, null);
        }
        // This check comes after the deletion branch, so only denominations that reach the
        // discontinue path can be refused as already discontinued.
        if (denomination.discontinued()) {
            return Result.fail(Component.literal("That denomination is already discontinued."));
        }
        Denomination updated = new Denomination(
            denomination.id(),
            denomination.currencyId(),
            denomination.name(),
            denomination.scaledValue(),
            denomination.kind(),
            denomination.templateId(),
            denomination.baseHue(),
            denomination.baseSaturation(),
            denomination.baseBrightness(),
            denomination.finish(),
            denomination.issuedCount(),
            denomination.decommissionedCount(),
            denomination.issuanceOrdered(),
            true
        );
        // Only the discontinued flag changes in the stored copy; the counts and the ordered flag
        // are kept.
        data.putDenomination(updated);
        syncDiscontinuedDenominations(player.getServer());
        return Result.ok(Component.literal("Discontinued denomination '" + denomination.name() + "'."), currency, updated);
    }

    /**
     * Single-copy form of the overload below.
     */
    public static Result createIssuanceOrders(ServerPlayer player, UUID currencyId, List<IssuanceRequest> requests) {
        return createIssuanceOrders(player, currencyId, 1, requests);
    }

    /**
     * Turns denomination amounts into issuance-order items, paying one paper per order item.
     * Unlike denomination management, any group administrator may do this. Requests are merged,
     * checked against the currency's denominations, grouped into orders by IssuanceOrderPlanner
     * and then multiplied by copies.
     */
    public static Result createIssuanceOrders(ServerPlayer player, UUID currencyId, int copies, List<IssuanceRequest> requests) {
        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        Currency currency = data.getCurrency(currencyId).orElse(null);
        if (currency == null) {
            return Result.fail(Component.literal("That currency no longer exists."));
        }
        if (copies <= 0) {
            return Result.fail(Component.literal("Copies must be greater than zero."));
        }
        if (!data.isGroupAdministrator(currency.ownerGroupId(), player.getUUID())) {
            return Result.fail(Component.literal("Only the owner or an admin can create issuance orders for this currency."));
        }

        LinkedHashMap<UUID, Integer> mergedAmounts = new LinkedHashMap<>();
        // Null requests are skipped, but one non-positive amount fails the whole call before
        // anything changes.
        for (IssuanceRequest request : requests) {
            if (request == null) {
                continue;
            }
            if (request.amount() <= 0) {
                return Result.fail(Component.literal("Issuance amounts must be greater than zero."));
            }
            // Duplicate ids are summed; for example, requests of 10 and 5 for the same
            // denomination become one amount of 15. A sum that overflows goes negative and is then
            // caught by the size check below.
            mergedAmounts.merge(request.denominationId(), request.amount(), Integer::sum);
        }
        if (mergedAmounts.isEmpty()) {
            return Result.fail(Component.literal("Select at least one denomination amount."));
        }

        List<IssuanceOrderPlanner.Selection> selections = new ArrayList<>();
        // Selections follow the currency's own denomination order. Ids from another currency or
        // removed denominations produce no selection.
        for (Denomination denomination : data.denominationsForCurrency(currencyId)) {
            Integer amount = mergedAmounts.get(denomination.id());
            if (amount != null && amount > 0) {
                selections.add(new IssuanceOrderPlanner.Selection(denomination.id(), denomination.name(), denomination.kind(), amount));
            }
        }
        // A size mismatch means at least one merged id was not matched by a positive-amount
        // denomination of this currency, so the whole request is refused.
        if (selections.size() != mergedAmounts.size()) {
            return Result.fail(Component.literal("One or more selected denominations are no longer valid."));
        }

        List<IssuanceOrderPlanner.PlannedOrder> plannedOrders = IssuanceOrderPlanner.planOrders(selections);
        if (plannedOrders.isEmpty()) {
            return Result.fail(Component.literal("Select at least one denomination amount."));
        }
        // Paper needed is orders times copies; for example, 3 planned orders with 2 copies need 6
        // paper.
        int totalOrders = plannedOrders.size() * copies;
        int paperCount = countPaper(player);
        if (paperCount < totalOrders) {
            return Result.fail(Component.literal("You need " + totalOrders + " paper to create those issuance orders."));
        }
        // Paper is counted and then removed before any saved data changes, so a failed removal
        // leaves denominations unmarked and creates no order items.
        if (!removePaper(player, totalOrders)) {
            return Result.fail(Component.literal("You do not have enough paper to create those issuance orders."));
        }

        // Each selected denomination is marked issuanceOrdered, which from then on blocks deletion
        // in removeOrDiscontinueDenomination.
        for (IssuanceOrderPlanner.Selection selection : selections) {
            Denomination denomination = data.getDenomination(selection.denominationId()).orElse(null);
            if (denomination == null) {
                continue;
            }
            Denomination updated = new Denomination(
                denomination.id(),
                denomination.currencyId(),
                denomination.name(),
                denomination.scaledValue(),
                denomination.kind(),
                denomination.templateId(),
                denomination.baseHue(),
                denomination.baseSaturation(),
                denomination.baseBrightness(),
                denomination.finish(),
                denomination.issuedCount(),
                denomination.decommissionedCount(),
                true,
                denomination.discontinued()
            );
            data.putDenomination(updated);
        }

        // Copies are the outer loop, so the full set of planned orders is handed out once per
        // copy. Each order item's kind picks the bill or coin order item.
        for (int copy = 0; copy < copies; copy++) {
            for (IssuanceOrderPlanner.PlannedOrder plannedOrder : plannedOrders) {
                ItemStack stack = new ItemStack(plannedOrder.kind() == MoneyKind.BILL ? ModItems.BILL_ISSUANCE_ORDER.get() : ModItems.COIN_ISSUANCE_ORDER.get());
                stack.set(
                    ModDataComponents.ISSUANCE_ORDER_DATA.get(),
                    new IssuanceOrderData(
                        currency.id(),
                        currency.code(),
                        plannedOrder.kind(),
                        plannedOrder.entries()
                    )
                );
                // An order that does not fit in the inventory is dropped at the player's position
                // instead of being lost.
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
        }
        player.inventoryMenu.broadcastChanges();
        return Result.ok(Component.literal("Created " + totalOrders + " issuance order item(s) for " + currency.code() + "."), currency, null);
    }

    /**
     * Consumes one issuance-order item from the main hand and creates the money it lists. For each
     * entry it adds to the denomination's issued count, then records the currency's total issued
     * value for today's snapshot.
     */
    public static Result mintFromHeldIssuanceOrder(ServerPlayer player) {
        ItemStack heldStack = player.getMainHandItem();
        if (heldStack.isEmpty() || !(heldStack.getItem() instanceof IssuanceOrderItem)) {
            return Result.fail(Component.literal("Hold a coin or bill issuance order in your main hand."));
        }
        IssuanceOrderData orderData = heldStack.get(ModDataComponents.ISSUANCE_ORDER_DATA.get());
        if (orderData == null || orderData.entries().isEmpty()) {
            return Result.fail(Component.literal("That issuance order has no printable denominations."));
        }

        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        Currency currency = data.getCurrency(orderData.currencyId()).orElse(null);
        if (currency == null) {
            return Result.fail(Component.literal("That issuance order references a currency that no longer exists."));
        }

        List<ItemStack> mintedStacks = new ArrayList<>();
        for (IssuanceOrderData.Entry entry : orderData.entries()) {
            Denomination denomination = data.getDenomination(entry.denominationId()).orElse(null);
            // Each entry must point to an existing denomination of the order's own currency. The
            // check runs per entry inside the loop, after earlier entries have already updated
            // their counts.
            if (denomination == null || !Objects.equals(denomination.currencyId(), currency.id())) {
                return Result.fail(Component.literal("That issuance order references a denomination that no longer exists."));
            }
            // Entries with a zero or negative amount are skipped after validation and do not add
            // to the issued count.
            if (entry.amount() <= 0) {
                continue;
            }

            int remaining = entry.amount();
            // Amounts are split into stacks of up to 64; for example, entries of 100 and 30 give
            // stacks of 64, 36 and 30.
            while (remaining > 0) {
                int stackSize = Math.min(64, remaining);
                ItemStack minted = new ItemStack(denomination.kind() == MoneyKind.BILL ? ModItems.BILL.get() : ModItems.COIN.get(), stackSize);
                // Minted items carry copies of the currency and denomination display fields,
                // including the discontinued flag, as they were at mint time.
                minted.set(
                    ModDataComponents.MONEY_DATA.get(),
                    new MoneyItemData(
                        currency.id(),
                        currency.name(),
                        currency.code(),
                        currency.unitName(),
                        currency.symbolBitmap16(),
                        denomination.id(),
                        denomination.name(),
                        denomination.scaledValue(),
                        denomination.kind(),
                        denomination.templateId(),
                        0,
                        denomination.baseHue(),
                        denomination.baseSaturation(),
                        denomination.baseBrightness(),
                        denomination.finish(),
                        denomination.discontinued()
                    )
                );
                mintedStacks.add(minted);
                remaining -= stackSize;
            }

            Denomination updated = new Denomination(
                denomination.id(),
                denomination.currencyId(),
                denomination.name(),
                denomination.scaledValue(),
                denomination.kind(),
                denomination.templateId(),
                denomination.baseHue(),
                denomination.baseSaturation(),
                denomination.baseBrightness(),
                denomination.finish(),
                denomination.issuedCount() + entry.amount(),
                denomination.decommissionedCount(),
                denomination.issuanceOrdered(),
                denomination.discontinued()
            );
            data.putDenomination(updated);
        }
        // The snapshot is taken after all issued counts are updated, so its total includes this
        // mint.
        data.recordIssuedValueSnapshot(currency.id(), currentWorldDay(player), data.totalIssuedValueForCurrency(currency.id()));

        // One order item is used up whatever its stack size, before the minted items are handed
        // out.
        heldStack.shrink(1);
        // printed is the total item count across all minted stacks, 130 in the example above.
        int printed = mintedStacks.stream().mapToInt(ItemStack::getCount).sum();
        for (ItemStack minted : mintedStacks) {
            if (!player.getInventory().add(minted)) {
                player.drop(minted, false);
            }
        }
        player.inventoryMenu.broadcastChanges();
        return Result.ok(Component.literal("Printed " + printed + " denomination item(s) from one issuance order."), currency, null);
    }

    /**
     * Parsing is left to MoneyMath, so the value rules match the checks in createDenomination.
     */
    public static OptionalLong parseDenominationValue(String rawValue) {
        return MoneyMath.parseDenomination(rawValue);
    }

    /**
     * Creates a pending invite into the group that owns the currency with the given code. Checks
     * run in order: currency exists, inviter is owner or admin, no self-invite, allowed role, not
     * already a member, no pending invite, group not full, and the invitee's currency limit.
     */
    public static InviteResult invitePlayerToCurrencyGroup(ServerPlayer inviter, String currencyCode, ServerPlayer invitee, GroupRole role) {
        EconomySavedData data = EconomySavedData.get(inviter.serverLevel());
        String normalizedCode = EconomySavedData.normalizeCode(currencyCode);
        Currency currency = data.findCurrencyByCode(normalizedCode).orElse(null);
        if (currency == null) {
            return InviteResult.fail(Component.literal("That currency does not exist."));
        }
        if (!data.isGroupAdministrator(currency.ownerGroupId(), inviter.getUUID())) {
            return InviteResult.fail(Component.literal("You must be the owner or an admin of that currency to invite players."));
        }
        if (invitee.getUUID().equals(inviter.getUUID())) {
            return InviteResult.fail(Component.literal("You cannot invite yourself."));
        }
        // Only ADMINISTRATOR and MEMBER can be granted, so an invite can never create a second
        // OWNER.
        if (role != GroupRole.ADMINISTRATOR && role != GroupRole.MEMBER) {
            return InviteResult.fail(Component.literal("Invites can only assign ADMIN or MEMBER."));
        }
        if (data.isGroupMember(currency.ownerGroupId(), invitee.getUUID())) {
            return InviteResult.fail(Component.literal(invitee.getGameProfile().getName() + " is already part of that currency group."));
        }
        if (data.findGroupInvite(currency.ownerGroupId(), invitee.getUUID()).isPresent()) {
            return InviteResult.fail(Component.literal(invitee.getGameProfile().getName() + " already has a pending invite for that currency group."));
        }
        if (data.groupMemberCount(currency.ownerGroupId()) >= SeigniorageConfig.MAX_PLAYERS_PER_GROUP.get()) {
            return InviteResult.fail(Component.literal("That currency group already reached the player limit."));
        }
        // Joining adds every currency the group owns to the invitee's total. With a limit of 5, a
        // player already in groups with 3 currencies may join a group owning 2 (total 5) but not
        // one owning 3.
        int joinedCurrencyCount = joinedCurrencyCount(data, invitee.getUUID());
        int addedCurrencies = data.currenciesOwnedByGroup(currency.ownerGroupId()).size();
        if (joinedCurrencyCount + addedCurrencies > SeigniorageConfig.MAX_GROUP_CURRENCIES_PER_PLAYER.get()) {
            return InviteResult.fail(Component.literal(invitee.getGameProfile().getName() + " would exceed the maximum number of group currencies."));
        }

        // The invite stores the names of both players as well as their ids, so it can be shown
        // without either player online.
        GroupInvite invite = new GroupInvite(
            UUID.randomUUID(),
            currency.ownerGroupId(),
            currency.id(),
            new PlayerRef(inviter.getUUID(), inviter.getGameProfile().getName()),
            new PlayerRef(invitee.getUUID(), invitee.getGameProfile().getName()),
            role
        );
        data.addGroupInvite(invite);
        return InviteResult.ok(Component.literal("Sent an invite to " + invitee.getGameProfile().getName() + " for " + currency.code() + " as " + displayRole(role) + "."), invite, currency);
    }

    /**
     * Lets the invitee accept or decline a pending invite. The notify fields of the result name
     * the inviter, which is null when the inviter is offline, and carry the message to send to
     * them.
     */
    public static InviteResponseResult respondToGroupInvite(ServerPlayer player, UUID inviteId, boolean accept) {
        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        GroupInvite invite = data.getGroupInvite(inviteId).orElse(null);
        if (invite == null) {
            return InviteResponseResult.fail(Component.literal("That invite is no longer available."));
        }
        // Only the invited player may respond; anyone else is refused and the invite stays in
        // place.
        if (!invite.invitee().playerId().equals(player.getUUID())) {
            return InviteResponseResult.fail(Component.literal("That invite is not for you."));
        }
        Currency currency = data.getCurrency(invite.currencyId()).orElse(null);
        // An invite whose currency is gone or now belongs to a different group is stale and is
        // deleted as part of the refusal.
        if (currency == null || !currency.ownerGroupId().equals(invite.groupId())) {
            data.removeGroupInvite(invite.id());
            return InviteResponseResult.fail(Component.literal("That currency invite is no longer valid."));
        }

        ServerPlayer inviter = findOnlinePlayer(player.getServer(), invite.inviter().playerId());
        if (!accept) {
            // Declining removes only this one invite.
            data.removeGroupInvite(invite.id());
            return InviteResponseResult.ok(
                Component.literal("Ignored invite to " + currency.code() + "."),
                inviter,
                Component.literal(player.getGameProfile().getName() + " ignored your invite to " + currency.code() + ".")
            );
        }

        // Membership, group size and the currency limit are checked again on accept, because they
        // may have changed since the invite was sent. Each failure removes the invite so it cannot
        // be retried.
        if (data.isGroupMember(invite.groupId(), player.getUUID())) {
            data.removeGroupInvites(invite.groupId(), player.getUUID());
            return InviteResponseResult.fail(Component.literal("You are already part of that currency group."));
        }
        if (data.groupMemberCount(invite.groupId()) >= SeigniorageConfig.MAX_PLAYERS_PER_GROUP.get()) {
            data.removeGroupInvite(invite.id());
            return InviteResponseResult.fail(Component.literal("That currency group is full."));
        }
        int joinedCurrencyCount = joinedCurrencyCount(data, player.getUUID());
        int addedCurrencies = data.currenciesOwnedByGroup(invite.groupId()).size();
        if (joinedCurrencyCount + addedCurrencies > SeigniorageConfig.MAX_GROUP_CURRENCIES_PER_PLAYER.get()) {
            data.removeGroupInvite(invite.id());
            return InviteResponseResult.fail(Component.literal("Accepting that invite would exceed your group currency limit."));
        }

        // The new member gets the role stored in the invite, and every invite from this group to
        // the player is cleared.
        data.addGroupMember(new GroupMember(invite.groupId(), new PlayerRef(player.getUUID(), player.getGameProfile().getName()), invite.role()));
        data.removeGroupInvites(invite.groupId(), player.getUUID());
        return InviteResponseResult.ok(
            Component.literal("Joined " + currency.code() + " as " + displayRole(invite.role()) + "."),
            inviter,
            Component.literal(player.getGameProfile().getName() + " accepted your invite to " + currency.code() + ".")
        );
    }

    /**
     * Removes the player's membership in the group that owns the currency with this code, and
     * clears that group's invites for the player. Owners are refused, so a group always keeps the
     * owner membership.
     */
    public static Result leaveCurrencyGroup(ServerPlayer player, String currencyCode) {
        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        String normalizedCode = EconomySavedData.normalizeCode(currencyCode);
        Currency currency = data.findCurrencyByCode(normalizedCode).orElse(null);
        if (currency == null) {
            return Result.fail(Component.literal("That currency does not exist."));
        }
        GroupMember membership = data.getGroupMember(currency.ownerGroupId(), player.getUUID()).orElse(null);
        if (membership == null) {
            return Result.fail(Component.literal("You are not part of that currency group."));
        }
        if (membership.role() == GroupRole.OWNER) {
            return Result.fail(Component.literal("The owner cannot leave the currency group."));
        }
        data.removeGroupMember(currency.ownerGroupId(), player.getUUID());
        data.removeGroupInvites(currency.ownerGroupId(), player.getUUID());
        return Result.ok(Component.literal("You left " + currency.code() + "."), currency, null);
    }

    /**
     * Counts distinct currencies owned by every group the player belongs to, except the player's
     * personal group. The set removes duplicates. A player with no personal group gets a null id,
     * so every membership is counted.
     */
    private static int joinedCurrencyCount(EconomySavedData data, UUID playerId) {
        UUID personalGroupId = data.personalGroup(playerId).map(Group::id).orElse(null);
        Set<UUID> currencyIds = new HashSet<>();
        for (GroupMember member : data.groupMembers()) {
            if (!member.player().playerId().equals(playerId)) {
                continue;
            }
            if (Objects.equals(member.groupId(), personalGroupId)) {
                continue;
            }
            for (Currency currency : data.currenciesOwnedByGroup(member.groupId())) {
                currencyIds.add(currency.id());
            }
        }
        return currencyIds.size();
    }

    /**
     * Returns null when the server is missing or the player is not online.
     */
    private static ServerPlayer findOnlinePlayer(MinecraftServer server, UUID playerId) {
        return server == null ? null : server.getPlayerList().getPlayer(playerId);
    }

    /**
     * Counts paper in the main inventory list and the offhand list only; armor slots are not
     * included.
     */
    private static int countPaper(ServerPlayer player) {
        int total = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(Items.PAPER)) {
                total += stack.getCount();
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.is(Items.PAPER)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Takes paper from the main inventory first and then the offhand. Returns true only when the
     * full amount was removed.
     */
    private static boolean removePaper(ServerPlayer player, int amount) {
        int remaining = amount;
        remaining = removePaperFromList(player.getInventory().items, remaining);
        remaining = removePaperFromList(player.getInventory().offhand, remaining);
        return remaining <= 0;
    }

    /**
     * Shrinks paper stacks in list order and returns how much is still owed; for example, stacks
     * of 3 and 10 with 5 owed leave 0 and 8 and return 0.
     */
    private static int removePaperFromList(List<ItemStack> stacks, int remaining) {
        for (ItemStack stack : stacks) {
            if (remaining <= 0) {
                break;
            }
            if (!stack.is(Items.PAPER)) {
                continue;
            }
            int removed = Math.min(remaining, stack.getCount());
            stack.shrink(removed);
            remaining -= removed;
        }
        return remaining;
    }

    /**
     * Sends this player the ids of every discontinued denomination across all currencies, not just
     * the ones for one currency.
     */
    public static void syncDiscontinuedDenominations(ServerPlayer player) {
        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        PacketDistributor.sendToPlayer(
            player,
            new SyncDiscontinuedDenominationsPayload(
                data.denominations().stream()
                    .filter(Denomination::discontinued)
                    .map(Denomination::id)
                    .toList()
            )
        );
    }

    /**
     * Sends the same list to each player currently online.
     */
    public static void syncDiscontinuedDenominations(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            syncDiscontinuedDenominations(player);
        }
    }

    /**
     * Inserts denomination items into a wallet, topping up matching stacks first and then
     * filling empty slots. Returns the count that did not fit.
     */
    public static long insertIntoWallet(ServerPlayer player, EconomySavedData data, ItemStack walletStack, UUID denominationId, long count) {
        // Any missing argument, an empty wallet item or a non-positive count returns count
        // unchanged, meaning nothing was inserted.
        if (player == null || data == null || walletStack == null || walletStack.isEmpty() || denominationId == null || count <= 0L) {
            return count;
        }

        WalletContents wallet = walletStack.get(ModDataComponents.WALLET_CONTENTS.get());
        if (wallet == null) return count;

        // A single one-item template from saved data gives the display fields for every new stack.
        // An unknown denomination or currency inserts nothing.
        ItemStack template = createMoneyStack(data, denominationId, 1);
        if (template.isEmpty()) {
            return count;
        }

        List<ItemStack> stacks = new ArrayList<>(wallet.stacks());
        long remaining = count;

        // First try to add to existing matching stacks
        for (int i = 0; i < stacks.size() && remaining > 0L; i++) {
            ItemStack stack = stacks.get(i);
            if (stack.isEmpty()) continue;
            MoneyItemData money = stack.get(ModDataComponents.MONEY_DATA.get());
            // Matching is by denomination id alone, so any existing stack of that denomination is
            // topped up.
            if (money == null || !Objects.equals(money.denominationId(), denominationId)) continue;

            // Each stack is capped at 64. Example: slots holding 60 and 10 of the denomination and
            // one empty slot, with 70 to insert, get 4 and 54 here, and 12 go into the empty slot
            // below, returning 0.
            int canAdd = Math.min(64 - stack.getCount(), (int) Math.min(Integer.MAX_VALUE, remaining));
            if (canAdd <= 0) continue;

            stack.grow(canAdd);
            stacks.set(i, stack);
            remaining -= canAdd;
        }

        // If still remaining, try to add to new slots
        for (int i = 0; i < stacks.size() && remaining > 0L; i++) {
            ItemStack stack = stacks.get(i);
            if (!stack.isEmpty()) continue;

            int stackSize = (int) Math.min(64L, remaining);
            ItemStack newStack = template.copy();
            newStack.setCount(stackSize);
            stacks.set(i, newStack);
            remaining -= stackSize;
        }

        // The component is always written back, even when nothing fit; the return value is the
        // count left over.
        walletStack.set(ModDataComponents.WALLET_CONTENTS.get(), new WalletContents(stacks));
        return remaining;
    }

    /**
     * A Minecraft day is 24000 ticks of day time; for example, a day time of 50000 is day 2.
     */
    private static long currentWorldDay(ServerPlayer player) {
        return player.serverLevel().getDayTime() / 24000L;
    }

    /**
     * Adds the stack's own count when it is money with monetary value, then adds the valuable
     * money stored in its wallet contents. Only one level of wallet contents is read.
     */
    private static void addStackToRuntimeReserve(ItemStack stack, LinkedHashMap<UUID, Long> denominationCounts) {
        if (stack == null || stack.isEmpty()) {
            return;
        }

        MoneyItemData money = stack.get(ModDataComponents.MONEY_DATA.get());
        if (money != null && money.hasMonetaryValue()) {
            denominationCounts.merge(money.denominationId(), (long)stack.getCount(), Long::sum);
        }

        WalletContents walletContents = stack.get(ModDataComponents.WALLET_CONTENTS.get());
        if (walletContents == null) {
            return;
        }

        for (ItemStack stored : walletContents.stacks()) {
            if (stored.isEmpty()) {
                continue;
            }

            MoneyItemData walletMoney = stored.get(ModDataComponents.MONEY_DATA.get());
            if (walletMoney != null && walletMoney.hasMonetaryValue()) {
                denominationCounts.merge(walletMoney.denominationId(), (long)stored.getCount(), Long::sum);
            }
        }
    }

    /**
     * Shrinks a matching stack by up to remaining and returns what is still owed; for example, a
     * 30-item stack with 50 owed is emptied and 20 is returned. Non-matching or valueless stacks
     * return remaining unchanged.
     */
    private static long consumeDenomination(ItemStack stack, UUID denominationId, long remaining) {
        if (remaining <= 0L || stack == null || stack.isEmpty()) {
            return remaining;
        }

        MoneyItemData moneyData = stack.get(ModDataComponents.MONEY_DATA.get());
        if (moneyData == null || !moneyData.hasMonetaryValue() || !Objects.equals(moneyData.denominationId(), denominationId)) {
            return remaining;
        }

        // remaining is first clamped to int range so the cast cannot wrap before comparing with
        // the stack size.
        int removed = (int) Math.min(Math.min(Integer.MAX_VALUE, remaining), stack.getCount());
        if (removed <= 0) {
            return remaining;
        }
        stack.shrink(removed);
        return remaining - removed;
    }

    /**
     * Applies the paid change to the stack itself and to each matching voucher inside its wallet,
     * counting each voucher changed. Vouchers already in the requested state are not counted.
     */
    private static int setVoucherPaidInStackAndWallet(ItemStack stack, long displayId, boolean paid) {
        if (stack == null || stack.isEmpty() || displayId <= 0L) {
            return 0;
        }

        int changed = 0;

        VoucherData voucher = stack.get(ModDataComponents.VOUCHER_DATA.get());
        if (voucher != null && voucher.displayId() == displayId && voucher.paid() != paid) {
            stack.set(ModDataComponents.VOUCHER_DATA.get(), voucher.withPaid(paid));
            changed++;
        }

        WalletContents walletContents = stack.get(ModDataComponents.WALLET_CONTENTS.get());
        if (walletContents == null) {
            return changed;
        }

        List<ItemStack> walletStacks = new ArrayList<>(walletContents.stacks());
        boolean walletChanged = false;
        for (int i = 0; i < walletStacks.size(); i++) {
            ItemStack walletStack = walletStacks.get(i);
            if (walletStack.isEmpty()) {
                continue;
            }

            VoucherData walletVoucher = walletStack.get(ModDataComponents.VOUCHER_DATA.get());
            if (walletVoucher != null && walletVoucher.displayId() == displayId && walletVoucher.paid() != paid) {
                walletStack.set(ModDataComponents.VOUCHER_DATA.get(), walletVoucher.withPaid(paid));
                walletStacks.set(i, walletStack);
                walletChanged = true;
                changed++;
            }
        }

        // The wallet component is replaced only when one of its vouchers changed.
        if (walletChanged) {
            stack.set(ModDataComponents.WALLET_CONTENTS.get(), new WalletContents(walletStacks));
        }
        return changed;
    }

    /**
     * Builds a stack of the requested size with money data copied from the stored denomination and
     * its currency. Returns ItemStack.EMPTY when either is missing, which callers treat as
     * failure.
     */
    private static ItemStack createMoneyStack(EconomySavedData data, UUID denomId, int size) {
        Denomination denomination = data.getDenomination(denomId).orElse(null);
        if (denomination == null) {
            return ItemStack.EMPTY;
        }

        Currency currency = data.getCurrency(denomination.currencyId()).orElse(null);
        if (currency == null) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = new ItemStack(
            denomination.kind() == MoneyKind.BILL ? ModItems.BILL.get() : ModItems.COIN.get(),
            size
        );
        stack.set(ModDataComponents.MONEY_DATA.get(), new MoneyItemData(
            currency.id(),
            currency.name(),
            currency.code(),
            currency.unitName(),
            currency.symbolBitmap16(),
            denomination.id(),
            denomination.name(),
            denomination.scaledValue(),
            denomination.kind(),
            denomination.templateId(),
            0,
            denomination.baseHue(),
            denomination.baseSaturation(),
            denomination.baseBrightness(),
            denomination.finish(),
            denomination.discontinued()
        ));
        return stack;
    }

    /**
     * ADMINISTRATOR is shown as ADMIN, the same word used in the invite error text; other roles
     * use their enum name.
     */
    private static String displayRole(GroupRole role) {
        return role == GroupRole.ADMINISTRATOR ? "ADMIN" : role.name();
    }

    /**
     * On failure only success and message are set. currency and denomination are null, and a
     * successful deletion also leaves denomination null, so callers must check success first.
     */
    public record Result(boolean success, Component message, Currency currency, Denomination denomination) {
        public static Result ok(Component message, Currency currency, Denomination denomination) {
            return new Result(true, message, currency, denomination);
        }

        public static Result fail(Component message) {
            return new Result(false, message, null, null);
        }
    }

    /**
     * Carries the new invite and its currency on success; both are null on failure.
     */
    public record InviteResult(boolean success, Component message, GroupInvite invite, Currency currency) {
        public static InviteResult ok(Component message, GroupInvite invite, Currency currency) {
            return new InviteResult(true, message, invite, currency);
        }

        public static InviteResult fail(Component message) {
            return new InviteResult(false, message, null, null);
        }
    }

    /**
     * On failure notifyPlayer and notifyMessage are null. On success notifyPlayer can still be
     * null when the inviter is offline, so the notify message is not sent.
     */
    public record InviteResponseResult(boolean success, Component message, ServerPlayer notifyPlayer, Component notifyMessage) {
        public static InviteResponseResult ok(Component message, ServerPlayer notifyPlayer, Component notifyMessage) {
            return new InviteResponseResult(true, message, notifyPlayer, notifyMessage);
        }

        public static InviteResponseResult fail(Component message) {
            return new InviteResponseResult(false, message, null, null);
        }
    }

    /**
     * One requested amount of one denomination. Several requests for the same id are summed by
     * createIssuanceOrders.
     */
    public record IssuanceRequest(UUID denominationId, int amount) {
    }
}
