/*
 * Server-to-client payload describing a cash register's payment choices. It holds the register
 * position, currency code, target value, a status message, up to two options and an exact-match
 * flag. A hand-written codec writes these fields in declaration order. Each option is preceded by
 * a presence flag, so either option may be null. decode has to read in exactly the order encode
 * writes.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncCashRegisterPaymentOptionsPayload(BlockPos blockPos, String currencyCode, long targetValue, String statusMessage,
                                                    Option lower, Option upper, boolean exactMatch) implements CustomPacketPayload {
    public static final Type<SyncCashRegisterPaymentOptionsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("seigniorage", "sync_cash_register_payment_options"));
    public static final StreamCodec<ByteBuf, SyncCashRegisterPaymentOptionsPayload> STREAM_CODEC = StreamCodec.of(
            SyncCashRegisterPaymentOptionsPayload::encode,
            SyncCashRegisterPaymentOptionsPayload::decode
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The two strings have no presence flag, unlike the options, so only lower and upper may be
     * absent.
     */
    private static void encode(ByteBuf buffer, SyncCashRegisterPaymentOptionsPayload payload) {
        BlockPos.STREAM_CODEC.encode(buffer, payload.blockPos());
        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.currencyCode());
        ByteBufCodecs.VAR_LONG.encode(buffer, payload.targetValue());
        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.statusMessage());
        encodeOption(buffer, payload.lower());
        encodeOption(buffer, payload.upper());
        ByteBufCodecs.BOOL.encode(buffer, payload.exactMatch());
    }

    private static SyncCashRegisterPaymentOptionsPayload decode(ByteBuf buffer) {
        BlockPos blockPos = BlockPos.STREAM_CODEC.decode(buffer);
        String currencyCode = ByteBufCodecs.STRING_UTF8.decode(buffer);
        long targetValue = ByteBufCodecs.VAR_LONG.decode(buffer);
        String statusMessage = ByteBufCodecs.STRING_UTF8.decode(buffer);
        Option lower = decodeOption(buffer);
        Option upper = decodeOption(buffer);
        boolean exactMatch = ByteBufCodecs.BOOL.decode(buffer);
        return new SyncCashRegisterPaymentOptionsPayload(blockPos, currencyCode, targetValue, statusMessage, lower, upper, exactMatch);
    }

    /**
     * One boolean precedes each option: false alone for null, or true followed by the option's net
     * value and percentage.
     */
    private static void encodeOption(ByteBuf buffer, Option option) {
        boolean present = option != null;
        ByteBufCodecs.BOOL.encode(buffer, present);
        if (present) {
            Option.STREAM_CODEC.encode(buffer, option);
        }
    }

    private static Option decodeOption(ByteBuf buffer) {
        boolean present = ByteBufCodecs.BOOL.decode(buffer);
        return present ? Option.STREAM_CODEC.decode(buffer) : null;
    }

    /**
     * One offered amount with its share of the target, sent as a var-long followed by an
     * eight-byte double.
     */
    public record Option(long netValue, double percentageOfTarget) {
        private static final StreamCodec<ByteBuf, Option> STREAM_CODEC = StreamCodec.of(Option::encode, Option::decode);

        private static void encode(ByteBuf buffer, Option option) {
            ByteBufCodecs.VAR_LONG.encode(buffer, option.netValue());
            ByteBufCodecs.DOUBLE.encode(buffer, option.percentageOfTarget());
        }

        private static Option decode(ByteBuf buffer) {
            long netValue = ByteBufCodecs.VAR_LONG.decode(buffer);
            double percentage = ByteBufCodecs.DOUBLE.decode(buffer);
            return new Option(netValue, percentage);
        }
    }
}
