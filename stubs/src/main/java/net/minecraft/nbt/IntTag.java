// Stand-in for Minecraft's NBT IntTag (not the game's code).
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private IntTag(int value) {
        super(TAG_INT, (Integer) value);
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }
}
