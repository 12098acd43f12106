/*
 * Turns a base color and a 0–100 metal amount into six-band shading ramps for coins and bills,
 * then samples those ramps into packed RGB colors. A base color, either given or derived from a
 * seed string, is split into hue, saturation and brightness. buildCoinRamp or buildBillRamp picks
 * a material family from the hue, derives per-band hue, saturation and value from the fixed
 * tables, and stores the bands with their stop positions in a MaterialRamp. sampleRamp maps a
 * position 0–1 along a ramp to a color, and the symbol-color helpers sample near its dark end. All
 * methods are static and keep no state between calls.
 */
package net.gartatro.seigniorage.client;

import java.awt.Color;

public final class CoinPalette {
    private CoinPalette() {
    }

    /**
     * Holds six colors as 0xRRGGBB with a zero top byte, ordered dark to light, plus a bridge
     * color between band4 and band5. It also holds the rising stop positions in 0–1 at which
     * sampleRamp moves from one band to the next; highlightStart may equal sheenEnd, which removes
     * the bridge segment.
     */
    public record MaterialRamp(
        int band0,
        int band1,
        int band2,
        int band3,
        int band4,
        int band5,
        int highlightBridgeColor,
        float shadowEnd,
        float darkEnd,
        float bodyEnd,
        float lightEnd,
        float sheenEnd,
        float highlightStart
    ) {
    }

    /**
     * Derives a stable color from a seed string. The hash's low part mod 360 gives the hue, bits
     * from 8 up give saturation 0.56–0.71 and bits from 16 up give brightness 0.82–0.91. A null
     * seed acts as hash 0, giving hue 0, saturation 0.56 and brightness 0.82, and the alpha byte
     * is cleared.
     */
    public static int defaultBaseColor(String seed) {
        int hash = seed == null ? 0 : seed.hashCode();
        float hue = Math.floorMod(hash, 360) / 360.0F;
        float sat = 0.56F + (Math.floorMod(hash >>> 8, 16) / 100.0F);
        float bright = 0.82F + (Math.floorMod(hash >>> 16, 10) / 100.0F);
        return Color.HSBtoRGB(hue, Math.min(sat, 0.78F), Math.min(bright, 0.94F)) & 0x00FFFFFF;
    }

    /**
     * The position 0.1 lies in the shadow segment, whose stop is 0.12, so the result is band0
     * eased about 93% of the way to band1 (0.1/0.12 = 0.833, smoothstep 0.926). The added alpha
     * byte makes it opaque.
     */
    public static int symbolColor(float baseHue, float baseSaturation, float baseBrightness, int metal) {
        MaterialRamp ramp = buildCoinRamp(baseHue, baseSaturation, baseBrightness, metal);
        return 0xFF000000 | sampleRamp(ramp, 0.1F);
    }

    /**
     * Each of these three getters converts the color again, ignoring its alpha byte.
     */
    public static float baseHue(int baseColor) {
        return rgbToHsb(baseColor)[0];
    }

    public static float baseSaturation(int baseColor) {
        return rgbToHsb(baseColor)[1];
    }

    public static float baseBrightness(int baseColor) {
        return rgbToHsb(baseColor)[2];
    }

