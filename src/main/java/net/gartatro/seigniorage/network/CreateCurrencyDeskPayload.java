/*
 * Carries the input for creating a currency: three strings and an int, written in record-component
 * order by a composite codec.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CreateCurrencyDeskPayload(
        String currencyName,
        String currencyCode,
        String unitName,
        int bitmap16
) implements CustomPacketPayload {
    public static final Type<CreateCurrencyDeskPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("seigniorage", "create_currency_desk"));
    /**
     * The order of the getter and codec pairs fixes the byte layout, so both sides must use the
     * same order. bitmap16 goes as a VarInt, so small non-negative values take fewer bytes and
     * negative values take five.
     */
    public static final StreamCodec<ByteBuf, CreateCurrencyDeskPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            CreateCurrencyDeskPayload::currencyName,
            ByteBufCodecs.STRING_UTF8,
            CreateCurrencyDeskPayload::currencyCode,
            ByteBufCodecs.STRING_UTF8,
            CreateCurrencyDeskPayload::unitName,
            ByteBufCodecs.VAR_INT,
            CreateCurrencyDeskPayload::bitmap16,
            CreateCurrencyDeskPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
