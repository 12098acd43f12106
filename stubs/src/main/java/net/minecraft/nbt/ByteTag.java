// Stand-in for Minecraft's NBT ByteTag (not the game's code).
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private ByteTag(byte value) {
        super(TAG_BYTE, (Byte) value);
    }

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }
}
