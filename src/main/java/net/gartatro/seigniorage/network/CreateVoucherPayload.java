/*
 * Carries a voucher request as four free-form strings and a paid flag. Encoding sends an empty
 * string in place of any null text field, and decoding reads the five fields back in the same
 * order.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CreateVoucherPayload(
        String amount,
        String currencyCode,
        String recipient,
        String details,
        boolean paid
) implements CustomPacketPayload {
    public static final Type<CreateVoucherPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("seigniorage", "create_voucher"));
    /**
     * amount travels as text, and no numeric check happens anywhere in this codec.
     */
    public static final StreamCodec<ByteBuf, CreateVoucherPayload> STREAM_CODEC = StreamCodec.of(
            CreateVoucherPayload::encode,
            CreateVoucherPayload::decode
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Null and empty text encode identically, so the receiver cannot tell a missing field from a
     * blank one.
     */
    private static void encode(ByteBuf buffer, CreateVoucherPayload payload) {
        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.amount() == null ? "" : payload.amount());
        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.currencyCode() == null ? "" : payload.currencyCode());
        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.recipient() == null ? "" : payload.recipient());
        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.details() == null ? "" : payload.details());
        // The flag comes last, which matches the last constructor argument in decode.
        ByteBufCodecs.BOOL.encode(buffer, payload.paid());
    }

    private static CreateVoucherPayload decode(ByteBuf buffer) {
        return new CreateVoucherPayload(
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.BOOL.decode(buffer)
        );
    }
}
