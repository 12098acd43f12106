// Stand-in for Minecraft's NBT LongTag (not the game's code).
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long value) {
        super(TAG_LONG, (Long) value);
    }

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }
}
