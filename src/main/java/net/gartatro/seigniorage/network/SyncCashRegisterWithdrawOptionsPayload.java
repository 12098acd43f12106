/*
 * Encodes and decodes a cash register withdrawal-options message. It carries a block position, a
 * direction of the request payload's Direction type, a currency code, a target value, a status
 * message and up to two candidate options named lower and upper. STREAM_CODEC hands the work to
 * encode and decode, and decode must read the fields in exactly the order encode wrote them
 * because the buffer holds no field tags. Each option is written after a boolean presence flag so
 * that either one may be null. An option is a total value plus a counted list of denomination UUID
 * and count entries.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.gartatro.seigniorage.util.UuidCodec;

public record SyncCashRegisterWithdrawOptionsPayload(
    BlockPos blockPos,
    RequestCashRegisterWithdrawOptionsPayload.Direction direction,
    String currencyCode,
    long targetValue,
    String statusMessage,
    Option lower,
    Option upper
) implements CustomPacketPayload {
    public static final Type<SyncCashRegisterWithdrawOptionsPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("seigniorage", "sync_cash_register_withdraw_options"));

    public static final StreamCodec<ByteBuf, SyncCashRegisterWithdrawOptionsPayload> STREAM_CODEC =
        StreamCodec.of(SyncCashRegisterWithdrawOptionsPayload::encode, SyncCashRegisterWithdrawOptionsPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The order of writes here is the wire format: blockPos, direction, currencyCode, targetValue,
     * statusMessage, lower, then upper. Any change must be made the same way in decode, or every
     * field after it is read from the wrong bytes.
     */
    private static void encode(ByteBuf buffer, SyncCashRegisterWithdrawOptionsPayload payload) {
        BlockPos.STREAM_CODEC.encode(buffer, payload.blockPos());
        RequestCashRegisterWithdrawOptionsPayload.Direction.STREAM_CODEC.encode(buffer, payload.direction());
        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.currencyCode());
        // VAR_LONG stores small values in fewer bytes. A negative target value still encodes, but
        // it takes the full ten-byte width.
        ByteBufCodecs.VAR_LONG.encode(buffer, payload.targetValue());
        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.statusMessage());
        encodeOptionalOption(buffer, payload.lower());
        encodeOptionalOption(buffer, payload.upper());
    }

    private static SyncCashRegisterWithdrawOptionsPayload decode(ByteBuf buffer) {
        BlockPos blockPos = BlockPos.STREAM_CODEC.decode(buffer);
        RequestCashRegisterWithdrawOptionsPayload.Direction direction =
            RequestCashRegisterWithdrawOptionsPayload.Direction.STREAM_CODEC.decode(buffer);
        String currencyCode = ByteBufCodecs.STRING_UTF8.decode(buffer);
        long targetValue = ByteBufCodecs.VAR_LONG.decode(buffer);
        String statusMessage = ByteBufCodecs.STRING_UTF8.decode(buffer);
        Option lower = decodeOptionalOption(buffer);
        Option upper = decodeOptionalOption(buffer);
        return new SyncCashRegisterWithdrawOptionsPayload(blockPos, direction, currencyCode, targetValue, statusMessage, lower, upper);
    }

    /**
     * A one-byte flag comes before the option, so a null option costs one byte and decode knows
     * whether more bytes follow. For example, a present lower and a null upper write true, then
     * the lower option's bytes, then false.
     */
    private static void encodeOptionalOption(ByteBuf buffer, Option option) {
        boolean present = option != null;
        ByteBufCodecs.BOOL.encode(buffer, present);
        if (present) {
            Option.STREAM_CODEC.encode(buffer, option);
        }
    }

    /**
     * A false flag yields null, so code that reads the decoded payload has to handle a null lower
     * or upper.
     */
    private static Option decodeOptionalOption(ByteBuf buffer) {
        boolean present = ByteBufCodecs.BOOL.decode(buffer);
        if (!present) {
            return null;
        }

        return Option.STREAM_CODEC.decode(buffer);
    }

    /**
     * A single line of an option: the denomination, identified by UUID, and how many of that
     * denomination the option holds.
     */
    public record Entry(UUID denominationId, long count) {
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
            UuidCodec.STREAM_CODEC,
            Entry::denominationId,
            ByteBufCodecs.VAR_LONG,
            Entry::count,
            Entry::new
        );
    }

    /**
     * The total value is sent as given and is not recomputed from the entries when decoded.
     */
    public record Option(long totalValue, List<Entry> entries) {
        public static final StreamCodec<ByteBuf, Option> STREAM_CODEC =
            StreamCodec.of(Option::encode, Option::decode);

        private static void encode(ByteBuf buffer, Option option) {
            ByteBufCodecs.VAR_LONG.encode(buffer, option.totalValue());
            // The entries are prefixed with a VarInt count so decode knows how many to read. An
            // empty list writes only the count 0.
            ByteBufCodecs.VAR_INT.encode(buffer, option.entries().size());
            for (Entry entry : option.entries()) {
                Entry.STREAM_CODEC.encode(buffer, entry);
            }
        }

        private static Option decode(ByteBuf buffer) {
            long totalValue = ByteBufCodecs.VAR_LONG.decode(buffer);
            int size = ByteBufCodecs.VAR_INT.decode(buffer);
            List<Entry> entries = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                entries.add(Entry.STREAM_CODEC.decode(buffer));
            }

            // List.copyOf makes the decoded entries unmodifiable, so a receiver cannot change an
            // Option's list in place.
            return new Option(totalValue, List.copyOf(entries));
        }
    }
}
