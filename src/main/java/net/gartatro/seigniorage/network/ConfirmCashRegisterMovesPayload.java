/*
 * Names a cash register by block position and lists signed per-denomination changes for it. A
 * hand-written codec writes the position, then a VarInt count, then each Entry through that
 * Entry's own composite codec. Decode reads the fields back in the same order.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.gartatro.seigniorage.util.UuidCodec;

public record ConfirmCashRegisterMovesPayload(BlockPos blockPos, List<Entry> entries) implements CustomPacketPayload {
    public static final Type<ConfirmCashRegisterMovesPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("seigniorage", "confirm_cash_register_moves"));
    public static final StreamCodec<ByteBuf, ConfirmCashRegisterMovesPayload> STREAM_CODEC = StreamCodec.of(
            ConfirmCashRegisterMovesPayload::encode,
            ConfirmCashRegisterMovesPayload::decode
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(ByteBuf buffer, ConfirmCashRegisterMovesPayload payload) {
        BlockPos.STREAM_CODEC.encode(buffer, payload.blockPos());
        ByteBufCodecs.VAR_INT.encode(buffer, payload.entries().size());
        for (Entry entry : payload.entries()) {
            Entry.STREAM_CODEC.encode(buffer, entry);
        }
    }

    private static ConfirmCashRegisterMovesPayload decode(ByteBuf buffer) {
        BlockPos blockPos = BlockPos.STREAM_CODEC.decode(buffer);
        int count = ByteBufCodecs.VAR_INT.decode(buffer);
        // Every entry ends with a VarInt of at least one byte, so a count above the remaining
        // readable bytes cannot be met. Rejecting it here also keeps a huge count from presizing
        // the ArrayList. For example, 3 readable bytes with a count of 10 throws.
        if (count < 0 || count > buffer.readableBytes()) {
            throw new DecoderException("Invalid entry count: " + count);
        }
        List<Entry> entries = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            entries.add(Entry.STREAM_CODEC.decode(buffer));
        }
        // List.copyOf returns an unmodifiable list, so the decoded entries cannot be changed
        // afterwards.
        return new ConfirmCashRegisterMovesPayload(blockPos, List.copyOf(entries));
    }

    /**
     * deltaToRegister is signed. A plain VarInt takes five bytes for any negative value, while 0
     * to 127 fits in one byte.
     */
    public record Entry(UUID denominationId, int deltaToRegister) {
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                UuidCodec.STREAM_CODEC,
                Entry::denominationId,
                ByteBufCodecs.VAR_INT,
                Entry::deltaToRegister,
                Entry::new
        );
    }
}
