// Stand-in for Minecraft's NBT DoubleTag (not the game's code).
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private DoubleTag(double value) {
        super(TAG_DOUBLE, (Double) value);
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }
}
