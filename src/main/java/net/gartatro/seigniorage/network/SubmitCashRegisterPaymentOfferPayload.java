/*
 * Client-to-server payload naming a cash register by block position and the payment option the
 * player picked, lower or upper. Its codec writes the position and then the choice as a var-int
 * ordinal.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SubmitCashRegisterPaymentOfferPayload(BlockPos blockPos, Choice choice) implements CustomPacketPayload {
    public static final Type<SubmitCashRegisterPaymentOfferPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("seigniorage", "submit_cash_register_payment_offer"));
    public static final StreamCodec<ByteBuf, SubmitCashRegisterPaymentOfferPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SubmitCashRegisterPaymentOfferPayload::blockPos,
            Choice.STREAM_CODEC, SubmitCashRegisterPaymentOfferPayload::choice,
            SubmitCashRegisterPaymentOfferPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public enum Choice {
        LOWER,
        UPPER;

        /**
         * The ordinal is the wire format, so reordering the constants changes what sent values
         * mean; an out-of-range index decodes as LOWER instead of failing.
         */
        private static final StreamCodec<ByteBuf, Choice> STREAM_CODEC = StreamCodec.of(
                (buffer, value) -> ByteBufCodecs.VAR_INT.encode(buffer, value.ordinal()),
                buffer -> {
                    int index = ByteBufCodecs.VAR_INT.decode(buffer);
                    Choice[] values = values();
                    return index >= 0 && index < values.length ? values[index] : LOWER;
                }
        );

        /**
         * The constant name in lower case, so UPPER gives "upper".
         */
        public String serializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
