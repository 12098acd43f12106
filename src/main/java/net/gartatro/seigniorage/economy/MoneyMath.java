/*
 * Converts between user-typed decimal text and signed long amounts counted in units of 10^-8, and
 * back to display text. Both public parsers share one private routine that validates the text and
 * scales it, returning an empty OptionalLong instead of throwing. Both formatters share one
 * routine that truncates to the visible decimals. The validity checks are separate methods, and
 * neither parse nor format applies them.
 */
package net.gartatro.seigniorage.economy;

import java.util.Locale;
import java.util.OptionalLong;

/**
 * Aritmetica monetaria.
 *
 * Reglas:
 * - Todo el dinero vive en precisión interna 8dp en escala larga ({@value #SCALE} por unidad monetaria).
 * - Dentro de la lógica usamos siempre enteros firmados escalados a 8dp.
 * - `format` muestra hasta 2 decimales; `formatPrecise` muestra hasta 8.
 * - `parse` acepta hasta 8 decimales; `parseDenomination` hasta 2.
 */
public final class MoneyMath {
    /** Precisión interna fija. */
    public static final int STORAGE_DECIMALS = 8;
    /**
     * This is 10^8, matching STORAGE_DECIMALS: 1.5 units is stored as 150_000_000, and the largest
     * representable amount is about 92,233,720,368.
     */
    public static final long SCALE = 100_000_000L;
    public static final int MAX_DECIMALS = STORAGE_DECIMALS;

    /** Las denominaciones usan 2 decimales. */
    public static final int DENOMINATION_DECIMALS = 2;
    public static final long DENOMINATION_STEP = 1_000_000L; // 0.01 en escala 8dp

    private MoneyMath() {
    }

    /**
     * Entrada de texto general: hasta 8 decimales.
     */
    public static OptionalLong parse(String raw) {
        return parse(raw, STORAGE_DECIMALS);
    }

    /** Las denominaciones solo aceptan hasta 2 decimales. */
    public static OptionalLong parseDenomination(String raw) {
        return parse(raw, DENOMINATION_DECIMALS);
    }

    private static OptionalLong parse(String raw, int maxDecimals) {
        String input = raw == null ? "" : raw.trim();

        if (input.isBlank()) {
            return OptionalLong.empty();
        }

        // A comma counts as the decimal mark, so "1,5" parses like "1.5"; input with two marks,
        // such as "1.000,50", is rejected below.
        String normalized = input.replace(',', '.');
        int firstDot = normalized.indexOf('.');

        if (firstDot >= 0 && normalized.indexOf('.', firstDot + 1) >= 0) {
            return OptionalLong.empty();
        }

        String integerPart = firstDot >= 0 ? normalized.substring(0, firstDot) : normalized;
        String fractionPart = firstDot >= 0 ? normalized.substring(firstDot + 1) : "";

        // A leading separator is allowed, so ".5" becomes 0.5, while "5." has an empty fraction
        // and yields 5.
        if (integerPart.isBlank()) {
            integerPart = "0";
        }

        // Only digits pass, so signs are rejected and parse never returns a negative amount.
        if (!integerPart.chars().allMatch(Character::isDigit)) {
            return OptionalLong.empty();
        }

        if (!fractionPart.chars().allMatch(Character::isDigit)) {
            return OptionalLong.empty();
        }

        if (fractionPart.length() > maxDecimals) {
            return OptionalLong.empty();
        }

        try {
            long integerValue = Long.parseLong(integerPart);
            // Right-pads the fraction to eight digits, turning "12.5" into 12 * 10^8 + 50000000 =
            // 1250000000; an empty fraction pads to zero.
            String fraction8 = String.format(Locale.ROOT, "%-8s", fractionPart).replace(' ', '0');
            long fractionValue = fraction8.isBlank() ? 0L : Long.parseLong(fraction8);
            // An integer part too large to scale overflows here and yields an empty result instead
            // of wrapping.
            long scaled = Math.addExact(Math.multiplyExact(integerValue, SCALE), fractionValue);
            return OptionalLong.of(scaled);
        } catch (NumberFormatException | ArithmeticException exception) {
            return OptionalLong.empty();
        }
    }

    public static String format(long scaledValue) {
        return format(scaledValue, DENOMINATION_DECIMALS);
    }

    public static String formatPrecise(long scaledValue) {
        return format(scaledValue, MAX_DECIMALS);
    }

    /**
     * Digits beyond visibleDecimals are cut off, not rounded, and then trailing zeros are dropped:
     * at 2 decimals, 123900000 formats as "1.23", 150000000 as "1.5" and 100000 as "0".
     */
    private static String format(long scaledValue, int visibleDecimals) {
        long absolute = Math.abs(scaledValue);
        long integerPart = absolute / SCALE;
        long fractionPart = absolute % SCALE;

        if (fractionPart == 0L) {
            return scaledValue < 0L ? "-" + integerPart : Long.toString(integerPart);
        }

        String fraction = String.format(Locale.ROOT, "%08d", fractionPart);
        fraction = fraction.substring(0, Math.min(visibleDecimals, fraction.length()));

        while (!fraction.isEmpty() && fraction.endsWith("0")) {
            fraction = fraction.substring(0, fraction.length() - 1);
        }

        if (fraction.isEmpty()) {
            return scaledValue < 0L ? "-" + integerPart : Long.toString(integerPart);
        }

        String sign = scaledValue < 0L ? "-" : "";
        return sign + integerPart + "." + fraction;
    }

    public static boolean isValidScaledAmount(long scaledValue) {
        return scaledValue >= 0L;
    }

    /**
     * Requires a positive whole number of cents: 5000000 (0.05) passes, while 500000 (0.005) and
     * zero fail.
     */
    public static boolean isValidDenominationValue(long scaledValue) {
        return scaledValue > 0L && scaledValue % DENOMINATION_STEP == 0L;
    }

    /**
     * For 150000000 this yields "1.5 -> 150000000 @ 8dp".
     */
    public static String describeStoredValue(long scaledValue) {
        return format(scaledValue) + " -> " + scaledValue + " @ " + STORAGE_DECIMALS + "dp";
    }
}
