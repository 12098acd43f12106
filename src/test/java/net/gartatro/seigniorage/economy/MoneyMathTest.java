/*
 * Pins down MoneyMath's text conversions and its denomination rule with fixed inputs: parse turns
 * decimal text into eight-decimal fixed-point longs, format goes back with at most two truncated
 * decimals, and denomination values must be positive whole cents.
 */
package net.gartatro.seigniorage.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.OptionalLong;

import org.junit.jupiter.api.Test;

class MoneyMathTest {
    @Test
    void parseScalesToEightDecimals() {
        // 12.34 becomes 1_234_000_000, so one unit is 100_000_000. A comma also works as the
        // decimal mark, outer spaces are ignored, and either side of the mark may be empty.
        assertEquals(OptionalLong.of(1_234_000_000L), MoneyMath.parse("12.34"));
        assertEquals(OptionalLong.of(150_000_000L), MoneyMath.parse(" 1,5 "));
        assertEquals(OptionalLong.of(50_000_000L), MoneyMath.parse(".5"));
        assertEquals(OptionalLong.of(500_000_000L), MoneyMath.parse("5."));
        assertEquals(OptionalLong.of(1L), MoneyMath.parse("0.00000001"));
    }

    @Test
    void parseRejectsWhatIsNotAnAmount() {
        // Refused inputs: blank or null text, a sign, letters, two separators, a ninth decimal,
        // and 99999999999, whose scaled value of about 10^19 exceeds the long range.
        for (String raw : new String[] {"", "  ", null, "-1", "abc", "1.2.3", "1,2.3", "0.000000001", "99999999999"}) {
            assertTrue(MoneyMath.parse(raw).isEmpty(), String.valueOf(raw));
        }
        // Denomination text allows two decimals at most.
        assertTrue(MoneyMath.parseDenomination("1.234").isEmpty());
        assertEquals(OptionalLong.of(123_000_000L), MoneyMath.parseDenomination("1.23"));
    }

    @Test
    void formatTruncatesToTwoDecimalsAndDropsTrailingZeros() {
        // 123_999_999 is 1.23999999 and is cut to 1.23 rather than rounded to 1.24; 100_000_001 is
        // cut to 1.00 and printed as 1.
        assertEquals("1.23", MoneyMath.format(123_999_999L));
        assertEquals("1.5", MoneyMath.format(150_000_000L));
        assertEquals("1", MoneyMath.format(100_000_001L));
        assertEquals("-2.5", MoneyMath.format(-250_000_000L));
        assertEquals("0.00000001", MoneyMath.formatPrecise(1L));
    }

    @Test
    void denominationValuesAreWholeCents() {
        assertTrue(MoneyMath.isValidDenominationValue(MoneyMath.DENOMINATION_STEP));
        // 1_500_000 is 0.015, which is not a whole cent; zero is refused too.
        assertFalse(MoneyMath.isValidDenominationValue(1_500_000L));
        assertFalse(MoneyMath.isValidDenominationValue(0L));
    }
}