    /**
     * Inputs are clamped to 0–1 and the hue is wrapped. Metal is read as a percentage, so 50 gives
     * polish 0.5 and values outside 0–100 clamp.
     */
    public static MaterialRamp buildCoinRamp(float baseHue, float baseSaturation, float baseBrightness, int metal) {
        float hue = wrap(baseHue);
        float saturation = clamp01(baseSaturation);
        float brightness = clamp01(baseBrightness);
        float polish = clamp01(metal / 100.0F);

        // Gold tables are blended from pale to bright as brightness rises above 0.5, while copper
        // and cool use fixed offsets and saturation.
        MaterialFamily family = selectFamily(hue, saturation);
        float[] hueOffsets = switch (family) {
            case COPPER -> COPPER_OFFSETS;
            case GOLD -> lerpArray(GOLD_PALE_OFFSETS, GOLD_BRIGHT_OFFSETS, goldBrightMix(brightness));
            case COOL -> COOL_OFFSETS;
        };
        float[] satMultipliers = switch (family) {
            case COPPER -> COPPER_SAT;
            case GOLD -> lerpArray(GOLD_PALE_SAT, GOLD_BRIGHT_SAT, goldBrightMix(brightness));
            case COOL -> COOL_SAT;
        };
        float[] values = switch (family) {
            case COPPER -> applyBrightnessToValues(COPPER_VALUES, brightness);
            case GOLD -> goldValues(brightness);
            case COOL -> applyBrightnessToValues(COOL_VALUES, brightness);
        };

        int[] bands = new int[BAND_COUNT];
        for (int i = 0; i < BAND_COUNT; i++) {
            // The gray value comes from the neutral table and the tinted value from the family
            // table. The two are blended below by saturation, so a weakly saturated base stays
            // close to neutral gray.
            float value = neutralValueAt(i, brightness);
            // A gray base skips tinting, so the family arrays computed above do not affect the
            // result.
            if (saturation <= 0.001F) {
                bands[i] = gray(value);
                continue;
            }

            float tintedHue = wrap(hue + hueOffsets[i]);
            float tintedSat = clamp01(satMultipliers[i] * saturation);
            float tintedValue = clamp01(values[i]);

            // Polish changes only the two lightest bands. Band4 loses up to 30% saturation and
            // gains up to 0.05 value; band5 loses up to 65% saturation and moves up to 75% of the
            // way to white.
            if (i == 4) {
                tintedSat *= 1.0F - polish * 0.30F;
                tintedValue = lerp(tintedValue, Math.min(1.0F, tintedValue + 0.05F), polish);
            } else if (i == 5) {
                tintedSat *= 1.0F - polish * 0.65F;
                tintedValue = lerp(tintedValue, 1.0F, polish * 0.75F);
            }

            int tintedColor = hsv(tintedHue, tintedSat, tintedValue);
            bands[i] = lerpRgb(gray(value), tintedColor, saturation);
        }

        // At polish 0, sheenEnd is 0.92 and highlightStart is 0.975. At polish 0.5, sheenEnd is
        // 0.91 and 0.975 − 0.08 = 0.895 is raised to 0.91 by the max. From polish of about 0.39
        // up, the bridge segment vanishes and sampling steps from band4 straight into the
        // bridge-to-band5 segment.
        float shadowEnd = 0.12F;
        float darkEnd = 0.30F;
        float bodyEnd = 0.60F;
        float lightEnd = 0.78F;
        float sheenEnd = 0.92F - polish * 0.02F;
        float highlightStart = Math.max(sheenEnd, 0.975F - polish * 0.16F);
        // The bridge sits 30% of the way from band4 to band5 at polish 0 and 46% at polish 1.
        int highlightBridge = lerpRgb(
            bands[4],
            bands[5],
            0.30F + polish * 0.16F
        );

        return new MaterialRamp(
            bands[0],
            bands[1],
            bands[2],
            bands[3],
            bands[4],
            bands[5],
            highlightBridge,
            shadowEnd,
            darkEnd,
            bodyEnd,
            lightEnd,
            sheenEnd,
            highlightStart
        );
    }

    /**
     * Samples the bill ramp at 0.1, which gives 0.1/0.14 = 0.714 and smoothstep 0.80, so mostly
     * band1. It then darkens that color 18% toward the fixed color 0x16120D and makes it opaque.
     */
    public static int billSymbolColor(float baseHue, float baseSaturation, float baseBrightness, int metal) {
        MaterialRamp ramp = buildBillRamp(baseHue, baseSaturation, baseBrightness, metal);
        int tone = sampleRamp(ramp, 0.1F);
        return 0xFF000000 | lerpRgb(tone, 0x16120D, 0.18F);
    }

