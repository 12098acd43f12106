/*
 * Describes one physical denomination of a currency, a coin by default, with its value, appearance
 * and issuance counters, and converts it to and from storage through a Mojang codec. Decoding
 * feeds fifteen stored fields into an adapter that drops one of them and calls the canonical
 * constructor. That constructor replaces nulls, normalizes the template id and rejects negative
 * values or counts. Because it throws on those inputs, every Denomination, decoded or built in
 * code, meets those checks.
 */
package net.gartatro.seigniorage.economy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.gartatro.seigniorage.money.MoneyAppearanceTemplateIds;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.util.UuidCodec;

/**
 * Serie/denominacion de dinero fisico.
 *
 * El valor nunca es negativo.
 *
 * Compatibilidad:
 * - leemos el valor de `scaled_value`,
 * - el campo histórico `value_minor` se escribe con el mismo valor, pero al leer se ignora.
 *
 * Todo se guarda a 8 decimales escalados (1.00 = 100000000).
 */
public record Denomination(
    UUID id,
    UUID currencyId,
    String name,
    long scaledValue,
    MoneyKind kind,
    String templateId,
    float baseHue,
    float baseSaturation,
    float baseBrightness,
    int finish,
    long issuedCount,
    long decommissionedCount,
    boolean issuanceOrdered,
    boolean discontinued
) {
    /**
     * Fields are matched to the lambda parameters by position, so the fifteen entries here, the
     * fifteen parameters below and the fourteen constructor arguments must stay in the same order
     * when a field is added or moved. Defaults apply only to keys absent from the stored data.
     */
    public static final Codec<Denomination> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        UuidCodec.CODEC.fieldOf("id").forGetter(Denomination::id),
        UuidCodec.CODEC.fieldOf("currency_id").forGetter(Denomination::currencyId),
        Codec.STRING.optionalFieldOf("name", "").forGetter(Denomination::name),
        Codec.LONG.optionalFieldOf("scaled_value", 0L).forGetter(Denomination::scaledValue),

        // Compatibilidad historica: `value_minor` se sigue escribiendo, pero su valor leido se descarta.
        Codec.LONG.optionalFieldOf("value_minor", 0L).forGetter(Denomination::scaledValue),

        MoneyKind.CODEC.optionalFieldOf("kind", MoneyKind.COIN).forGetter(Denomination::kind),
        Codec.STRING.optionalFieldOf("template_id", "coin").forGetter(Denomination::templateId),
        Codec.FLOAT.optionalFieldOf("base_hue", 0.0F).forGetter(Denomination::baseHue),
        Codec.FLOAT.optionalFieldOf("base_saturation", 0.72F).forGetter(Denomination::baseSaturation),
        Codec.FLOAT.optionalFieldOf("base_brightness", 0.72F).forGetter(Denomination::baseBrightness),
        Codec.INT.optionalFieldOf("finish", 72).forGetter(Denomination::finish),
        Codec.LONG.optionalFieldOf("issued_count", 0L).forGetter(Denomination::issuedCount),
        Codec.LONG.optionalFieldOf("decommissioned_count", 0L).forGetter(Denomination::decommissionedCount),
        Codec.BOOL.optionalFieldOf("issuance_ordered", false).forGetter(Denomination::issuanceOrdered),
        Codec.BOOL.optionalFieldOf("discontinued", false).forGetter(Denomination::discontinued)
    ).apply(inst, (
        id,
        currencyId,
        name,
        scaledValue,
        ignoredLegacyValue,
        kind,
        templateId,
        baseHue,
        baseSaturation,
        baseBrightness,
        finish,
        issuedCount,
        decommissionedCount,
        issuanceOrdered,
        discontinued
    ) -> new Denomination(
        id,
        currencyId,
        name,
        scaledValue,
        kind,
        templateId,
        baseHue,
        baseSaturation,
        baseBrightness,
        finish,
        issuedCount,
        decommissionedCount,
        issuanceOrdered,
        discontinued
    )));

    public Denomination {
        // A null id becomes the all-zero UUID and the name is trimmed, the same as in the other
        // economy records.
        id = id == null ? new UUID(0L, 0L) : id;
        currencyId = currencyId == null ? new UUID(0L, 0L) : currencyId;
        name = name == null ? "" : name.trim();

        // The value is in 8dp scaled units, so 2.50 is 250000000. Zero passes this check; the
        // stricter positive, whole-cent test is in MoneyMath.isValidDenominationValue and is not
        // called here.
        if (scaledValue < 0L) {
            throw new IllegalArgumentException("scaledValue cannot be negative");
        }

        // kind is resolved before the template id because normalize receives it; swapping these
        // two lines would pass a possibly null kind to normalize.
        kind = kind == null ? MoneyKind.COIN : kind;
        templateId = MoneyAppearanceTemplateIds.normalize(kind, templateId);

        if (issuedCount < 0L) {
            throw new IllegalArgumentException("issuedCount cannot be negative");
        }

        if (decommissionedCount < 0L) {
            throw new IllegalArgumentException("decommissionedCount cannot be negative");
        }
    }
}
