package net.gartatro.seigniorage.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;

/**
 * Codecs for UUIDs. Saved data writes the string form, because UUIDs are also used as map keys
 * and tag map keys must be strings. The network form is two longs.
 */
public final class UuidCodec {
    public static final Codec<UUID> CODEC = Codec.STRING.comapFlatMap(UuidCodec::parse, UUID::toString);

    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buffer, uuid) -> {
                buffer.writeLong(uuid.getMostSignificantBits());
                buffer.writeLong(uuid.getLeastSignificantBits());
            },
            buffer -> new UUID(buffer.readLong(), buffer.readLong())
    );

    private UuidCodec() {
    }

    private static DataResult<UUID> parse(String value) {
        try {
            return DataResult.success(UUID.fromString(value));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid UUID: " + value);
        }
    }
}
