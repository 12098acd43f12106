/*
 * Carries the settings for a new denomination: a currency id, a name, a scaled value, a kind, a
 * template id, three colour floats and a finish. The codec is two hand-written lambdas. The read
 * order in the second lambda must mirror the write order in the first, field by field, because
 * nothing in the stream marks which field is which.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.util.UuidCodec;

public record CreateDenominationDeskPayload(
        UUID currencyId,
        String denominationName,
        long scaledValue,
        MoneyKind kind,
        String templateId,
        float baseHue,
        float baseSaturation,
        float baseBrightness,
        int finish
) implements CustomPacketPayload {
    public static final Type<CreateDenominationDeskPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("seigniorage", "create_denomination_desk"));
    public static final StreamCodec<ByteBuf, CreateDenominationDeskPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                UuidCodec.STREAM_CODEC.encode(buffer, payload.currencyId());
                ByteBufCodecs.STRING_UTF8.encode(buffer, payload.denominationName());
                // VAR_LONG keeps small non-negative scaled values short, but any negative value
                // costs the full ten bytes.
                ByteBufCodecs.VAR_LONG.encode(buffer, payload.scaledValue());
                // The enum travels as its constant name and is restored with MoneyKind.valueOf.
                // Renaming a constant therefore breaks the exchange between sides, and an unknown
                // name makes decoding throw IllegalArgumentException.
                ByteBufCodecs.STRING_UTF8.encode(buffer, payload.kind().name());
                ByteBufCodecs.STRING_UTF8.encode(buffer, payload.templateId());
                // The three colour values are raw four-byte floats, sent as hue, saturation and
                // brightness and read back into the same constructor slots.
                ByteBufCodecs.FLOAT.encode(buffer, payload.baseHue());
                ByteBufCodecs.FLOAT.encode(buffer, payload.baseSaturation());
                ByteBufCodecs.FLOAT.encode(buffer, payload.baseBrightness());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.finish());
            },
            buffer -> new CreateDenominationDeskPayload(
                    UuidCodec.STREAM_CODEC.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.VAR_LONG.decode(buffer),
                    MoneyKind.valueOf(ByteBufCodecs.STRING_UTF8.decode(buffer)),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.FLOAT.decode(buffer),
                    ByteBufCodecs.FLOAT.decode(buffer),
                    ByteBufCodecs.FLOAT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer)
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
