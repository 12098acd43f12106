package net.gartatro.seigniorage.economy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.gartatro.seigniorage.util.UuidCodec;

/**
 * Issued value of a currency over time, stored compactly as day gaps and value deltas
 * relative to {@code startEpochDay}.
 */
public record CurrencyIssuedValueSeries(
    UUID currencyId,
    long startEpochDay,
    List<Integer> dayGaps,
    List<Long> valueDeltas
) {
    /**
     * Both lists default to empty when absent. The constructor then rejects input where their
     * lengths differ.
     */
    public static final Codec<CurrencyIssuedValueSeries> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        UuidCodec.CODEC.fieldOf("currency_id").forGetter(CurrencyIssuedValueSeries::currencyId),
        Codec.LONG.fieldOf("start_epoch_day").forGetter(CurrencyIssuedValueSeries::startEpochDay),
        Codec.INT.listOf().optionalFieldOf("day_gaps", java.util.List.of()).forGetter(CurrencyIssuedValueSeries::dayGaps),
        Codec.LONG.listOf().optionalFieldOf("value_deltas", java.util.List.of()).forGetter(CurrencyIssuedValueSeries::valueDeltas)
    ).apply(inst, CurrencyIssuedValueSeries::new));

    /**
     * Both lists are stored as immutable copies, so callers can't change the series afterwards.
     * List.copyOf throws on null elements, and lists of different sizes throw
     * IllegalArgumentException.
     */
    public CurrencyIssuedValueSeries {
        currencyId = currencyId == null ? new UUID(0L, 0L) : currencyId;
        dayGaps = java.util.List.copyOf(dayGaps == null ? java.util.List.of() : dayGaps);
        valueDeltas = java.util.List.copyOf(valueDeltas == null ? java.util.List.of() : valueDeltas);

        if (dayGaps.size() != valueDeltas.size()) {
            throw new IllegalArgumentException("dayGaps and valueDeltas must have the same size");
        }
    }

    /**
     * Starts a series with one entry: gap 0 and delta equal to the total. The first point is
     * therefore on epochDay itself with that full total.
     */
    public static CurrencyIssuedValueSeries start(
        UUID currencyId,
        long epochDay,
        long totalIssuedValue
    ) {
        return new CurrencyIssuedValueSeries(
            currencyId,
            epochDay,
            java.util.List.of(0),
            java.util.List.of(totalIssuedValue)
        );
    }

    /**
     * The day of the last entry is startEpochDay plus all gaps. For example, start 100 with gaps
     * [0, 3, 2] gives 105. With no entries it is startEpochDay.
     */
    public long lastEpochDay() {
        long day = this.startEpochDay;

        for (int gap : this.dayGaps) {
            day = day + gap;
        }

        return day;
    }

    /**
     * The current total is the sum of all deltas, and it is 0 when there are no entries.
     */
    public long latestTotalIssuedValue() {
        long total = 0L;

        for (long delta : this.valueDeltas) {
            total = total + delta;
        }

        return total;
    }

    /**
     * Returns a new series, or this one unchanged if the total did not grow, so the stored total
     * only ever increases.
     */
    public CurrencyIssuedValueSeries append(
        long epochDay,
        long totalIssuedValue
    ) {
        long latestTotal = this.latestTotalIssuedValue();

        // No apilamos muestras duplicadas o con menor valor total a la serie local.
        if (totalIssuedValue <= latestTotal) {
            return this;
        }

        List<Integer> nextDayGaps = new ArrayList<>(this.dayGaps);
        List<Long> nextValueDeltas = new ArrayList<>(this.valueDeltas);

        long lastDay = this.lastEpochDay();
        long valueDelta = totalIssuedValue - latestTotal;

        // A sample on or before the last day adds to the last entry instead of adding a point, so
        // recorded days never go backwards. A series without entries gets its first point instead,
        // no earlier than the start day.
        if (epochDay <= lastDay && !nextValueDeltas.isEmpty()) {
            int lastIndex = nextValueDeltas.size() - 1;
            nextValueDeltas.set(lastIndex, nextValueDeltas.get(lastIndex) + valueDelta);
        } else {
            // The gap is capped at Integer.MAX_VALUE so the int cast cannot wrap. For example,
            // last day 105 with total 50, then append(110, 80), adds gap 5 and delta 30.
            nextDayGaps.add((int) Math.min(Integer.MAX_VALUE, Math.max(0L, epochDay - lastDay)));
            nextValueDeltas.add(valueDelta);
        }

        return new CurrencyIssuedValueSeries(
            this.currencyId,
            this.startEpochDay,
            nextDayGaps,
            nextValueDeltas
        );
    }
}
