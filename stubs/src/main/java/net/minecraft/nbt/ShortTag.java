// Stand-in for Minecraft's NBT ShortTag (not the game's code).
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    private ShortTag(short value) {
        super(TAG_SHORT, (Short) value);
    }

    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }
}