    /**
     * Uses the same input handling and family choice as the coin ramp. Hue offsets are scaled to
     * about a fifth to a quarter, one paper saturation table serves every family, and both the
     * gray and the tinted color use the paper value.
     */
    public static MaterialRamp buildBillRamp(float baseHue, float baseSaturation, float baseBrightness, int metal) {
        float hue = wrap(baseHue);
        float saturation = clamp01(baseSaturation);
        float brightness = clamp01(baseBrightness);
        float polish = clamp01(metal / 100.0F);

        MaterialFamily family = selectFamily(hue, saturation);
        float[] hueOffsets = switch (family) {
            case COPPER -> scaleOffsets(COPPER_OFFSETS, 0.24F);
            case GOLD -> scaleOffsets(lerpArray(GOLD_PALE_OFFSETS, GOLD_BRIGHT_OFFSETS, goldBrightMix(brightness)), 0.20F);
            case COOL -> scaleOffsets(COOL_OFFSETS, 0.26F);
        };

        int[] bands = new int[BAND_COUNT];
        for (int i = 0; i < BAND_COUNT; i++) {
            float value = paperValueAt(i, brightness);
            if (saturation <= 0.001F) {
                bands[i] = gray(value);
                continue;
            }

            // For the gold family only, saturation rises by up to 12% near hues 0.12 or 0.04 and
            // by up to 14% near 0.15. Both guards are zero outside their widths.
            float warmGuard = Math.max(hueAffinity(hue, 0.12F, 0.14F), hueAffinity(hue, 0.04F, 0.12F));
            float yellowGuard = hueAffinity(hue, 0.15F, 0.08F);
            float tintedHue = wrap(hue + hueOffsets[i]);
            float tintedSat = clamp01(PAPER_SAT_MULTIPLIERS[i] * saturation);
            if (family == MaterialFamily.GOLD) {
                tintedSat = clamp01(tintedSat * (1.0F + warmGuard * 0.12F + yellowGuard * 0.14F));
            }
            // Polish desaturates band4 by up to 12% and band5 by up to 38%.
            if (i >= 4) {
                tintedSat *= 1.0F - polish * (i == 4 ? 0.12F : 0.38F);
            }

            float billValue = value;
            if (i == 4) {
                billValue = lerp(billValue, Math.min(1.0F, billValue + 0.06F), polish);
            } else if (i == 5) {
                // Band5 always moves at least 48% toward white, and up to 70% at full polish.
                billValue = lerp(billValue, 1.0F, 0.48F + polish * 0.22F);
            }
            int tintedColor = hsv(tintedHue, tintedSat, billValue);
            // Tint strength falls for the light bands, so at full saturation band5 is only 34%
            // tinted and the highlight stays near paper gray.
            float tintMix = saturation * (i <= 2 ? 1.0F : i == 3 ? 0.98F : i == 4 ? 0.82F : 0.34F);
            bands[i] = lerpRgb(gray(value), tintedColor, tintMix);
        }

        // At polish 0, highlightStart is 0.97. From polish 0.5 up, 0.97 − 0.06·polish is 0.94 or
        // less, so the max holds it at sheenEnd and the bridge segment disappears.
        float shadowEnd = 0.14F;
        float darkEnd = 0.34F;
        float bodyEnd = 0.66F;
        float lightEnd = 0.86F;
        float sheenEnd = 0.94F;
        float highlightStart = Math.max(sheenEnd, 0.97F - polish * 0.06F);
        int highlightBridge = lerpRgb(
            bands[4],
            bands[5],
            0.20F + polish * 0.10F
        );

        return new MaterialRamp(
            bands[0],
            bands[1],
            bands[2],
            bands[3],
            bands[4],
            bands[5],
            highlightBridge,
            shadowEnd,
            darkEnd,
            bodyEnd,
            lightEnd,
            sheenEnd,
            highlightStart
        );
    }

