/*
 * Snapshots a reserve's capacity, its denomination counts and optional per-currency value totals
 * into an immutable record that can be saved through CODEC or sent over the network through
 * STREAM_CODEC. fromReserve builds a snapshot from a live Reserve. When economy data is given, it
 * prices each denomination count and sums the values per currency. toReserve turns the stored
 * counts back into a Reserve. The compact constructor normalizes every instance, whether built
 * from either codec or from fromReserve: the cap is at least 1, only positive counts and positive
 * totals are kept, and totals are sorted by currency code, then name.
 */
package net.gartatro.seigniorage.money;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.Denomination;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.economy.Reserve;
import net.gartatro.seigniorage.util.UuidCodec;

public record StoredReserveData(
        int maxTotalDenominations,
        Map<UUID, Long> denominationCounts,
        List<CurrencyTotalPreview> currencyTotals
) {
    /**
     * Cap used when saved data has no max_total_denominations field, and the cap of EMPTY.
     */
    public static final int DEFAULT_MAX_DENOMINATIONS = 2500;

    /**
     * Display-only value of one currency held in the reserve; toReserve ignores it and restores
     * only the counts.
     */
    public record CurrencyTotalPreview(UUID currencyId, String currencyName, String currencyCode, long totalValue) {
        /**
         * Name and code may be absent in saved data and read back as empty strings; the id and the
         * total must be present.
         */
        public static final Codec<CurrencyTotalPreview> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                UuidCodec.CODEC.fieldOf("currency_id").forGetter(CurrencyTotalPreview::currencyId),
                Codec.STRING.optionalFieldOf("currency_name", "").forGetter(CurrencyTotalPreview::currencyName),
                Codec.STRING.optionalFieldOf("currency_code", "").forGetter(CurrencyTotalPreview::currencyCode),
                Codec.LONG.fieldOf("total_value").forGetter(CurrencyTotalPreview::totalValue)
        ).apply(instance, CurrencyTotalPreview::new));

        public static final StreamCodec<ByteBuf, CurrencyTotalPreview> STREAM_CODEC = StreamCodec.of(
                CurrencyTotalPreview::encode,
                CurrencyTotalPreview::decode
        );

        /**
         * A null id becomes a zero UUID and null strings become empty, so the stream encoder never
         * meets null; a negative total is raised to 0.
         */
        public CurrencyTotalPreview {
            currencyId = currencyId == null ? new UUID(0L, 0L) : currencyId;
            currencyName = currencyName == null ? "" : currencyName;
            currencyCode = currencyCode == null ? "" : currencyCode;
            totalValue = Math.max(0L, totalValue);
        }

        /**
         * Field order here must match decode exactly: id, name, code, total.
         */
        private static void encode(ByteBuf buf, CurrencyTotalPreview preview) {
            UuidCodec.STREAM_CODEC.encode(buf, preview.currencyId());
            ByteBufCodecs.STRING_UTF8.encode(buf, preview.currencyName());
            ByteBufCodecs.STRING_UTF8.encode(buf, preview.currencyCode());
            ByteBufCodecs.VAR_LONG.encode(buf, preview.totalValue());
        }

        private static CurrencyTotalPreview decode(ByteBuf buf) {
            return new CurrencyTotalPreview(
                    UuidCodec.STREAM_CODEC.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    Math.max(0L, ByteBufCodecs.VAR_LONG.decode(buf))
            );
        }
    }

    /**
     * Every field is optional, so an empty saved object decodes to the default cap with no counts
     * or totals.
     */
    public static final Codec<StoredReserveData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("max_total_denominations", DEFAULT_MAX_DENOMINATIONS).forGetter(StoredReserveData::maxTotalDenominations),
            Codec.unboundedMap(UuidCodec.CODEC, Codec.LONG).optionalFieldOf("denomination_counts", Map.of()).forGetter(StoredReserveData::denominationCounts),
            CurrencyTotalPreview.CODEC.listOf().optionalFieldOf("currency_totals", List.of()).forGetter(StoredReserveData::currencyTotals)
    ).apply(instance, StoredReserveData::new));

    public static final StreamCodec<ByteBuf, StoredReserveData> STREAM_CODEC = StreamCodec.of(
            StoredReserveData::encode,
            StoredReserveData::decode
    );

    public static final StoredReserveData EMPTY = new StoredReserveData(DEFAULT_MAX_DENOMINATIONS, Map.of(), List.of());

    /**
     * Runs for every instance, including those decoded from disk or from the network.
     */
    public StoredReserveData {
        // A cap of 0 or below becomes 1; for example, -5 gives 1.
        maxTotalDenominations = Math.max(1, maxTotalDenominations);

        Map<UUID, Long> cleanedCounts = new LinkedHashMap<>();
        if (denominationCounts != null) {
            denominationCounts.forEach((id, count) -> {
                // Entries with a null key, a null count or a count of 0 or less are dropped, so
                // every stored count is positive.
                if (id == null || count == null || count <= 0L) {
                    return;
                }
                cleanedCounts.put(id, count);
            });
        }

        // Stored as an unmodifiable copy, so callers cannot change the record's map afterwards.
        denominationCounts = Map.copyOf(cleanedCounts);

        List<CurrencyTotalPreview> cleanedTotals = new ArrayList<>();
        if (currencyTotals != null) {
            for (CurrencyTotalPreview preview : currencyTotals) {
                // Zero totals are dropped; the preview constructor has already raised negative
                // totals to 0.
                if (preview == null || preview.totalValue() <= 0L) {
                    continue;
                }
                cleanedTotals.add(preview);
            }
        }

        // Sorted by code, then by name, both ignoring case; for example, codes "gld" and "AUR"
        // come out AUR first, and equal codes are ordered by name.
        cleanedTotals.sort(Comparator
                .comparing(CurrencyTotalPreview::currencyCode, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(CurrencyTotalPreview::currencyName, String.CASE_INSENSITIVE_ORDER));
        currencyTotals = List.copyOf(cleanedTotals);
    }

    /**
     * Only the counts decide emptiness; the totals are not checked here.
     */
    public boolean isEmpty() {
        return this.denominationCounts.isEmpty();
    }

    /**
     * Builds the snapshot without economy data, so it carries no currency totals.
     */
    public static StoredReserveData fromReserve(Reserve reserve) {
        return fromReserve(reserve, null);
    }

    public static StoredReserveData fromReserve(Reserve reserve, EconomySavedData economy) {
        // A missing or empty reserve maps to the shared EMPTY instance, which carries the default
        // cap rather than the reserve's own.
        if (reserve == null || reserve.denominationCounts().isEmpty()) {
            return EMPTY;
        }

        // Without economy data the denominations cannot be priced, so only the counts and the cap
        // are kept.
        if (economy == null) {
            return new StoredReserveData(reserve.maxTotalDenominations(), reserve.denominationCounts(), List.of());
        }

        // Keeps one running total per currency id in first-seen order; the constructor sorts them
        // afterwards.
        Map<UUID, MutableCurrencyTotal> totals = new LinkedHashMap<>();
        for (Map.Entry<UUID, Long> entry : reserve.denominationCounts().entrySet()) {
            UUID denominationId = entry.getKey();
            long count = entry.getValue() == null ? 0L : entry.getValue();
            if (denominationId == null || count <= 0L) {
                continue;
            }

            // An unknown denomination, or one worth 0 or less, adds nothing to any total, but its
            // count is still passed on in the snapshot below.
            Denomination denomination = economy.getDenomination(denominationId).orElse(null);
            if (denomination == null || denomination.scaledValue() <= 0L) {
                continue;
            }

            // A denomination whose currency cannot be found is skipped the same way.
            Currency currency = economy.getCurrency(denomination.currencyId()).orElse(null);
            if (currency == null) {
                continue;
            }

            long subtotal;
            // Value times count stops at Long.MAX_VALUE instead of wrapping to a negative number;
            // for example, value 500 and count 3 give 1500.
            try {
                subtotal = Math.multiplyExact(denomination.scaledValue(), count);
            } catch (ArithmeticException ignored) {
                subtotal = Long.MAX_VALUE;
            }

            MutableCurrencyTotal total = totals.computeIfAbsent(
                    currency.id(),
                    ignored -> new MutableCurrencyTotal(currency.id(), currency.name(), currency.code(), 0L)
            );

            // Adding to the currency's running total stops at Long.MAX_VALUE the same way; for
            // example, 1500 plus a second denomination's 2 × 100 gives 1700.
            try {
                total.totalValue = Math.addExact(total.totalValue, subtotal);
            } catch (ArithmeticException ignored) {
                total.totalValue = Long.MAX_VALUE;
            }
        }

        List<CurrencyTotalPreview> previews = totals.values().stream()
                .filter(total -> total.totalValue > 0L)
                .map(total -> new CurrencyTotalPreview(total.currencyId, total.currencyName, total.currencyCode, total.totalValue))
                .toList();

        return new StoredReserveData(reserve.maxTotalDenominations(), reserve.denominationCounts(), previews);
    }

    /**
     * Rebuilds a Reserve from the stored cap and counts; a null id becomes a zero UUID.
     */
    public Reserve toReserve(UUID reserveId, int fallbackMaxDenominations) {
        return new Reserve(
                reserveId == null ? new UUID(0L, 0L) : reserveId,
                Math.max(1, this.maxTotalDenominations > 0 ? this.maxTotalDenominations : fallbackMaxDenominations),
                this.denominationCounts
        );
    }

    /**
     * Writes the cap, then the number of count entries followed by id and count pairs, then the
     * number of previews followed by each preview; decode reads them back in this same order.
     */
    private static void encode(ByteBuf buf, StoredReserveData data) {
        ByteBufCodecs.VAR_INT.encode(buf, Math.max(1, data.maxTotalDenominations));
        ByteBufCodecs.VAR_INT.encode(buf, data.denominationCounts.size());
        for (Map.Entry<UUID, Long> entry : data.denominationCounts.entrySet()) {
            UuidCodec.STREAM_CODEC.encode(buf, entry.getKey());
            ByteBufCodecs.VAR_LONG.encode(buf, Math.max(0L, entry.getValue()));
        }
        ByteBufCodecs.VAR_INT.encode(buf, data.currencyTotals.size());
        for (CurrencyTotalPreview preview : data.currencyTotals) {
            CurrencyTotalPreview.STREAM_CODEC.encode(buf, preview);
        }
    }

    private static StoredReserveData decode(ByteBuf buf) {
        int maxTotalDenominations = Math.max(1, ByteBufCodecs.VAR_INT.decode(buf));

        // A negative size read from the buffer is treated as 0.
        int size = Math.max(0, ByteBufCodecs.VAR_INT.decode(buf));
        Map<UUID, Long> counts = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            UUID id = UuidCodec.STREAM_CODEC.decode(buf);
            long count = Math.max(0L, ByteBufCodecs.VAR_LONG.decode(buf));
            // Counts that are not positive are skipped here, as the constructor also does.
            if (count > 0L) {
                counts.put(id, count);
            }
        }

        int previewSize = Math.max(0, ByteBufCodecs.VAR_INT.decode(buf));
        // The starting capacity is capped by the bytes left in the buffer, so a large declared
        // size cannot reserve a huge list before reading runs out of bytes.
        List<CurrencyTotalPreview> previews = new ArrayList<>(Math.min(previewSize, buf.readableBytes()));
        for (int i = 0; i < previewSize; i++) {
            previews.add(CurrencyTotalPreview.STREAM_CODEC.decode(buf));
        }

        return new StoredReserveData(
                maxTotalDenominations,
                counts,
                previews
        );
    }

    /**
     * Mutable per-currency accumulator used only inside fromReserve; totalValue is raised in place
     * as denominations of the same currency are added.
     */
    private static final class MutableCurrencyTotal {
        private final UUID currencyId;
        private final String currencyName;
        private final String currencyCode;
        private long totalValue;

        private MutableCurrencyTotal(UUID currencyId, String currencyName, String currencyCode, long totalValue) {
            this.currencyId = currencyId;
            this.currencyName = currencyName == null ? "" : currencyName;
            this.currencyCode = currencyCode == null ? "" : currencyCode;
            this.totalValue = Math.max(0L, totalValue);
        }
    }
}
