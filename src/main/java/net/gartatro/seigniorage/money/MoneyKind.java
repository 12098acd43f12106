/*
 * Two money kinds. CODEC stores the constant's name, while STREAM_CODEC sends its ordinal as one
 * byte, so reordering constants changes wire meaning.
 */
package net.gartatro.seigniorage.money;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

public enum MoneyKind {
    COIN,
    BILL;

    public static final Codec<MoneyKind> CODEC = Codec.STRING.xmap(MoneyKind::valueOf, Enum::name);
    public static final StreamCodec<ByteBuf, MoneyKind> STREAM_CODEC = StreamCodec.of(
            (buffer, kind) -> buffer.writeByte(kind.ordinal()),
            buffer -> values()[buffer.readByte()]
    );
}