    /**
     * Clamps t to 0–1, finds the segment between consecutive stops and eases between its two
     * colors with smoothstep; between lightEnd and sheenEnd it returns band4 flat. The stops must
     * rise and highlightStart must stay below 1 for the last division, and both builders meet
     * this. When highlightStart equals sheenEnd the bridge branch is never reached, so its
     * zero-width division never runs. Example: t 0.45 on a coin ramp gives (0.45 − 0.30)/0.30 =
     * 0.5, and smoothstep 0.5 yields the channel midpoint of band2 and band3.
     */
    public static int sampleRamp(MaterialRamp ramp, float t) {
        float value = clamp01(t);
        if (value <= ramp.shadowEnd()) {
            return lerpRgb(ramp.band0(), ramp.band1(), smoothstep(value / ramp.shadowEnd()));
        }
        if (value <= ramp.darkEnd()) {
            return lerpRgb(
                ramp.band1(),
                ramp.band2(),
                smoothstep((value - ramp.shadowEnd()) / (ramp.darkEnd() - ramp.shadowEnd()))
            );
        }
        if (value <= ramp.bodyEnd()) {
            return lerpRgb(
                ramp.band2(),
                ramp.band3(),
                smoothstep((value - ramp.darkEnd()) / (ramp.bodyEnd() - ramp.darkEnd()))
            );
        }
        if (value <= ramp.lightEnd()) {
            return lerpRgb(
                ramp.band3(),
                ramp.band4(),
                smoothstep((value - ramp.bodyEnd()) / (ramp.lightEnd() - ramp.bodyEnd()))
            );
        }
        if (value <= ramp.sheenEnd()) {
            return ramp.band4();
        }
        if (value <= ramp.highlightStart()) {
            return lerpRgb(
                ramp.band4(),
                ramp.highlightBridgeColor(),
                smoothstep((value - ramp.sheenEnd()) / (ramp.highlightStart() - ramp.sheenEnd()))
            );
        }
        return lerpRgb(
            ramp.highlightBridgeColor(),
            ramp.band5(),
            smoothstep((value - ramp.highlightStart()) / (1.0F - ramp.highlightStart()))
        );
    }

    /**
     * Every table below has this many entries, indexed by band from darkest to lightest.
     */
    private static final int BAND_COUNT = 6;

    /**
     * Holds the neutral band values at brightness 0.5; the lift table below is added in full at
     * brightness 1, capped at 1.
     */
    private static final float[] NEUTRAL_VALUES = {
        0.302F, 0.471F, 0.741F, 0.784F, 0.843F, 0.914F
    };
    private static final float[] NEUTRAL_LIFT_VALUES = {
        0.18F, 0.26F, 0.12F, 0.08F, 0.06F, 0.035F
    };

    /**
     * Paper counterparts of the neutral tables, used by the bill ramp for both its gray and its
     * tinted value.
     */
    private static final float[] PAPER_VALUES = {
        0.240F, 0.390F, 0.640F, 0.790F, 0.900F, 0.975F
    };
    private static final float[] PAPER_LIFT_VALUES = {
        0.14F, 0.14F, 0.12F, 0.10F, 0.07F, 0.020F
    };
    private static final float[] PAPER_SAT_MULTIPLIERS = {
        1.00F, 0.96F, 0.90F, 0.76F, 0.48F, 0.12F
    };

    /**
     * Per-family hue offsets in turns, saturation multipliers and band values for the coin ramp;
     * the bill ramp reuses only the offsets, scaled down.
     */
    private static final float[] COPPER_OFFSETS = {
        0.000F, -0.026F, 0.000F, 0.007F, -0.001F, -0.006F
    };
    private static final float[] COPPER_SAT = {
        1.000F, 1.000F, 0.825F, 0.574F, 0.270F, 0.068F
    };
    private static final float[] COPPER_VALUES = {
        0.267F, 0.416F, 0.651F, 0.690F, 0.741F, 0.804F
    };

    /**
     * Gold has a pale variant and a bright variant, blended by goldBrightMix.
     */
    private static final float[] GOLD_PALE_OFFSETS = {
        -0.056F, -0.044F, 0.000F, 0.005F, 0.009F, 0.005F
    };
    private static final float[] GOLD_PALE_SAT = {
        0.524F, 0.527F, 0.495F, 0.339F, 0.158F, 0.041F
    };
    private static final float[] GOLD_PALE_VALUES = {
        0.329F, 0.514F, 0.808F, 0.855F, 0.918F, 0.953F
    };

    private static final float[] GOLD_BRIGHT_OFFSETS = {
        -0.081F, -0.048F, 0.000F, 0.000F, -0.001F, -0.003F
    };
    private static final float[] GOLD_BRIGHT_SAT = {
        1.000F, 1.000F, 0.938F, 0.651F, 0.306F, 0.078F
    };
    private static final float[] GOLD_BRIGHT_VALUES = {
        0.431F, 0.561F, 0.882F, 0.933F, 1.000F, 1.000F
    };

    private static final float[] COOL_OFFSETS = {
        0.000F, 0.031F, 0.000F, -0.016F, -0.029F, 0.000F
    };
    private static final float[] COOL_SAT = {
        0.883F, 0.933F, 0.656F, 0.455F, 0.214F, 0.056F
    };
    private static final float[] COOL_VALUES = {
        0.302F, 0.471F, 0.741F, 0.784F, 0.843F, 0.914F
    };

