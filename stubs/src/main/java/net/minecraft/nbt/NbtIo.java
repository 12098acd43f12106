// Stand-in for Minecraft's NBT NbtIo (not the game's code): writes a tag tree to a file and reads it back.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class NbtIo {
    private NbtIo() {
    }

    /**
     * Omits the root's type byte and empty name that the game's format writes first, so only this
     * stub's read takes the file back.
     */
    public static void write(CompoundTag tag, Path path) throws IOException {
        Files.createDirectories(path.getParent());
        try (DataOutputStream output = new DataOutputStream(Files.newOutputStream(path))) {
            tag.write(output);
        }
    }

    public static CompoundTag read(Path path) throws IOException {
        try (DataInputStream input = new DataInputStream(Files.newInputStream(path))) {
            return (CompoundTag) readTag(input, Tag.TAG_COMPOUND);
        }
    }

    static void writeTag(DataOutput output, Tag tag) throws IOException {
        if (tag instanceof ListTag list) {
            output.writeByte(list.isEmpty() ? Tag.TAG_END : list.get(0).getId());
        }
        tag.write(output);
    }

    private static Tag readTag(DataInput input, byte id) throws IOException {
        switch (id) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(input.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(input.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(input.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(input.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(input.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(input.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(input.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] values = new int[input.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = input.readInt();
                }
                return new IntArrayTag(values);
            }
            case Tag.TAG_LIST: {
                byte elementId = input.readByte();
                int size = input.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readTag(input, elementId));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte next = input.readByte(); next != Tag.TAG_END; next = input.readByte()) {
                    String key = input.readUTF();
                    compound.put(key, readTag(input, next));
                }
                return compound;
            }
            // Byte and long arrays, which the game reads, and unknown ids, on which it fails, here
            // give the empty tag without reading anything.
            default: return EndTag.INSTANCE;
        }
    }
}
