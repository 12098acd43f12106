package net.gartatro.seigniorage.util;

/**
 * A 4 x 4 symbol packed into the low 16 bits of an int, row-major: cell (x, y) is bit y * 4 + x.
 */
public final class Bitmap16 {
    private Bitmap16() {
    }

    public static boolean get(int bits, int x, int y) {
        return (bits & (1 << (y * 4 + x))) != 0;
    }
}
