/*
 * Keeps the world's economy state (groups, currencies, denominations, reserves with
 * per-denomination counts, issued-value history, group members, invites and a voucher display
 * counter) as one saved-data entry, written to and read from a single "payload" NBT tag through a
 * codec. Lookups return copies, filtered lists or Optionals; mutators replace a map entry or
 * rebuild an immutable list and then call setDirty so the world saves the change. The withdrawal
 * and payment searches build a table of every sum a reserve's stock can form, keeping the
 * fewest-coin composition for each sum. They then read exact, nearest-below and nearest-above
 * amounts from that table, and fall back to greedy compositions when the table hits its size cap.
 */
package net.gartatro.seigniorage.economy;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;

/**
 * All state lives in the fields below and changes only through the put, add, remove, record and
 * allocate methods, which mark the data dirty when they run.
 */
public final class EconomySavedData extends SavedData {
    /**
     * Key under which get() stores and looks up this data in the level's data storage.
     */
    public static final String DATA_NAME = "seigniorage_economy";
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Once the withdrawal sum table holds more than this many distinct sums, the build stops and
     * reports itself capped, and findClosestWithdrawOptions then also considers greedy
     * compositions.
     */
    private static final int MAX_WITHDRAW_REACHABLE_STATES = 220_000;
    /**
     * Cap for each of the two sum tables in a payment search: the payer's tender table and the
     * receiving reserve's change table.
     */
    private static final int MAX_PAYMENT_REACHABLE_STATES = 220_000;
    /**
     * Each of the two tender loops in findClosestPaymentOptions stops after visiting this many
     * tender amounts and marks the result approximated with the reason "tender_eval_cap".
     */
    private static final int MAX_PAYMENT_TENDER_EVALUATIONS = 140_000;

    /**
     * LinkedHashMap keeps insertion order, so the find methods' findFirst returns the
     * earliest-inserted match; after a load that is the order of ascending ids, because save
     * writes the maps sorted by UUID.
     */
    private final Map<UUID, Group> groupsById = new LinkedHashMap<>();
    private final Map<UUID, Currency> currenciesById = new LinkedHashMap<>();
    private final Map<UUID, Denomination> denominationsById = new LinkedHashMap<>();
    private final Map<UUID, Reserve> reservesById = new LinkedHashMap<>();
    /**
     * These lists are immutable and replaced wholesale on every change, so a list already handed
     * to a caller by groupMembers() or groupInvites() never changes under it.
     */
    private List<CurrencyIssuedValueSeries> issuedValueHistory = List.of();
    private List<GroupMember> groupMembers = List.of();
    private List<GroupInvite> groupInvites = List.of();
    /**
     * Next number handed out by allocateVoucherDisplayId; starts at 1 and is saved with the rest
     * of the data.
     */
    private long nextVoucherDisplayId = 1L;

    public EconomySavedData() {
    }

    /**
     * Used by the SavedData factory in get() when the level has no stored economy data yet.
     */
    public static EconomySavedData create() {
        return new EconomySavedData();
    }

    /**
     * A tag without "payload" yields empty data. An entry that fails to parse is logged and left
     * out, and the rest is kept; a payload with nothing readable yields empty data. If two entries
     * share an id, the later one wins. The voucher counter is raised to at least 1.
     */
    public static EconomySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        EconomySavedData data = new EconomySavedData();
        if (!tag.contains("payload")) {
            return data;
        }