    /**
     * Up to brightness 0.5 the value rises from 28% of the table value to the table value; above
     * that it rises toward the table value plus its lift. Band0 at brightness 0.25 gives
     * lerp(0.085, 0.302, 0.5) ≈ 0.193, and at brightness 1 it gives 0.482.
     */
    private static float neutralValueAt(int band, float brightness) {
        float base = NEUTRAL_VALUES[band];
        if (brightness <= 0.5F) {
            return lerp(base * 0.28F, base, brightness / 0.5F);
        }
        return lerp(base, Math.min(1.0F, base + NEUTRAL_LIFT_VALUES[band]), (brightness - 0.5F) / 0.5F);
    }

    /**
     * At or below 0.5 the pale table is scaled up from a 34% floor; above 0.5 the pale table
     * blends toward the bright one. Both branches give the pale table at exactly 0.5, so there is
     * no jump there.
     */
    private static float[] goldValues(float brightness) {
        if (brightness <= 0.5F) {
            return scaleArray(GOLD_PALE_VALUES, brightness / 0.5F, 0.34F);
        }
        return lerpArray(GOLD_PALE_VALUES, GOLD_BRIGHT_VALUES, goldBrightMix(brightness));
    }

    /**
     * Returns 0 at or below brightness 0.5, then eases up to 1; brightness 0.75 gives
     * smoothstep(0.5) = 0.5.
     */
    private static float goldBrightMix(float brightness) {
        return smoothstep(clamp01((brightness - 0.5F) / 0.5F));
    }

    /**
     * Works like neutralValueAt but with a 34% floor and only 35% of the neutral lift, returning a
     * fresh array.
     */
    private static float[] applyBrightnessToValues(float[] source, float brightness) {
        float[] values = new float[BAND_COUNT];
        for (int i = 0; i < BAND_COUNT; i++) {
            if (brightness <= 0.5F) {
                values[i] = lerp(source[i] * 0.34F, source[i], brightness / 0.5F);
            } else {
                values[i] = lerp(source[i], Math.min(1.0F, source[i] + NEUTRAL_LIFT_VALUES[i] * 0.35F), (brightness - 0.5F) / 0.5F);
            }
        }
        return values;
    }

    /**
     * Returns a fresh array that runs from source·floor at amount 0 to source at amount 1.
     */
    private static float[] scaleArray(float[] source, float amount, float floor) {
        float[] values = new float[BAND_COUNT];
        for (int i = 0; i < BAND_COUNT; i++) {
            values[i] = lerp(source[i] * floor, source[i], amount);
        }
        return values;
    }

    /**
     * Works like neutralValueAt but with a 45% floor and the paper lift table.
     */
    private static float paperValueAt(int band, float brightness) {
        float base = PAPER_VALUES[band];
        if (brightness <= 0.5F) {
            return lerp(base * 0.45F, base, brightness / 0.5F);
        }
        return lerp(base, Math.min(1.0F, base + PAPER_LIFT_VALUES[band]), (brightness - 0.5F) / 0.5F);
    }

    private static float[] lerpArray(float[] left, float[] right, float amount) {
        float[] values = new float[BAND_COUNT];
        for (int i = 0; i < values.length; i++) {
            values[i] = lerp(left[i], right[i], amount);
        }
        return values;
    }

