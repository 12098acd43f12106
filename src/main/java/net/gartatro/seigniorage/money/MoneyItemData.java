/*
 * Describes one money item: the currency it belongs to, its denomination and raw value, its kind,
 * and how it looks (template, colour, base hue, saturation and brightness, and finish). In the
 * named-field CODEC, kind, template_id, base_hsv, finish and discontinued are optional. Missing
 * values fall back to COIN, the kind's default template, HSV derived from the colour, a finish of
 * 72 and false, and the template is always normalized for the kind. STREAM_CODEC writes all
 * sixteen fields in a fixed order with no defaults or normalization. neutralized gives an unbound
 * copy with no value that keeps the item's appearance.
 */
package net.gartatro.seigniorage.money;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.gartatro.seigniorage.client.CoinPalette;
import net.gartatro.seigniorage.economy.MoneyMath;
import net.gartatro.seigniorage.util.UuidCodec;

public record MoneyItemData(
        UUID currencyId,
        String currencyName,
        String currencyCode,
        String unitName,
        int bitmap16,
        UUID denominationId,
        String denominationName,
        long value,
        MoneyKind kind,
        String templateId,
        int colorRgb,
        float baseHue,
        float baseSaturation,
        float baseBrightness,
        int finish,
        boolean discontinued
) {
    /**
     * Placed in both the currency and denomination id fields of neutralized copies.
     */
    private static final UUID UNBOUND_ID = new UUID(0L, 0L);

    /**
     * The three base colour components travel as one nested base_hsv object here. The builder
     * reads fourteen fields and expands that object back into three record components.
     */
    public static final Codec<MoneyItemData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UuidCodec.CODEC.fieldOf("currency_id").forGetter(MoneyItemData::currencyId),
            Codec.STRING.fieldOf("currency_name").forGetter(MoneyItemData::currencyName),
            Codec.STRING.fieldOf("currency_code").forGetter(MoneyItemData::currencyCode),
            Codec.STRING.fieldOf("unit_name").forGetter(MoneyItemData::unitName),
            Codec.INT.fieldOf("bitmap16").forGetter(MoneyItemData::bitmap16),
            UuidCodec.CODEC.fieldOf("denomination_id").forGetter(MoneyItemData::denominationId),
            Codec.STRING.fieldOf("denomination_name").forGetter(MoneyItemData::denominationName),
            Codec.LONG.fieldOf("value").forGetter(MoneyItemData::value),
            MoneyKind.CODEC.optionalFieldOf("kind", MoneyKind.COIN).forGetter(MoneyItemData::kind),
            Codec.STRING.optionalFieldOf("template_id").forGetter(data -> Optional.of(data.templateId())),
            Codec.INT.fieldOf("color_rgb").forGetter(MoneyItemData::colorRgb),
            BaseHsv.CODEC.optionalFieldOf("base_hsv").forGetter(data -> Optional.of(
                    new BaseHsv(data.baseHue(), data.baseSaturation(), data.baseBrightness()))),
            Codec.INT.optionalFieldOf("finish", 72).forGetter(MoneyItemData::finish),
            Codec.BOOL.optionalFieldOf("discontinued", false).forGetter(MoneyItemData::discontinued)
    ).apply(instance, (currencyId, currencyName, currencyCode, unitName, bitmap16, denominationId,
                       denominationName, value, kind, templateId, colorRgb, baseHsv,
                       finish, discontinued) -> {
        // Without a stored base HSV, derive it from the item colour.
        BaseHsv resolvedBase = baseHsv.orElseGet(() -> new BaseHsv(
                CoinPalette.baseHue(colorRgb),
                CoinPalette.baseSaturation(colorRgb),
                CoinPalette.baseBrightness(colorRgb)
        ));
        // Example: kind BILL with a stored template "cog_coin" is normalized to "bill", and a
        // missing template becomes "bill" directly.
        return new MoneyItemData(
                currencyId,
                currencyName,
                currencyCode,
                unitName,
                bitmap16,
                denominationId,
                denominationName,
                value,
                kind,
                MoneyAppearanceTemplateIds.normalize(kind, templateId.orElseGet(() -> MoneyAppearanceTemplateIds.defaultFor(kind))),
                colorRgb,
                resolvedBase.hue(),
                resolvedBase.saturation(),
                resolvedBase.brightness(),
                finish,
                discontinued
        );
    }));

    /**
     * Unlike CODEC, decoding here takes the template id as sent, without normalizing it.
     */
    public static final StreamCodec<ByteBuf, MoneyItemData> STREAM_CODEC =
            StreamCodec.of(MoneyItemData::encode, MoneyItemData::decode);

    /**
     * The raw long value is formatted by MoneyMath, so the display depends on that class's rules.
     */
    public String displayValue() {
        return MoneyMath.format(value);
    }

    /**
     * Zero or negative values count as having no monetary value.
     */
    public boolean hasMonetaryValue() {
        return value > 0L;
    }

    /**
     * Items without value show the literal text "none".
     */
    public String displayValueOrNone() {
        return hasMonetaryValue() ? displayValue() : "none";
    }

    /**
     * Ids, names, code, unit, bitmap and value are cleared and discontinued is reset. Kind,
     * template, colour, HSV and finish are kept. The denomination name becomes the template's
     * label, for example "Ticket" for a BILL with "ticket_bill". The result always reports no
     * monetary value.
     */
    public static MoneyItemData neutralized(MoneyItemData original) {
        return new MoneyItemData(
                UNBOUND_ID,
                "",
                "",
                "",
                0,
                UNBOUND_ID,
                MoneyAppearanceTemplateIds.displayName(original.kind(), original.templateId()),
                0L,
                original.kind(),
                original.templateId(),
                original.colorRgb(),
                original.baseHue(),
                original.baseSaturation(),
                original.baseBrightness(),
                original.finish(),
                false
        );
    }

    /**
     * Must stay in step with decode. Value is a VarLong, colour is a fixed four-byte int, and each
     * HSV component is a raw four-byte float.
     */
    private static void encode(ByteBuf buffer, MoneyItemData data) {
        UuidCodec.STREAM_CODEC.encode(buffer, data.currencyId());
        ByteBufCodecs.STRING_UTF8.encode(buffer, data.currencyName());
        ByteBufCodecs.STRING_UTF8.encode(buffer, data.currencyCode());
        ByteBufCodecs.STRING_UTF8.encode(buffer, data.unitName());
        ByteBufCodecs.VAR_INT.encode(buffer, data.bitmap16());
        UuidCodec.STREAM_CODEC.encode(buffer, data.denominationId());
        ByteBufCodecs.STRING_UTF8.encode(buffer, data.denominationName());
        ByteBufCodecs.VAR_LONG.encode(buffer, data.value());
        MoneyKind.STREAM_CODEC.encode(buffer, data.kind());
        ByteBufCodecs.STRING_UTF8.encode(buffer, data.templateId());
        ByteBufCodecs.INT.encode(buffer, data.colorRgb());
        buffer.writeFloat(data.baseHue());
        buffer.writeFloat(data.baseSaturation());
        buffer.writeFloat(data.baseBrightness());
        ByteBufCodecs.VAR_INT.encode(buffer, data.finish());
        ByteBufCodecs.BOOL.encode(buffer, data.discontinued());
    }

    /**
     * Java evaluates the arguments left to right, so the reads happen in constructor order, which
     * matches the order written by encode.
     */
    private static MoneyItemData decode(ByteBuf buffer) {
        return new MoneyItemData(
                UuidCodec.STREAM_CODEC.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.VAR_INT.decode(buffer),
                UuidCodec.STREAM_CODEC.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.VAR_LONG.decode(buffer),
                MoneyKind.STREAM_CODEC.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.INT.decode(buffer),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                ByteBufCodecs.VAR_INT.decode(buffer),
                ByteBufCodecs.BOOL.decode(buffer)
        );
    }

    /**
     * Exists only to group the three floats under one key in CODEC; the binary form writes them as
     * separate floats.
     */
    private record BaseHsv(float hue, float saturation, float brightness) {
        private static final Codec<BaseHsv> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.FLOAT.fieldOf("hue").forGetter(BaseHsv::hue),
                Codec.FLOAT.fieldOf("saturation").forGetter(BaseHsv::saturation),
                Codec.FLOAT.fieldOf("brightness").forGetter(BaseHsv::brightness)
        ).apply(instance, BaseHsv::new));
    }
}
