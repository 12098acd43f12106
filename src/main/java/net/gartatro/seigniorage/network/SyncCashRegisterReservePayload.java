/*
 * Server-to-client payload listing the denominations held in a cash register's reserve. It is
 * written as the register position, then a var-int count, then that many entries. Each entry
 * carries a denomination id, name, currency code, unit value, count, money kind and an item stack
 * used for display. Decoding returns the entries as an unmodifiable copy in the order they were
 * sent.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.gartatro.seigniorage.money.MoneyKind;
import net.gartatro.seigniorage.util.UuidCodec;

public record SyncCashRegisterReservePayload(BlockPos blockPos, List<Entry> entries) implements CustomPacketPayload {
    public static final Type<SyncCashRegisterReservePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("seigniorage", "sync_cash_register_reserve"));
    public static final StreamCodec<ByteBuf, SyncCashRegisterReservePayload> STREAM_CODEC = StreamCodec.of(
            SyncCashRegisterReservePayload::encode,
            SyncCashRegisterReservePayload::decode
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(ByteBuf buffer, SyncCashRegisterReservePayload payload) {
        BlockPos.STREAM_CODEC.encode(buffer, payload.blockPos());
        // The count goes before the entries so decode knows how many to read and can size its list
        // up front.
        ByteBufCodecs.VAR_INT.encode(buffer, payload.entries().size());
        for (Entry entry : payload.entries()) {
            Entry.STREAM_CODEC.encode(buffer, entry);
        }
    }

    private static SyncCashRegisterReservePayload decode(ByteBuf buffer) {
        BlockPos blockPos = BlockPos.STREAM_CODEC.decode(buffer);
        int size = ByteBufCodecs.VAR_INT.decode(buffer);
        List<Entry> entries = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            entries.add(Entry.STREAM_CODEC.decode(buffer));
        }
        // List.copyOf gives the record an unmodifiable list.
        return new SyncCashRegisterReservePayload(blockPos, List.copyOf(entries));
    }

    /**
     * One reserve row; its fields are written in declaration order and read back in the same
     * order.
     */
    public record Entry(UUID denominationId, String denominationName, String currencyCode, long unitValue, long count, MoneyKind kind, ItemStack displayStack) {
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.of(Entry::encode, Entry::decode);

        private static void encode(ByteBuf buffer, Entry entry) {
            UuidCodec.STREAM_CODEC.encode(buffer, entry.denominationId());
            ByteBufCodecs.STRING_UTF8.encode(buffer, entry.denominationName());
            ByteBufCodecs.STRING_UTF8.encode(buffer, entry.currencyCode());
            ByteBufCodecs.VAR_LONG.encode(buffer, entry.unitValue());
            ByteBufCodecs.VAR_LONG.encode(buffer, entry.count());
            MoneyKind.STREAM_CODEC.encode(buffer, entry.kind());
            // The item stack codec needs registry access, so the buffer passed in must really be a
            // RegistryFriendlyByteBuf even though the codec is typed on plain ByteBuf; the
            // optional codec also accepts an empty stack.
            ItemStack.OPTIONAL_STREAM_CODEC.encode((RegistryFriendlyByteBuf) buffer, entry.displayStack());
        }

        private static Entry decode(ByteBuf buffer) {
            // Java evaluates constructor arguments left to right, which is what keeps these reads
            // in wire order.
            return new Entry(
                    UuidCodec.STREAM_CODEC.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.VAR_LONG.decode(buffer),
                    ByteBufCodecs.VAR_LONG.decode(buffer),
                    MoneyKind.STREAM_CODEC.decode(buffer),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode((RegistryFriendlyByteBuf) buffer)
            );
        }
    }
}
