/*
 * Tracks how many of each denomination a physical reserve holds, keyed by denomination id,
 * together with a capacity figure. The codec treats every key except id as optional, and the
 * constructor clamps and filters whatever it receives.
 */
package net.gartatro.seigniorage.economy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.gartatro.seigniorage.util.UuidCodec;

/**
 * Reserva fisica de denominaciones.
 *
 * Cada entrada asocia una denominacion con su cantidad guardada; solo se conservan cantidades positivas.
 * `maxTotalDenominations` nunca es negativo.
 */
public record Reserve(
    UUID id,
    int maxTotalDenominations,
    Map<UUID, Long> denominationCounts
) {
    public static final Codec<Reserve> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        UuidCodec.CODEC.fieldOf("id").forGetter(Reserve::id),
        Codec.INT.optionalFieldOf("max_total_denominations", 0).forGetter(Reserve::maxTotalDenominations),
        Codec.unboundedMap(UuidCodec.CODEC, Codec.LONG).optionalFieldOf("denomination_counts", Map.of()).forGetter(Reserve::denominationCounts)
    ).apply(inst, Reserve::new));

    public Reserve {
        id = id == null ? new UUID(0L, 0L) : id;
        // A decoded -5 becomes 0; the counts are not checked against this limit here.
        maxTotalDenominations = Math.max(0, maxTotalDenominations);

        Map<UUID, Long> cleaned = new LinkedHashMap<>();

        // Entries with a null key, a null count or a count of zero or less are skipped, so {a: 3,
        // b: 0, c: -2} keeps only a: 3.
        if (denominationCounts != null) {
            denominationCounts.forEach((denominationId, count) -> {
                if (denominationId == null || count == null || count <= 0L) {
                    return;
                }

                cleaned.put(denominationId, count);
            });
        }

        // Map.copyOf returns an unmodifiable map, so the counts cannot be changed after
        // construction and callers must build a new Reserve to change them.
        denominationCounts = Map.copyOf(cleaned);
    }
}
