// Stand-in for Minecraft's NBT FloatTag (not the game's code).
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private FloatTag(float value) {
        super(TAG_FLOAT, (Float) value);
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }
}