        // resultOrPartial logs the error and keeps whatever part decoded; only when nothing at all
        // decodes does Payload::new supply empty lists and a counter of 1.
        Payload payload = Payload.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag.get("payload"))
                .resultOrPartial(error -> LOGGER.error("Failed to read the economy data: {}", error))
                .orElseGet(Payload::new);

        // A later entry with a repeated id replaces the value, but LinkedHashMap keeps the key at
        // the position of its first insertion.
        payload.groups().forEach(group -> data.groupsById.put(group.id(), group));
        payload.currencies().forEach(currency -> data.currenciesById.put(currency.id(), currency));
        payload.denominations().forEach(denomination -> data.denominationsById.put(denomination.id(), denomination));
        payload.reserves().forEach(reserve -> data.reservesById.put(reserve.id(), reserve));
        // List.copyOf stores immutable copies, matching the rule that these lists are only ever
        // replaced, never modified.
        data.issuedValueHistory = List.copyOf(payload.issuedValueHistory());
        data.groupMembers = List.copyOf(payload.groupMembers());
        data.groupInvites = List.copyOf(payload.groupInvites());
        data.nextVoucherDisplayId = Math.max(1L, payload.nextVoucherDisplayId());
        return data;
    }

    public static EconomySavedData get(ServerLevel level) {
        // computeIfAbsent returns the instance already cached in the level's storage, or loads it
        // with load, or creates an empty one with create, so all callers on one level share the
        // same object.
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(EconomySavedData::create, EconomySavedData::load), DATA_NAME);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Everything is written in a fixed order so the saved tag doesn't depend on insertion
        // order. Maps are sorted by UUID; history by currency id and then start day; members and
        // invites by the group id's string form and then by player name, ignoring case.
        Payload payload = new Payload(
                sortedValues(groupsById),
                sortedValues(currenciesById),
                sortedValues(denominationsById),
                sortedValues(reservesById),
                issuedValueHistory.stream()
                        .sorted(Comparator.comparing(CurrencyIssuedValueSeries::currencyId)
                                .thenComparingLong(CurrencyIssuedValueSeries::startEpochDay))
                        .toList(),
                groupMembers.stream()
                        .sorted(Comparator.comparing((GroupMember member) -> member.groupId().toString())
                                .thenComparing(member -> member.player().lastKnownName(), String.CASE_INSENSITIVE_ORDER))
                        .toList(),
                groupInvites.stream()
                        .sorted(Comparator.comparing((GroupInvite invite) -> invite.groupId().toString())
                                .thenComparing(invite -> invite.invitee().lastKnownName(), String.CASE_INSENSITIVE_ORDER))
                        .toList(),
                nextVoucherDisplayId
        );

        // If encoding fails, result() is empty and the tag is returned without a "payload" key.
        Payload.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), payload)
                .result()
                .ifPresent(encoded -> tag.put("payload", encoded));
        return tag;
    }

    public Collection<Group> groups() {
        // Returns a copy in insertion order, so callers can't change the map through it.
        return List.copyOf(groupsById.values());
    }

    public Optional<Group> getGroup(UUID groupId) {
        return Optional.ofNullable(groupsById.get(groupId));
    }

    public Collection<Currency> currencies() {
        return List.copyOf(currenciesById.values());
    }

    public Optional<Currency> getCurrency(UUID currencyId) {
        return Optional.ofNullable(currenciesById.get(currencyId));
    }

    public Optional<Currency> findCurrencyByCode(String rawCode) {
        // Only the argument is normalized (trimmed, upper case); stored codes are compared
        // exactly, so a stored code matches only if it is already in that form.
        String normalized = normalizeCode(rawCode);
        return currenciesById.values().stream()
                .filter(currency -> currency.code().equals(normalized))
                .findFirst();
    }

    public Optional<Currency> findCurrencyByName(String rawName) {
        String normalized = normalizeName(rawName);
        // Both sides go through normalizeName, so "  Gold   Coin" matches a stored "gold coin";
        // when several currencies normalize to the same name, the earliest inserted wins.
        return currenciesById.values().stream()
                .filter(currency -> normalizeName(currency.name()).equals(normalized))
                .findFirst();
    }

    public Optional<Currency> findCurrencyByUnitName(String rawUnitName) {
        String normalized = normalizeName(rawUnitName);
        return currenciesById.values().stream()
                .filter(currency -> normalizeName(currency.unitName()).equals(normalized))
                .findFirst();
    }

    /**
     * Exact int comparison of the 16-bit symbol bitmap; the first match in insertion order is
     * returned.
     */
    public Optional<Currency> findCurrencyBySymbolBitmap16(int bitmap16) {
        return currenciesById.values().stream()
                .filter(currency -> currency.symbolBitmap16() == bitmap16)
                .findFirst();
    }

    /**
     * A null owner yields an empty list; matches are sorted by name, ignoring case.
     */
    public List<Currency> currenciesOwnedByGroup(UUID ownerGroupId) {
        if (ownerGroupId == null) {
            return List.of();
        }

        return currenciesById.values().stream()
                .filter(currency -> currency.ownerGroupId().equals(ownerGroupId))
                .sorted(Comparator.comparing(Currency::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    public Collection<Denomination> denominations() {
        return List.copyOf(denominationsById.values());
    }

    public Optional<Denomination> getDenomination(UUID denominationId) {
        return Optional.ofNullable(denominationsById.get(denominationId));
    }

    /**
     * Sorted by ascending scaled value, ties broken by name ignoring case; a null id yields an
     * empty list.
     */
    public List<Denomination> denominationsForCurrency(UUID currencyId) {
        if (currencyId == null) {
            return List.of();
        }

        return denominationsById.values().stream()
                .filter(denomination -> denomination.currencyId().equals(currencyId))
                .sorted(Comparator.comparingLong(Denomination::scaledValue)
                        .thenComparing(Denomination::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Compares both names after normalizeName and restricts the match to the given currency; a
     * null currency id matches nothing.
     */
    public Optional<Denomination> findDenominationByName(UUID currencyId, String rawName) {
        String normalized = normalizeName(rawName);
        return denominationsById.values().stream()
                .filter(denomination -> denomination.currencyId().equals(currencyId))
                .filter(denomination -> normalizeName(denomination.name()).equals(normalized))
                .findFirst();
    }

    public Collection<Reserve> reserves() {
        return List.copyOf(reservesById.values());
    }

    public Optional<Reserve> getReserve(UUID reserveId) {
        return Optional.ofNullable(reservesById.get(reserveId));
    }

    /**
     * Sums the raw counts of every entry in the reserve, whatever its currency, including zero
     * counts and ids not in denominationsById.
     */
    public long totalDenominationCount(Reserve reserve) {
        if (reserve == null) {
            return 0L;
        }
        return reserve.denominationCounts().values().stream().mapToLong(Long::longValue).sum();
    }

    /**
     * Entries whose denomination id is unknown or belongs to another currency are skipped. For
     * example, two of value 5 and three of value 1 give 2×5 + 3×1 = 13.
     */
    public long reserveCurrencyTotalValue(Reserve reserve, UUID currencyId) {
        if (reserve == null || currencyId == null) {
            return 0L;
        }

        return reserve.denominationCounts().entrySet().stream()
                .map(entry -> Map.entry(denominationsById.get(entry.getKey()), entry.getValue()))
                .filter(entry -> entry.getKey() != null && entry.getKey().currencyId().equals(currencyId))
                .mapToLong(entry -> entry.getKey().scaledValue() * entry.getValue())
                .sum();
    }

    /**
     * Keeps only positive counts of known denominations of this currency, highest scaled value
     * first, ties by name. Both the sum-table builder and the greedy fill rely on this high-to-low
     * order.
     */
    public List<Denomination> reserveDenominationsForCurrencyDescending(Reserve reserve, UUID currencyId) {
        if (reserve == null || currencyId == null) {
            return List.of();
        }

        return reserve.denominationCounts().entrySet().stream()
                .filter(entry -> entry.getValue() != null && entry.getValue() > 0L)
                .map(entry -> denominationsById.get(entry.getKey()))
                .filter(denomination -> denomination != null && denomination.currencyId().equals(currencyId))
                .sorted(Comparator.comparingLong(Denomination::scaledValue).reversed()
                        .thenComparing(Denomination::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Ids absent from the reserve count as 0.
     */
    public long reserveDenominationCount(Reserve reserve, UUID denominationId) {
        if (reserve == null || denominationId == null) {
            return 0L;
        }

        return reserve.denominationCounts().getOrDefault(denominationId, 0L);
    }

    /**
     * An exact reachable amount is returned as both lower and upper. Otherwise lower is the
     * largest reachable sum below the target and upper the smallest above it, each with the
     * fewest-coin composition recorded for that sum. A negative or zero target, an empty stock or
     * null arguments give an empty result.
     */
    public ReserveClosestWithdrawalOptions findClosestWithdrawOptions(Reserve reserve, UUID currencyId, long targetValue) {
        if (reserve == null || currencyId == null || targetValue < 0L) {
            return ReserveClosestWithdrawalOptions.empty();
        }

        List<Denomination> denominations = reserveDenominationsForCurrencyDescending(reserve, currencyId);
        if (denominations.isEmpty()) {
            return ReserveClosestWithdrawalOptions.empty();
        }

        // Computed with exact arithmetic in totalStockValue, so an overflowing stock throws
        // ArithmeticException out of this method instead of wrapping.
        long maxPayoutValue = totalStockValue(denominations, reserve);
        if (targetValue <= 0L || maxPayoutValue <= 0L) {
            return ReserveClosestWithdrawalOptions.empty();
        }

        // The table covers sums up to the whole stock, not just up to the target, so amounts above
        // the target are present for the upper option, unless the build was capped.
        PaymentReachableBuild reachableBuild = buildReachableWithdrawalStatesCapped(
                denominations,
                reserve,
                maxPayoutValue,
                MAX_WITHDRAW_REACHABLE_STATES,
                "withdraw_reachable_cap"
        );
        Map<Long, ReachableWithdrawalState> reachable = reachableBuild.reachable();
        ReachableWithdrawalState exactState = reachable.get(targetValue);
        if (exactState != null && targetValue > 0L) {
            ReserveWithdrawalOption exact = withdrawalOption(targetValue, exactState, targetValue);
            return new ReserveClosestWithdrawalOptions(Optional.of(exact), Optional.of(exact));
        }

        // Zero is left out so lower can never be the empty withdrawal; the keys are unique, which
        // the binary-search helpers rely on.
        List<Long> reachableAmounts = reachable.keySet().stream()
                .filter(amount -> amount != null && amount > 0L)
                .sorted()
                .toList();

        ReserveWithdrawalOption lower = null;
        ReserveWithdrawalOption upper = null;

        // upperBound returns the index of the first amount greater than the target, so the entry
        // before it is the largest amount at or below the target. For example, with amounts [3, 5,
        // 8] and target 6, upperBound returns 2 and lower is 5.
        int firstGreater = upperBound(reachableAmounts, targetValue);
        if (firstGreater > 0) {
            long lowerAmount = reachableAmounts.get(firstGreater - 1);
            ReachableWithdrawalState lowerState = reachable.get(lowerAmount);
            if (lowerState != null && lowerAmount < targetValue) {
                lower = withdrawalOption(lowerAmount, lowerState, targetValue);
            }
        }

        // lowerBound returns the first amount at or above the target; continuing the example, it
        // returns 2, so upper is 8.
        int firstAtLeast = lowerBound(reachableAmounts, targetValue);
        int upperIndex = firstAtLeast;
        // Steps past an amount equal to the target so that upper is always strictly greater than
        // it.
        if (upperIndex < reachableAmounts.size() && reachableAmounts.get(upperIndex) == targetValue) {
            upperIndex++;
        }
        if (upperIndex < reachableAmounts.size()) {
            long upperAmount = reachableAmounts.get(upperIndex);
            ReachableWithdrawalState upperState = reachable.get(upperAmount);
            if (upperState != null && upperAmount > targetValue) {
                upper = withdrawalOption(upperAmount, upperState, targetValue);
            }
        }

        // A capped table may lack some sums, so greedy compositions are also tried. An exact
        // greedy hit returns at once; other candidates replace lower or upper only if they are
        // closer to the target, or equal in value with fewer coins.
        if (reachableBuild.capped()) {
            List<ReserveWithdrawalOption> greedyCandidates = greedyWithdrawalCandidates(denominations, reserve, targetValue);
            for (ReserveWithdrawalOption candidate : greedyCandidates) {
                if (candidate == null || candidate.totalValue() <= 0L) {
                    continue;
                }
                if (candidate.totalValue() == targetValue) {
                    return new ReserveClosestWithdrawalOptions(Optional.of(candidate), Optional.of(candidate));
                }
                if (candidate.totalValue() < targetValue && isBetterLowerWithdraw(candidate, lower)) {
                    lower = candidate;
                } else if (candidate.totalValue() > targetValue && isBetterUpperWithdraw(candidate, upper)) {
                    upper = candidate;
                }
            }
        }

        return new ReserveClosestWithdrawalOptions(Optional.ofNullable(lower), Optional.ofNullable(upper));
    }

    /**
     * The payer tenders coins from payerReserve and the receiving reserve gives change, so the net
     * paid is tender minus change. An exact net is preferred; otherwise the search returns the
     * best net below (lower) and above (upper) the target, and flags whether caps made the result
     * approximate.
     */
    public ReserveClosestPaymentOptions findClosestPaymentOptions(Reserve payerReserve, Reserve reserve, UUID currencyId, long targetValue) {
        if (payerReserve == null || reserve == null || currencyId == null || targetValue < 0L) {
            return ReserveClosestPaymentOptions.empty();
        }

        List<Denomination> payerDenominations = reserveDenominationsForCurrencyDescending(payerReserve, currencyId);
        if (payerDenominations.isEmpty()) {
            return ReserveClosestPaymentOptions.empty();
        }

        // Stops early if the payer has no value of this currency; a zero target is allowed here
        // and simply finds no exact tender.
        long maxTenderValue = totalStockValue(payerDenominations, payerReserve);
        if (maxTenderValue <= 0L) {
            return ReserveClosestPaymentOptions.empty();
        }

        PaymentReachableBuild payerBuild = buildReachableWithdrawalStatesCapped(
                payerDenominations,
                payerReserve,
                maxTenderValue,
                MAX_PAYMENT_REACHABLE_STATES,
                "payer_reachable_cap"
        );
        Map<Long, ReachableWithdrawalState> reachableTender = payerBuild.reachable();
        List<Long> tenderAmounts = reachableTender.keySet().stream()
                .filter(amount -> amount != null && amount > 0L)
                .sorted()
                .toList();
        if (tenderAmounts.isEmpty()) {
            return ReserveClosestPaymentOptions.empty();
        }
        List<Denomination> reserveDenominations = reserveDenominationsForCurrencyDescending(reserve, currencyId);
        long maxReserveValue = totalStockValue(reserveDenominations, reserve);
        // Change can never usefully exceed the tender, and the tender can't exceed the payer's
        // stock, so the change table needs to cover only up to the smaller of the two stock
        // values.
        long maxRelevantChange = Math.min(maxReserveValue, maxTenderValue);
        // With no reserve stock, the change table holds only the zero sum, so only change-free
        // payments are possible.
        PaymentReachableBuild changeBuild = (reserveDenominations.isEmpty() || maxRelevantChange <= 0L)
                ? new PaymentReachableBuild(Map.of(0L, ReachableWithdrawalState.ROOT), false, "")
                : buildReachableWithdrawalStatesCapped(
                reserveDenominations,
                reserve,
                maxRelevantChange,
                MAX_PAYMENT_REACHABLE_STATES,
                "reserve_reachable_cap"
        );
        Map<Long, ReachableWithdrawalState> reachableChange = changeBuild.reachable();
        // Zero change must be a key so that a tender with no change is always a candidate in both
        // passes.
        if (!reachableChange.containsKey(0L)) {
            HashMap<Long, ReachableWithdrawalState> withRoot = new HashMap<>(reachableChange);
            withRoot.put(0L, ReachableWithdrawalState.ROOT);
            reachableChange = withRoot;
        }
        List<Long> changeAmounts = reachableChange.keySet().stream()
                .filter(amount -> amount != null && amount >= 0L)
                .sorted()
                .toList();

        // The flag and reason collect every cap hit so far; the tender loops below may add
        // "tender_eval_cap".
        boolean approximated = payerBuild.capped() || changeBuild.capped();
        String approximationReason = mergeApproximationReason(payerBuild.reason(), changeBuild.reason());

        // First pass: for each tender at or above the target, look up change of exactly tender
        // minus target. For example, with target 7, a tender of 10 needs change 3; if the reserve
        // can form 3, the net is 7. Among exact matches, isBetterExactPayment picks the one with
        // the least change.
        ReservePaymentOption bestExact = null;
        int exactEvaluations = 0;
        for (long tenderAmount : tenderAmounts) {
            // Post-increment, so the loop visits at most MAX_PAYMENT_TENDER_EVALUATIONS tenders
            // before it stops.
            if (exactEvaluations++ >= MAX_PAYMENT_TENDER_EVALUATIONS) {
                approximated = true;
                approximationReason = mergeApproximationReason(approximationReason, "tender_eval_cap");
                break;
            }
            long surplus = tenderAmount - targetValue;
            // Skips tenders below the target, which would need negative change.
            if (surplus < 0L || surplus > tenderAmount) {
                continue;
            }
            ReachableWithdrawalState tenderState = reachableTender.get(tenderAmount);
            ReachableWithdrawalState changeState = reachableChange.get(surplus);
            if (tenderState == null || changeState == null) {
                continue;
            }

            ReservePaymentOption candidate = paymentOptionFromStates(tenderAmount, tenderState, surplus, changeState, targetValue);
            if (candidate.netValue() == targetValue && isBetterExactPayment(candidate, bestExact)) {
                bestExact = candidate;
            }
        }

        if (bestExact != null) {
            return new ReserveClosestPaymentOptions(
                    Optional.of(bestExact),
                    Optional.of(bestExact),
                    approximated,
                    approximationReason
            );
        }

        // Second pass, used only when no exact payment exists. For each tender, the largest change
        // at or below the surplus gives a net at or above the target (upper candidate), and the
        // smallest change at or above the surplus gives a net at or below it (lower candidate).
        ReservePaymentOption lower = null;
        ReservePaymentOption upper = null;

        int evaluated = 0;
        for (long tenderAmount : tenderAmounts) {
            if (evaluated++ >= MAX_PAYMENT_TENDER_EVALUATIONS) {
                approximated = true;
                approximationReason = mergeApproximationReason(approximationReason, "tender_eval_cap");
                break;
            }
            ReachableWithdrawalState tenderState = reachableTender.get(tenderAmount);
            if (tenderState == null) {
                continue;
            }

            long surplus = tenderAmount - targetValue;

            // Example: target 7, tender 10, change amounts [0, 2, 5], surplus 3. The floor is 2,
            // giving net 8 as an upper candidate; the ceiling is 5, giving net 5 as a lower
            // candidate.
            int floorIdx = upperBound(changeAmounts, surplus) - 1;
            if (floorIdx >= 0) {
                long changeAmount = changeAmounts.get(floorIdx);
                // Change greater than the tender would make the net negative, so it is not paired.
                if (changeAmount <= tenderAmount) {
                    ReachableWithdrawalState changeState = reachableChange.get(changeAmount);
                    if (changeState != null) {
                        ReservePaymentOption candidate = paymentOptionFromStates(tenderAmount, tenderState, changeAmount, changeState, targetValue);
                        if (candidate.netValue() >= targetValue && isBetterUpperPayment(candidate, upper)) {
                            upper = candidate;
                        }
                    }
                }
            }

            // When the tender is below the target, the surplus is negative, no floor exists, and
            // the ceiling is zero change, so the tender alone becomes a lower candidate.
            int ceilIdx = lowerBound(changeAmounts, surplus);
            if (ceilIdx < changeAmounts.size()) {
                long changeAmount = changeAmounts.get(ceilIdx);
                if (changeAmount <= tenderAmount) {
                    ReachableWithdrawalState changeState = reachableChange.get(changeAmount);
                    if (changeState != null) {
                        ReservePaymentOption candidate = paymentOptionFromStates(tenderAmount, tenderState, changeAmount, changeState, targetValue);
                        // A zero net (change equal to the tender) is not accepted as a lower
                        // option.
                        if (candidate.netValue() > 0L && candidate.netValue() <= targetValue && isBetterLowerPayment(candidate, lower)) {
                            lower = candidate;
                        }
                    }
                }
            }
        }

        return new ReserveClosestPaymentOptions(
                Optional.ofNullable(lower),
                Optional.ofNullable(upper),
                approximated,
                approximationReason
        );
    }

    private Map<Long, ReachableWithdrawalState> buildReachableWithdrawalStates(List<Denomination> denominations, Reserve reserve, long maxPayoutValue) {
        return buildReachableWithdrawalStatesCapped(
                denominations,
                reserve,
                maxPayoutValue,
                Integer.MAX_VALUE,
                ""
        ).reachable();
    }

    /**
     * A bounded multi-item knapsack. Each denomination's usable count is split into bundles, each
     * bundle is added at most once to every sum already known, and each sum keeps the reaching
     * state with the fewest total coins. States link back to ROOT, so a composition can be rebuilt
     * later. The table always contains 0.
     */
    private PaymentReachableBuild buildReachableWithdrawalStatesCapped(
            List<Denomination> denominations,
            Reserve reserve,
            long maxPayoutValue,
            int maxReachableStates,
            String capReason
    ) {
        Map<Long, ReachableWithdrawalState> reachable = new HashMap<>();
        reachable.put(0L, ReachableWithdrawalState.ROOT);

        try {
            for (Denomination denomination : denominations) {
                long availableCount = reserveDenominationCount(reserve, denomination.id());
                long denominationValue = denomination.scaledValue();
                // A denomination can't contribute more coins than the reserve holds, nor more than
                // fit under maxPayoutValue.
                long maxUsable = Math.min(availableCount, maxPayoutValue / denominationValue);
                if (maxUsable <= 0L || denominationValue <= 0L) {
                    continue;
                }

                // Split the usable count into doubling bundles (1, 2, 4, ...) so each denomination needs only a logarithmic number of passes.
                long bundleSize = 1L;
                long remaining = maxUsable;
                while (remaining > 0L) {
                    // With 10 usable coins, the bundles are 1, 2, 4 and a final remainder of 3;
                    // combinations of these form every count from 0 to 10.
                    long take = Math.min(bundleSize, remaining);
                    long bundleValue = Math.multiplyExact(denominationValue, take);
                    // The pass iterates over a snapshot so a bundle is applied only to sums that
                    // existed before it; iterating the live map would let one bundle stack onto
                    // sums created in the same pass.
                    List<Map.Entry<Long, ReachableWithdrawalState>> snapshot = new ArrayList<>(reachable.entrySet());
                    for (Map.Entry<Long, ReachableWithdrawalState> stateEntry : snapshot) {
                        long newSum = Math.addExact(stateEntry.getKey(), bundleValue);
                        if (newSum > maxPayoutValue) {
                            continue;
                        }

                        ReachableWithdrawalState candidate = new ReachableWithdrawalState(
                                stateEntry.getValue(),
                                denomination,
                                take,
                                Math.addExact(stateEntry.getValue().totalUnits(), take)
                        );
                        ReachableWithdrawalState existing = reachable.get(newSum);
                        // A sum keeps the state with fewer total coins. On a tie the earlier state
                        // stays, which came from higher-value denominations because the list is in
                        // descending order.
                        if (existing == null || candidate.totalUnits() < existing.totalUnits()) {
                            reachable.put(newSum, candidate);
                            // The size check runs after the insert, so a capped table holds one
                            // sum more than the cap, and denominations not yet processed are never
                            // added.
                            if (reachable.size() > maxReachableStates) {
                                return new PaymentReachableBuild(
                                        reachable,
                                        true,
                                        capReason
                                );
                            }
                        }
                    }
                    remaining -= take;
                    // The doubling is clamped so bundleSize can't overflow.
                    bundleSize = Math.min(Long.MAX_VALUE / 2L, bundleSize * 2L);
                }
            }
        } catch (ArithmeticException ignored) {
            return new PaymentReachableBuild(reachable, true, "overflow_guard");
        }

        return new PaymentReachableBuild(reachable, false, "");
    }

    /**
     * Rebuilds both compositions from their state chains. Both percentages, and the payment's own,
     * are measured against the payment target.
     */
    private ReservePaymentOption paymentOptionFromStates(
            long tenderAmount,
            ReachableWithdrawalState tenderState,
            long changeAmount,
            ReachableWithdrawalState changeState,
            long targetValue
    ) {
        ReserveWithdrawalOption tender = withdrawalOption(tenderAmount, tenderState, targetValue);
        ReserveWithdrawalOption change = withdrawalOption(changeAmount, changeState, targetValue);
        long netValue = tenderAmount - changeAmount;
        return new ReservePaymentOption(
                netValue,
                percentageOfTarget(targetValue, netValue),
                tender,
                change
        );
    }

    /**
     * Index of the first element at or above the value. It relies on the list being sorted
     * ascending without duplicates: for [2, 5, 9], value 5 gives 1 and value 6 gives 2
     * (binarySearch returns -3).
     */
    private static int lowerBound(List<Long> sorted, long value) {
        int index = Collections.binarySearch(sorted, value);
        return index >= 0 ? index : (-index - 1);
    }

    /**
     * Index of the first element strictly above the value: for [2, 5, 9], value 5 gives 2 and
     * value 6 gives 2.
     */
    private static int upperBound(List<Long> sorted, long value) {
        int index = Collections.binarySearch(sorted, value);
        return index >= 0 ? (index + 1) : (-index - 1);
    }

    /**
     * Joins reason codes with commas and skips a code already contained in the text. For example,
     * "payer_reachable_cap" and "tender_eval_cap" become "payer_reachable_cap,tender_eval_cap"; a
     * blank side returns the other side.
     */
    private static String mergeApproximationReason(String current, String next) {
        String left = current == null ? "" : current;
        String right = next == null ? "" : next;
        if (left.isBlank()) {
            return right;
        }
        if (right.isBlank() || left.contains(right)) {
            return left;
        }
        return left + "," + right;
    }

    /**
     * Highest-first greedy fill that never passes the target; returns null when not even one coin
     * fits.
     */
    private ReserveWithdrawalOption greedyLowerWithdraw(List<Denomination> denominations, Reserve reserve, long targetValue) {
        Map<UUID, Long> composition = greedyFillWithinTarget(denominations, reserve, targetValue, Map.of());
        long totalValue = totalCompositionValue(composition);
        return totalValue > 0L ? toWithdrawalOption(totalValue, composition, targetValue) : null;
    }

    /**
     * If the greedy fill already hits the target, that composition is returned. Otherwise each
     * denomination in stock is forced in once as a pivot, the rest of the target is filled
     * greedily, and the smallest total at or above the target wins. Null means no pivot reached
     * the target.
     */
    private ReserveWithdrawalOption greedyUpperWithdraw(List<Denomination> denominations, Reserve reserve, long targetValue) {
        ReserveWithdrawalOption lower = greedyLowerWithdraw(denominations, reserve, targetValue);
        if (lower != null && lower.totalValue() == targetValue) {
            return lower;
        }

        ReserveWithdrawalOption best = null;
        for (Denomination pivot : denominations) {
            if (reserveDenominationCount(reserve, pivot.id()) <= 0L) {
                continue;
            }

            Map<UUID, Long> reserved = new LinkedHashMap<>();
            reserved.put(pivot.id(), 1L);
            // Once the pivot alone covers the target, the remaining target is clamped to 0, so the
            // composition is just the pivot: target 3 with a pivot of 5 yields a total of 5.
            long remainingTarget = Math.max(0L, targetValue - pivot.scaledValue());
            Map<UUID, Long> composition = greedyFillWithinTarget(denominations, reserve, remainingTarget, reserved);
            composition = addReservedCounts(composition, reserved);
            long totalValue = totalCompositionValue(composition);
            if (totalValue < targetValue) {
                continue;
            }

            ReserveWithdrawalOption candidate = toWithdrawalOption(totalValue, composition, targetValue);
            if (isBetterUpperWithdraw(candidate, best)) {
                best = candidate;
            }
        }

        return best;
    }

    /**
     * Collects the greedy lower and upper results plus every single-pivot composition, whichever
     * side of the target it lands on. Exact duplicates are dropped, and the caller sorts each one
     * into lower or upper.
     */
    private List<ReserveWithdrawalOption> greedyWithdrawalCandidates(List<Denomination> denominations, Reserve reserve, long targetValue) {
        List<ReserveWithdrawalOption> candidates = new ArrayList<>();
        addCandidate(candidates, greedyLowerWithdraw(denominations, reserve, targetValue));
        addCandidate(candidates, greedyUpperWithdraw(denominations, reserve, targetValue));

        for (Denomination pivot : denominations) {
            if (reserveDenominationCount(reserve, pivot.id()) <= 0L) {
                continue;
            }
            Map<UUID, Long> reserved = new LinkedHashMap<>();
            reserved.put(pivot.id(), 1L);
            long remainingTarget = Math.max(0L, targetValue - pivot.scaledValue());
            Map<UUID, Long> composition = addReservedCounts(
                    greedyFillWithinTarget(denominations, reserve, remainingTarget, reserved),
                    reserved
            );
            long totalValue = totalCompositionValue(composition);
            if (totalValue > 0L) {
                addCandidate(candidates, toWithdrawalOption(totalValue, composition, targetValue));
            }
        }

        return candidates;
    }

    /**
     * Walks the denominations in the given high-to-low order and takes as many of each as fit in
     * the remaining target. Counts held back in reservedCounts are subtracted from the stock so a
     * pivot isn't used twice. For example, target 13 with stock 10×1, 5×2, 1×5 takes one 10, no 5
     * (3 left), then three 1s.
     */
    private Map<UUID, Long> greedyFillWithinTarget(List<Denomination> denominations, Reserve reserve, long targetValue, Map<UUID, Long> reservedCounts) {
        long remaining = Math.max(0L, targetValue);
        LinkedHashMap<UUID, Long> composition = new LinkedHashMap<>();

        for (Denomination denomination : denominations) {
            long available = reserveDenominationCount(reserve, denomination.id()) - reservedCounts.getOrDefault(denomination.id(), 0L);
            if (available <= 0L || denomination.scaledValue() <= 0L || remaining <= 0L) {
                continue;
            }

            long take = Math.min(available, remaining / denomination.scaledValue());
            if (take <= 0L) {
                continue;
            }

            composition.put(denomination.id(), take);
            remaining -= take * denomination.scaledValue();
        }

        return composition;
    }

    /**
     * Adds the held-back pivot counts back into the greedy composition, summing counts when the
     * same denomination appears in both.
     */
    private Map<UUID, Long> addReservedCounts(Map<UUID, Long> composition, Map<UUID, Long> reservedCounts) {
        LinkedHashMap<UUID, Long> merged = new LinkedHashMap<>(composition);
        reservedCounts.forEach((denominationId, count) -> merged.merge(denominationId, count, Long::sum));
        return merged;
    }

    /**
     * Entries with unknown ids or non-positive counts add nothing.
     */
    private long totalCompositionValue(Map<UUID, Long> composition) {
        long totalValue = 0L;
        for (Map.Entry<UUID, Long> entry : composition.entrySet()) {
            Denomination denomination = denominationsById.get(entry.getKey());
            if (denomination != null && entry.getValue() != null && entry.getValue() > 0L) {
                totalValue += denomination.scaledValue() * entry.getValue();
            }
        }
        return totalValue;
    }

    /**
     * A higher total is better for the lower option; on equal totals, fewer coins wins. A null
     * candidate never wins, and anything beats a null current option.
     */
    private boolean isBetterLowerWithdraw(ReserveWithdrawalOption candidate, ReserveWithdrawalOption current) {
        if (candidate == null) {
            return false;
        }

        if (current == null) {
            return true;
        }

        if (candidate.totalValue() != current.totalValue()) {
            return candidate.totalValue() > current.totalValue();
        }

        return totalEntryCount(candidate) < totalEntryCount(current);
    }

    /**
     * The mirror image for the upper option: a smaller total at or above the target is better,
     * ties broken by fewer coins.
     */
    private boolean isBetterUpperWithdraw(ReserveWithdrawalOption candidate, ReserveWithdrawalOption current) {
        if (candidate == null) {
            return false;
        }

        if (current == null) {
            return true;
        }

        if (candidate.totalValue() != current.totalValue()) {
            return candidate.totalValue() < current.totalValue();
        }

        return totalEntryCount(candidate) < totalEntryCount(current);
    }

    /**
     * Two candidates count as the same when their totals and entry lists are equal; record
     * equality compares denomination, count and subtotal of each entry.
     */
    private void addCandidate(List<ReserveWithdrawalOption> candidates, ReserveWithdrawalOption candidate) {
        if (candidate == null) {
            return;
        }

        boolean alreadyPresent = candidates.stream().anyMatch(existing ->
                existing.totalValue() == candidate.totalValue()
                        && existing.entries().equals(candidate.entries()));
        if (!alreadyPresent) {
            candidates.add(candidate);
        }
    }

    /**
     * Unknown denomination ids are dropped; entries are listed highest value first, ties by name,
     * and totalValue is taken as given, not recomputed.
     */
    private ReserveWithdrawalOption toWithdrawalOption(long totalValue, Map<UUID, Long> composition, long targetValue) {
        List<ReserveWithdrawalEntry> entries = composition.entrySet().stream()
                .map(entry -> {
                    Denomination denomination = denominationsById.get(entry.getKey());
                    return denomination == null
                            ? null
                            : new ReserveWithdrawalEntry(
                            denomination,
                            entry.getValue(),
                            denomination.scaledValue() * entry.getValue()
                    );
                })
                .filter(Objects::nonNull)
                .sorted(Comparator.comparingLong((ReserveWithdrawalEntry entry) -> entry.denomination().scaledValue()).reversed()
                        .thenComparing(entry -> entry.denomination().name(), String.CASE_INSENSITIVE_ORDER))
                .toList();

        return new ReserveWithdrawalOption(totalValue, percentageOfTarget(targetValue, totalValue), entries);
    }

    /**
     * Walks the state chain back to ROOT, whose denomination is null, and sums bundle units per
     * denomination; bundles of 1, 2 and 4 of one coin become a single entry of 7.
     */
    private ReserveWithdrawalOption withdrawalOption(long totalValue, ReachableWithdrawalState state, long targetValue) {
        Map<UUID, MutableWithdrawalEntry> entriesById = new HashMap<>();
        ReachableWithdrawalState current = state;
        while (current != null && current.denomination() != null) {
            Denomination denomination = current.denomination();
            MutableWithdrawalEntry entry = entriesById.computeIfAbsent(denomination.id(), ignored -> new MutableWithdrawalEntry(denomination, 0L));
            entry.count += current.bundleUnits();
            current = current.previous();
        }

        List<ReserveWithdrawalEntry> entries = entriesById.values().stream()
                .sorted(Comparator.comparingLong((MutableWithdrawalEntry entry) -> entry.denomination().scaledValue()).reversed()
                        .thenComparing(entry -> entry.denomination().name(), String.CASE_INSENSITIVE_ORDER))
                .map(entry -> new ReserveWithdrawalEntry(entry.denomination(), entry.count(), Math.multiplyExact(entry.denomination().scaledValue(), entry.count())))
                .toList();

        return new ReserveWithdrawalOption(totalValue, percentageOfTarget(targetValue, totalValue), entries);
    }

    /**
     * Only positive counts count, and exact arithmetic makes an overflowing total throw
     * ArithmeticException rather than wrap.
     */
    private long totalStockValue(List<Denomination> denominations, Reserve reserve) {
        long total = 0L;
        for (Denomination denomination : denominations) {
            long count = reserveDenominationCount(reserve, denomination.id());
            if (count <= 0L) {
                continue;
            }
            total = Math.addExact(total, Math.multiplyExact(denomination.scaledValue(), count));
        }
        return total;
    }

    /**
     * For the lower payment, a larger net wins; equal nets fall back to comparePaymentPreference.
     */
    private boolean isBetterLowerPayment(ReservePaymentOption candidate, ReservePaymentOption current) {
        if (current == null) {
            return true;
        }
        if (candidate.netValue() != current.netValue()) {
            return candidate.netValue() > current.netValue();
        }
        return comparePaymentPreference(candidate, current) < 0;
    }

    /**
     * Among exact payments, the order is: the least change value, then the fewest distinct change
     * denominations, then the fewest change coins, then comparePaymentPreference.
     */
    private boolean isBetterExactPayment(ReservePaymentOption candidate, ReservePaymentOption current) {
        if (current == null) {
            return true;
        }

        int compare = Long.compare(candidate.change().totalValue(), current.change().totalValue());
        if (compare != 0) {
            return compare < 0;
        }

        compare = Integer.compare(candidate.change().entries().size(), current.change().entries().size());
        if (compare != 0) {
            return compare < 0;
        }

        compare = Long.compare(totalEntryCount(candidate.change()), totalEntryCount(current.change()));
        if (compare != 0) {
            return compare < 0;
        }

        return comparePaymentPreference(candidate, current) < 0;
    }

    /**
     * For the upper payment, a smaller net wins; equal nets fall back to comparePaymentPreference.
     */
    private boolean isBetterUpperPayment(ReservePaymentOption candidate, ReservePaymentOption current) {
        if (current == null) {
            return true;
        }
        if (candidate.netValue() != current.netValue()) {
            return candidate.netValue() < current.netValue();
        }
        return comparePaymentPreference(candidate, current) < 0;
    }

    /**
     * Negative means left is preferred. The order is: no change before some change
     * (Boolean.compare puts false first), then fewer change coins, then fewer tender coins, then a
     * smaller tender value, then a smaller change value.
     */
    private int comparePaymentPreference(ReservePaymentOption left, ReservePaymentOption right) {
        int compare = Boolean.compare(left.change().totalValue() != 0L, right.change().totalValue() != 0L);
        if (compare != 0) {
            return compare;
        }

        compare = Long.compare(totalEntryCount(left.change()), totalEntryCount(right.change()));
        if (compare != 0) {
            return compare;
        }

        compare = Long.compare(totalEntryCount(left.tender()), totalEntryCount(right.tender()));
        if (compare != 0) {
            return compare;
        }

        compare = Long.compare(left.tender().totalValue(), right.tender().totalValue());
        if (compare != 0) {
            return compare;
        }

        return Long.compare(left.change().totalValue(), right.change().totalValue());
    }

    /**
     * A null option counts as Long.MAX_VALUE coins, so it loses every coin-count comparison.
     */
    private long totalEntryCount(ReserveWithdrawalOption option) {
        if (option == null) {
            return Long.MAX_VALUE;
        }
        return option.entries().stream().mapToLong(ReserveWithdrawalEntry::count).sum();
    }

    /**
     * An option with no entries and a value of 0; percentageOfTarget returns 0 because its target
     * is 0.
     */
    private ReserveWithdrawalOption emptyWithdrawalOption() {
        return new ReserveWithdrawalOption(0L, percentageOfTarget(0L, 0L), List.of());
    }

    /**
     * Returns the actual value as a percentage of the target, rounded to two decimals: target 7
     * and actual 8 give 114.2857…, which becomes 114.29. A zero or negative target gives 0.
     */
    private double percentageOfTarget(long targetValue, long actualValue) {
        if (targetValue <= 0L) {
            return 0D;
        }

        double raw = (actualValue * 100D) / targetValue;
        return Math.round(raw * 100D) / 100D;
    }

    /**
     * Sums scaled value times issued count over this currency's denominations; a null id gives 0.
     */
    public long totalIssuedValueForCurrency(UUID currencyId) {
        if (currencyId == null) {
            return 0L;
        }

        return denominationsById.values().stream()
                .filter(denomination -> denomination.currencyId().equals(currencyId))
                .mapToLong(denomination -> denomination.scaledValue() * denomination.issuedCount())
                .sum();
    }

    /**
     * Same as the issued total but uses each denomination's decommissioned count.
     */
    public long totalDecommissionedValueForCurrency(UUID currencyId) {
        if (currencyId == null) {
            return 0L;
        }

        return denominationsById.values().stream()
                .filter(denomination -> denomination.currencyId().equals(currencyId))
                .mapToLong(denomination -> denomination.scaledValue() * denomination.decommissionedCount())
                .sum();
    }

    /**
     * A null id returns an empty series; a currency with no recorded history gets an empty series
     * under its own id.
     */
    public CurrencyIssuedValueSeries issuedValueHistoryForCurrency(UUID currencyId) {
        if (currencyId == null) {
            return new CurrencyIssuedValueSeries(new UUID(0L, 0L), 0L, List.of(), List.of());
        }

        return issuedValueHistory.stream()
                .filter(series -> series.currencyId().equals(currencyId))
                .findFirst()
                .orElseGet(() -> new CurrencyIssuedValueSeries(currencyId, 0L, List.of(), List.of()));
    }

    /**
     * Updates only the first series for the currency. A series with empty dayGaps is restarted
     * with start; any other series gets append. A currency with no series gets a new one at the
     * end, and the list is replaced and marked dirty.
     */
    public void recordIssuedValueSnapshot(UUID currencyId, long epochDay, long totalIssuedValue) {
        List<CurrencyIssuedValueSeries> updated = new ArrayList<>(issuedValueHistory);
        boolean appended = false;

        for (int i = 0; i < updated.size(); i++) {
            CurrencyIssuedValueSeries series = updated.get(i);
            if (!series.currencyId().equals(currencyId)) {
                continue;
            }

            updated.set(i, series.dayGaps().isEmpty()
                    ? CurrencyIssuedValueSeries.start(currencyId, epochDay, totalIssuedValue)
                    : series.append(epochDay, totalIssuedValue));
            appended = true;
            break;
        }

        if (!appended) {
            updated.add(CurrencyIssuedValueSeries.start(currencyId, epochDay, totalIssuedValue));
        }

        issuedValueHistory = List.copyOf(updated);
        setDirty();
    }

    /**
     * Returns the stored immutable list itself, in insertion order.
     */
    public List<GroupMember> groupMembers() {
        return groupMembers;
    }

    /**
     * Members of one group sorted by last known name, ignoring case; a null id yields an empty
     * list.
     */
    public List<GroupMember> groupMembers(UUID groupId) {
        if (groupId == null) {
            return List.of();
        }

        return groupMembers.stream()
                .filter(member -> member.groupId().equals(groupId))
                .sorted(Comparator.comparing(member -> member.player().lastKnownName(), String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    public Optional<GroupMember> getGroupMember(UUID groupId, UUID playerId) {
        if (groupId == null || playerId == null) {
            return Optional.empty();
        }

        return groupMembers.stream()
                .filter(member -> member.groupId().equals(groupId))
                .filter(member -> member.player().playerId().equals(playerId))
                .findFirst();
    }

    public boolean isGroupMember(UUID groupId, UUID playerId) {
        if (groupId == null || playerId == null) {
            return false;
        }

        return groupMembers.stream().anyMatch(member ->
                member.groupId().equals(groupId)
                        && member.player().playerId().equals(playerId));
    }

    /**
     * The stream count is cast to int.
     */
    public int groupMemberCount(UUID groupId) {
        if (groupId == null) {
            return 0;
        }

        return (int) groupMembers.stream()
                .filter(member -> member.groupId().equals(groupId))
                .count();
    }

    /**
     * Owners count as administrators too; null ids give false.
     */
    public boolean isGroupAdministrator(UUID groupId, UUID playerId) {
        if (groupId == null || playerId == null) {
            return false;
        }

        return groupMembers.stream()
                .filter(member -> member.groupId().equals(groupId))
                .filter(member -> member.player().playerId().equals(playerId))
                .anyMatch(member -> member.role() == GroupRole.OWNER || member.role() == GroupRole.ADMINISTRATOR);
    }

    public List<GroupInvite> groupInvites() {
        return groupInvites;
    }

    public Optional<GroupInvite> getGroupInvite(UUID inviteId) {
        return groupInvites.stream()
                .filter(invite -> invite.id().equals(inviteId))
                .findFirst();
    }

    /**
     * First invite for this group and invitee; addGroupInvite keeps at most one per pair.
     */
    public Optional<GroupInvite> findGroupInvite(UUID groupId, UUID inviteeId) {
        return groupInvites.stream()
                .filter(invite -> invite.groupId().equals(groupId))
                .filter(invite -> invite.invitee().playerId().equals(inviteeId))
                .findFirst();
    }

    /**
     * If the player is OWNER of a group that still exists, the first such group is returned and
     * nothing is marked dirty. Otherwise, including when that group's id is no longer in the map,
     * a new group with a random id is created with the player as OWNER, storing playerName as the
     * last known name.
     */
    public Group ensurePersonalGroup(UUID playerId, String playerName) {
        Optional<GroupMember> existingOwner = groupMembers.stream()
                .filter(member -> member.player().playerId().equals(playerId))
                .filter(member -> member.role() == GroupRole.OWNER)
                .findFirst();
        if (existingOwner.isPresent()) {
            Group existingGroup = groupsById.get(existingOwner.get().groupId());
            if (existingGroup != null) {
                return existingGroup;
            }
        }

        Group group = new Group(UUID.randomUUID());
        List<GroupMember> updatedMembers = new ArrayList<>(groupMembers);
        updatedMembers.add(new GroupMember(group.id(), new PlayerRef(playerId, playerName), GroupRole.OWNER));
        groupsById.put(group.id(), group);
        groupMembers = List.copyOf(updatedMembers);
        setDirty();
        return group;
    }

    /**
     * Looks up the group of the player's first OWNER row, without creating one.
     */
    public Optional<Group> personalGroup(UUID playerId) {
        return groupMembers.stream()
                .filter(member -> member.player().playerId().equals(playerId))
                .filter(member -> member.role() == GroupRole.OWNER)
                .map(GroupMember::groupId)
                .map(groupsById::get)
                .findFirst();
    }

    public void putGroup(Group group) {
        groupsById.put(group.id(), group);
        setDirty();
    }

    /**
     * Any existing row for the same group and player is removed first, so this also changes a
     * member's role; the new row goes at the end.
     */
    public void addGroupMember(GroupMember groupMember) {
        List<GroupMember> updatedMembers = new ArrayList<>(groupMembers);
        updatedMembers.removeIf(member ->
                member.groupId().equals(groupMember.groupId())
                        && member.player().playerId().equals(groupMember.player().playerId()));
        updatedMembers.add(groupMember);
        groupMembers = List.copyOf(updatedMembers);
        setDirty();
    }

    /**
     * Marks the data dirty even when no row matched.
     */
    public void removeGroupMember(UUID groupId, UUID playerId) {
        List<GroupMember> updatedMembers = new ArrayList<>(groupMembers);
        updatedMembers.removeIf(member ->
                member.groupId().equals(groupId)
                        && member.player().playerId().equals(playerId));
        groupMembers = List.copyOf(updatedMembers);
        setDirty();
    }

    /**
     * Keeps one invite per group and invitee: a new invite replaces the old one for that pair.
     */
    public void addGroupInvite(GroupInvite groupInvite) {
        List<GroupInvite> updatedInvites = new ArrayList<>(groupInvites);
        updatedInvites.removeIf(invite ->
                invite.groupId().equals(groupInvite.groupId())
                        && invite.invitee().playerId().equals(groupInvite.invitee().playerId()));
        updatedInvites.add(groupInvite);
        groupInvites = List.copyOf(updatedInvites);
        setDirty();
    }

    /**
     * Removes by invite id; a missing id changes nothing but still marks the data dirty.
     */
    public void removeGroupInvite(UUID inviteId) {
        List<GroupInvite> updatedInvites = new ArrayList<>(groupInvites);
        updatedInvites.removeIf(invite -> invite.id().equals(inviteId));
        groupInvites = List.copyOf(updatedInvites);
        setDirty();
    }

    /**
     * Removes every invite for this group and invitee pair.
     */
    public void removeGroupInvites(UUID groupId, UUID inviteeId) {
        List<GroupInvite> updatedInvites = new ArrayList<>(groupInvites);
        updatedInvites.removeIf(invite ->
                invite.groupId().equals(groupId)
                        && invite.invitee().playerId().equals(inviteeId));
        groupInvites = List.copyOf(updatedInvites);
        setDirty();
    }

    public void putCurrency(Currency currency) {
        currenciesById.put(currency.id(), currency);
        setDirty();
    }

    public void putDenomination(Denomination denomination) {
        denominationsById.put(denomination.id(), denomination);
        setDirty();
    }

    public void putReserve(Reserve reserve) {
        reservesById.put(reserve.id(), reserve);
        setDirty();
    }

    /**
     * Marks the data dirty only when a reserve was actually removed.
     */
    public void removeReserve(UUID reserveId) {
        if (reservesById.remove(reserveId) != null) {
            setDirty();
        }
    }

    /**
     * Returns the current number, at least 1, and advances the counter. Once the counter reaches
     * Long.MAX_VALUE it stops advancing, so that value is returned on every later call.
     */
    public long allocateVoucherDisplayId() {
        long allocated = Math.max(1L, nextVoucherDisplayId);
        if (nextVoucherDisplayId < Long.MAX_VALUE) {
            nextVoucherDisplayId = allocated + 1L;
        }
        setDirty();
        return allocated;
    }

    /**
     * Reserves keep their counts for a removed id; the value and composition methods skip ids they
     * can't resolve.
     */
    public void removeDenomination(UUID denominationId) {
        if (denominationsById.remove(denominationId) != null) {
            setDirty();
        }
    }

    /**
     * Trims, collapses every whitespace run to one space and lower-cases with the root locale: "
     * Gold\tCoin " becomes "gold coin". Null becomes an empty string.
     */
    public static String normalizeName(String value) {
        return value == null ? "" : value.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    /**
     * Trims and upper-cases with the root locale, so "abc " becomes "ABC"; null becomes an empty
     * string.
     */
    public static String normalizeCode(String value) {
        return value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Orders values by their UUID keys for deterministic saving.
     */
    private static <T> List<T> sortedValues(Map<UUID, T> values) {
        return values.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(Map.Entry::getValue)
                .toList();
    }

    /**
     * The shape written under the "payload" tag: one list per kind of state plus the voucher
     * counter.
     */
    public record Payload(
            List<Group> groups,
            List<Currency> currencies,
            List<Denomination> denominations,
            List<Reserve> reserves,
            List<CurrencyIssuedValueSeries> issuedValueHistory,
            List<GroupMember> groupMembers,
            List<GroupInvite> groupInvites,
            long nextVoucherDisplayId
    ) {
        /**
         * The empty state: all lists empty and the voucher counter at 1.
         */
        public Payload() {
            this(List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), 1L);
        }

        /**
         * Every field is optional with an empty or 1 default, so a tag missing any key still
         * decodes.
         */
        public static final Codec<Payload> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Group.CODEC.listOf().optionalFieldOf("groups", List.of()).forGetter(Payload::groups),
                Currency.CODEC.listOf().optionalFieldOf("currencies", List.of()).forGetter(Payload::currencies),
                Denomination.CODEC.listOf().optionalFieldOf("denominations", List.of()).forGetter(Payload::denominations),
                Reserve.CODEC.listOf().optionalFieldOf("reserves", List.of()).forGetter(Payload::reserves),
                CurrencyIssuedValueSeries.CODEC.listOf().optionalFieldOf("issued_value_history", List.of()).forGetter(Payload::issuedValueHistory),
                GroupMember.CODEC.listOf().optionalFieldOf("group_members", List.of()).forGetter(Payload::groupMembers),
                GroupInvite.CODEC.listOf().optionalFieldOf("group_invites", List.of()).forGetter(Payload::groupInvites),
                Codec.LONG.optionalFieldOf("next_voucher_display_id", 1L).forGetter(Payload::nextVoucherDisplayId)
        ).apply(instance, Payload::new));
    }

    /**
     * One line of a composition: the subtotal is the denomination's scaled value times count.
     */
    public record ReserveWithdrawalEntry(Denomination denomination, long count, long subtotalValue) {
    }

    /**
     * A composition, its total, and that total as a percentage of the target rounded to two
     * decimals.
     */
    public record ReserveWithdrawalOption(
            long totalValue,
            double percentageOfTarget,
            List<ReserveWithdrawalEntry> entries
    ) {
    }

    /**
     * Either side may be empty; an exact match fills both sides with the same option.
     */
    public record ReserveClosestWithdrawalOptions(
            Optional<ReserveWithdrawalOption> lower,
            Optional<ReserveWithdrawalOption> upper
    ) {
        public static ReserveClosestWithdrawalOptions empty() {
            return new ReserveClosestWithdrawalOptions(Optional.empty(), Optional.empty());
        }
    }

    /**
     * The net value is the tender total minus the change total; the change option has no entries
     * when no change is given.
     */
    public record ReservePaymentOption(
            long netValue,
            double percentageOfTarget,
            ReserveWithdrawalOption tender,
            ReserveWithdrawalOption change
    ) {
    }

    /**
     * The flag is true when a sum table was capped or a tender loop was cut short; the reason
     * lists the comma-joined cause codes.
     */
    public record ReserveClosestPaymentOptions(
            Optional<ReservePaymentOption> lower,
            Optional<ReservePaymentOption> upper,
            boolean approximated,
            String approximationReason
    ) {
        public static ReserveClosestPaymentOptions empty() {
            return new ReserveClosestPaymentOptions(Optional.empty(), Optional.empty(), false, "");
        }
    }

    /**
     * A sum table with a flag telling whether its build stopped early, and the cause code; the
     * reason is empty when the build finished.
     */
    private record PaymentReachableBuild(
            Map<Long, ReachableWithdrawalState> reachable,
            boolean capped,
            String reason
    ) {
    }

    /**
     * One step in a backward chain: bundleUnits coins of the denomination were added to the
     * previous state's sum, and totalUnits is the coin count from ROOT to here.
     */
    private record ReachableWithdrawalState(
            ReachableWithdrawalState previous,
            Denomination denomination,
            long bundleUnits,
            long totalUnits
    ) {
        /**
         * The zero-sum start shared by every chain; its null denomination ends the walk in
         * withdrawalOption.
         */
        private static final ReachableWithdrawalState ROOT = new ReachableWithdrawalState(null, null, 0L, 0L);
    }

    /**
     * Accumulates coin counts per denomination while withdrawalOption walks a state chain.
     */
    private static final class MutableWithdrawalEntry {
        private final Denomination denomination;
        private long count;

        private MutableWithdrawalEntry(Denomination denomination, long count) {
            this.denomination = denomination;
            this.count = count;
        }

        private Denomination denomination() {
            return denomination;
        }

        private long count() {
            return count;
        }
    }
}