    /**
     * Scores each family by how close the hue is to its centers. Gold wins ties and needs at least
     * 0.18; copper then needs at least 0.14 and must match or beat cool. Hue 0.10 gives gold
     * 0.667, copper 0.75 and cool 0, so it picks copper. If no score clears its threshold, the
     * nearer of 0.08 and 0.15 decides: hue 0.75 is 0.33 from 0.08 and 0.40 from 0.15, so it picks
     * copper.
     */
    private static MaterialFamily selectFamily(float hue, float saturation) {
        if (saturation <= 0.001F) {
            return MaterialFamily.GOLD;
        }

        float goldAffinity = Math.max(hueAffinity(hue, 0.15F, 0.09F), hueAffinity(hue, 0.12F, 0.06F));
        float copperAffinity = Math.max(hueAffinity(hue, 0.08F, 0.08F), hueAffinity(hue, 0.03F, 0.06F));
        float coolAffinity = Math.max(
            hueAffinity(hue, 0.33F, 0.12F),
            Math.max(hueAffinity(hue, 0.50F, 0.12F), Math.max(hueAffinity(hue, 0.60F, 0.12F), hueAffinity(hue, 0.88F, 0.12F)))
        );

        if (goldAffinity >= copperAffinity && goldAffinity >= coolAffinity && goldAffinity >= 0.18F) {
            return MaterialFamily.GOLD;
        }
        if (copperAffinity >= coolAffinity && copperAffinity >= 0.14F) {
            return MaterialFamily.COPPER;
        }
        if (coolAffinity >= 0.14F) {
            return MaterialFamily.COOL;
        }
        return hueDistance(hue, 0.08F) <= hueDistance(hue, 0.15F) ? MaterialFamily.COPPER : MaterialFamily.GOLD;
    }

    private static float[] scaleOffsets(float[] source, float multiplier) {
        float[] values = new float[BAND_COUNT];
        for (int i = 0; i < BAND_COUNT; i++) {
            values[i] = source[i] * multiplier;
        }
        return values;
    }

    /**
     * Blends each 8-bit channel on its own, with amount clamped to 0–1 and the result rounded. The
     * top byte of both inputs is dropped, so the result has zero alpha.
     */
    private static int lerpRgb(int left, int right, float amount) {
        float t = clamp01(amount);
        int lr = (left >> 16) & 0xFF;
        int lg = (left >> 8) & 0xFF;
        int lb = left & 0xFF;
        int rr = (right >> 16) & 0xFF;
        int rg = (right >> 8) & 0xFF;
        int rb = right & 0xFF;

        int r = Math.round(lr + (rr - lr) * t);
        int g = Math.round(lg + (rg - lg) * t);
        int b = Math.round(lb + (rb - lb) * t);
        return (r << 16) | (g << 8) | b;
    }

    private static float lerp(float left, float right, float amount) {
        float t = clamp01(amount);
        return left + (right - left) * t;
    }

    /**
     * Clamps and rounds the value to one 0–255 channel repeated in red, green and blue; 0.5 gives
     * 128, or 0x808080.
     */
    private static int gray(float value) {
        int channel = Math.round(clamp01(value) * 255.0F);
        return (channel << 16) | (channel << 8) | channel;
    }

    /**
     * Clears alpha so the result matches the output of lerpRgb and gray.
     */
    private static int hsv(float hue, float saturation, float value) {
        return Color.HSBtoRGB(wrap(hue), clamp01(saturation), clamp01(value)) & 0x00FFFFFF;
    }

    /**
     * Cubic ease 3t² − 2t³ with t clamped; it gives 0.5 at 0.5 and is flat at both ends.
     */
    private static float smoothstep(float value) {
        float t = clamp01(value);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Returns 1 at the center hue, falling linearly to 0 at width away on the hue circle; a hue
     * 0.04 from 0.15 with width 0.08 gives 0.5.
     */
    private static float hueAffinity(float left, float right, float width) {
        return clamp01(1.0F - (hueDistance(left, right) / width));
    }

    /**
     * Returns the shortest distance around the hue circle, at most 0.5; 0.95 and 0.05 are 0.1
     * apart.
     */
    private static float hueDistance(float left, float right) {
        float distance = Math.abs(wrap(left) - wrap(right));
        return Math.min(distance, 1.0F - distance);
    }

    private enum MaterialFamily {
        COPPER,
        GOLD,
        COOL
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * Shifts by at most one turn, so only inputs from −1 to under 2 land in 0 to under 1.
     */
    private static float wrap(float hue) {
        if (hue < 0.0F) {
            return hue + 1.0F;
        }
        if (hue >= 1.0F) {
            return hue - 1.0F;
        }
        return hue;
    }

    /**
     * RGBtoHSB given a null array allocates a new one, so each call returns a fresh array.
     */
    private static float[] rgbToHsb(int baseColor) {
        return Color.RGBtoHSB((baseColor >> 16) & 0xFF, (baseColor >> 8) & 0xFF, baseColor & 0xFF, null);
    }

}
