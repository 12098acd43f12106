/*
 * Requests issuance orders for one currency with three things: a currency id, a copies count, and
 * a list of denomination and amount pairs. Entry has no codec of its own. encode writes each pair
 * inline, and decode rebuilds the pairs after checking the count against the bytes left.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.gartatro.seigniorage.util.UuidCodec;

public record CreateIssuanceOrdersDeskPayload(
        UUID currencyId,
        int copies,
        List<Entry> entries
) implements CustomPacketPayload {
    public static final Type<CreateIssuanceOrdersDeskPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("seigniorage", "create_issuance_orders_desk"));
    public static final StreamCodec<ByteBuf, CreateIssuanceOrdersDeskPayload> STREAM_CODEC = StreamCodec.of(
            CreateIssuanceOrdersDeskPayload::encode,
            CreateIssuanceOrdersDeskPayload::decode
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(ByteBuf buffer, CreateIssuanceOrdersDeskPayload payload) {
        UuidCodec.STREAM_CODEC.encode(buffer, payload.currencyId());
        ByteBufCodecs.VAR_INT.encode(buffer, payload.copies());
        // The size comes before the pairs so that decode knows how many to read. Each pair is
        // written as the UUID and then the amount, matching the read order in decode.
        ByteBufCodecs.VAR_INT.encode(buffer, payload.entries().size());
        for (Entry entry : payload.entries()) {
            UuidCodec.STREAM_CODEC.encode(buffer, entry.denominationId());
            ByteBufCodecs.VAR_INT.encode(buffer, entry.amount());
        }
    }

    private static CreateIssuanceOrdersDeskPayload decode(ByteBuf buffer) {
        UUID currencyId = UuidCodec.STREAM_CODEC.decode(buffer);
        int copies = ByteBufCodecs.VAR_INT.decode(buffer);
        int entryCount = ByteBufCodecs.VAR_INT.decode(buffer);
        // Each entry ends with an amount VarInt of at least one byte, so a larger count is
        // impossible. For example, an entryCount of 1000 with 20 bytes left throws before the list
        // is sized.
        if (entryCount < 0 || entryCount > buffer.readableBytes()) {
            throw new DecoderException("Invalid entry count: " + entryCount);
        }
        List<Entry> entries = new ArrayList<>(entryCount);
        for (int index = 0; index < entryCount; index++) {
            entries.add(new Entry(
                    UuidCodec.STREAM_CODEC.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer)
            ));
        }
        // List.copyOf makes the list unmodifiable, so holders of the payload cannot add or remove
        // entries.
        return new CreateIssuanceOrdersDeskPayload(currencyId, copies, List.copyOf(entries));
    }

    /**
     * A plain pair without a codec; encode and decode above handle its two fields directly.
     */
    public record Entry(UUID denominationId, int amount) {
    }
}
