/*
 * Holds the printed details of a voucher: an amount in a currency, the recipient, the issuer,
 * free-text details, the period and day of creation, and whether it has been paid. The constructor
 * replaces nulls with empty strings, clamps the id and the amount to at least 0 and the day to at
 * least 1, and normalizes the period. As a result, the saved CODEC form and the network
 * STREAM_CODEC form end up in the same shape. Helpers turn the id into an eight-character base-36
 * label and turn the period and day into a sentence, and withPaid returns a copy with the paid
 * flag changed.
 */
package net.gartatro.seigniorage.money;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record VoucherData(
        long displayId,
        long amountValue,
        String currencyCode,
        String recipient,
        String issuer,
        String details,
        String createdPeriod,
        long createdDay,
        boolean paid
) {
    public VoucherData {
        displayId = Math.max(0L, displayId);
        amountValue = Math.max(0L, amountValue);
        currencyCode = currencyCode == null ? "" : currencyCode;
        recipient = recipient == null ? "" : recipient;
        issuer = issuer == null ? "" : issuer;
        details = details == null ? "" : details;
        // The period is trimmed, lower-cased and stripped of a leading "the "; for example, " The
        // Morning " becomes "morning", and a blank value becomes "day".
        createdPeriod = normalizeCreatedPeriod(createdPeriod);
        // A day of 0 or below becomes day 1.
        createdDay = Math.max(1L, createdDay);
    }

    /**
     * The amount and currency code are required in saved data; a missing period falls back to "the
     * day", which the constructor reduces to "day".
     */
    public static final Codec<VoucherData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.optionalFieldOf("display_id", 0L).forGetter(VoucherData::displayId),
            Codec.LONG.fieldOf("amount_value").forGetter(VoucherData::amountValue),
            Codec.STRING.fieldOf("currency_code").forGetter(VoucherData::currencyCode),
            Codec.STRING.optionalFieldOf("recipient", "").forGetter(VoucherData::recipient),
            Codec.STRING.optionalFieldOf("issuer", "").forGetter(VoucherData::issuer),
            Codec.STRING.optionalFieldOf("details", "").forGetter(VoucherData::details),
            Codec.STRING.optionalFieldOf("created_period", "the day").forGetter(VoucherData::createdPeriod),
            Codec.LONG.optionalFieldOf("created_day", 1L).forGetter(VoucherData::createdDay),
            Codec.BOOL.optionalFieldOf("paid", false).forGetter(VoucherData::paid)
    ).apply(instance, VoucherData::new));

    public static final StreamCodec<ByteBuf, VoucherData> STREAM_CODEC = StreamCodec.of(
            VoucherData::encode,
            VoucherData::decode
    );

    /**
     * Field order must match decode; the null checks repeat the constructor's defaults.
     */
    private static void encode(ByteBuf buf, VoucherData data) {
        ByteBufCodecs.VAR_LONG.encode(buf, data.displayId);
        ByteBufCodecs.VAR_LONG.encode(buf, Math.max(0L, data.amountValue));
        ByteBufCodecs.STRING_UTF8.encode(buf, data.currencyCode == null ? "" : data.currencyCode);
        ByteBufCodecs.STRING_UTF8.encode(buf, data.recipient == null ? "" : data.recipient);
        ByteBufCodecs.STRING_UTF8.encode(buf, data.issuer == null ? "" : data.issuer);
        ByteBufCodecs.STRING_UTF8.encode(buf, data.details == null ? "" : data.details);
        ByteBufCodecs.STRING_UTF8.encode(buf, data.createdPeriod == null ? "the day" : data.createdPeriod);
        ByteBufCodecs.VAR_LONG.encode(buf, Math.max(1L, data.createdDay));
        ByteBufCodecs.BOOL.encode(buf, data.paid);
    }

    /**
     * Values are read in encode's order, and the constructor then applies its own clamps,
     * including raising the day to at least 1.
     */
    private static VoucherData decode(ByteBuf buf) {
        return new VoucherData(
                Math.max(0L, ByteBufCodecs.VAR_LONG.decode(buf)),
                Math.max(0L, ByteBufCodecs.VAR_LONG.decode(buf)),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                Math.max(0L, ByteBufCodecs.VAR_LONG.decode(buf)),
                ByteBufCodecs.BOOL.decode(buf)
        );
    }

    /**
     * Returns this unchanged when the flag already matches, so no new record is built.
     */
    public VoucherData withPaid(boolean newPaid) {
        if (this.paid == newPaid) {
            return this;
        }

        return new VoucherData(
                this.displayId,
                this.amountValue,
                this.currencyCode,
                this.recipient,
                this.issuer,
                this.details,
                this.createdPeriod,
                this.createdDay,
                newPaid
        );
    }

    public String formattedDisplayId() {
        return formatDisplayId(this.displayId);
    }

    /**
     * Renders the id in base 36 with upper-case letters, left-padded with zeros to 8 characters.
     * Ids of 0 or below give all zeros. floorMod wraps ids of 36^8 or more back into range, so the
     * label never exceeds 8 characters; for example, 36 gives "10", padded to "00000010".
     */
    public static String formatDisplayId(long displayId) {
        if (displayId <= 0L) {
            return "00000000";
        }

        long alphabetSize = 36L;
        long maxSpace = alphabetSize * alphabetSize * alphabetSize * alphabetSize * alphabetSize * alphabetSize * alphabetSize * alphabetSize;
        long value = Math.floorMod(displayId, maxSpace);
        String encoded = Long.toString(value, 36).toUpperCase(Locale.ROOT);
        return "0".repeat(Math.max(0, 8 - encoded.length())) + encoded;
    }

    public String createdText() {
        return formatCreatedText(this.createdPeriod, this.createdDay);
    }

    /**
     * Each recognized period has its own wording, and anything else, including "day", gives
     * "Created on day N". The period is normalized first, so "The Evening" reads as "evening", and
     * a day of 0 or below is shown as day 1.
     */
    public static String formatCreatedText(String periodSegment, long day) {
        long safeDay = Math.max(1L, day);
        String segment = normalizeCreatedPeriod(periodSegment);
        return switch (segment) {
            case "dawn" -> "Created at dawn of day " + safeDay;
            case "morning" -> "Created on the morning of day " + safeDay;
            case "afternoon" -> "Created on the afternoon of day " + safeDay;
            case "evening" -> "Created on the evening of day " + safeDay;
            case "night" -> "Created on the night of day " + safeDay;
            default -> "Created on day " + safeDay;
        };
    }

    /**
     * Lower-casing uses Locale.ROOT, so the result does not depend on the system locale.
     */
    private static String normalizeCreatedPeriod(String raw) {
        String normalized = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        if (normalized.isBlank()) {
            return "day";
        }

        if (normalized.startsWith("the ")) {
            normalized = normalized.substring(4);
        }

        return switch (normalized) {
            case "dawn", "morning", "afternoon", "evening", "night" -> normalized;
            default -> normalized;
        };
    }
}
