/*
 * Holds one issuance order for a single currency: the currency's id, code and kind plus a list of
 * denomination entries, each with an item amount. CODEC gives it a named-field form for saved
 * data, and STREAM_CODEC gives it a compact binary form. The binary form is built by encode and
 * read back by decode, which must handle the fields in exactly the same sequence. Entry has only a
 * named-field codec, so its binary layout is written inline by the outer encode and decode.
 */
package net.gartatro.seigniorage.money;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.gartatro.seigniorage.util.UuidCodec;

public record IssuanceOrderData(UUID currencyId, String currencyCode, MoneyKind kind, List<Entry> entries) {
    /**
     * The named-field form stores the entries as a plain list under "entries", so an empty list
     * round-trips as an empty array.
     */
    public static final Codec<IssuanceOrderData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UuidCodec.CODEC.fieldOf("currency_id").forGetter(IssuanceOrderData::currencyId),
            Codec.STRING.fieldOf("currency_code").forGetter(IssuanceOrderData::currencyCode),
            MoneyKind.CODEC.fieldOf("kind").forGetter(IssuanceOrderData::kind),
            Entry.CODEC.listOf().fieldOf("entries").forGetter(IssuanceOrderData::entries)
    ).apply(instance, IssuanceOrderData::new));

    /**
     * Both directions go through the private methods below, so a field added to the record must be
     * added to both in the same position.
     */
    public static final StreamCodec<ByteBuf, IssuanceOrderData> STREAM_CODEC =
            StreamCodec.of(IssuanceOrderData::encode, IssuanceOrderData::decode);

    /**
     * One line of an order: which denomination, its display name, and how many items of it.
     */
    public record Entry(UUID denominationId, String denominationName, int amount) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                UuidCodec.CODEC.fieldOf("denomination_id").forGetter(Entry::denominationId),
                Codec.STRING.fieldOf("denomination_name").forGetter(Entry::denominationName),
                Codec.INT.fieldOf("amount").forGetter(Entry::amount)
        ).apply(instance, Entry::new));
    }

    /**
     * Layout: currency id, code, kind, a VarInt entry count, then id, name and VarInt amount for
     * each entry in list order.
     */
    private static void encode(ByteBuf buffer, IssuanceOrderData data) {
        UuidCodec.STREAM_CODEC.encode(buffer, data.currencyId());
        ByteBufCodecs.STRING_UTF8.encode(buffer, data.currencyCode());
        MoneyKind.STREAM_CODEC.encode(buffer, data.kind());
        // The count is written first so decode knows how many entries follow without a terminator.
        ByteBufCodecs.VAR_INT.encode(buffer, data.entries().size());
        for (Entry entry : data.entries()) {
            UuidCodec.STREAM_CODEC.encode(buffer, entry.denominationId());
            ByteBufCodecs.STRING_UTF8.encode(buffer, entry.denominationName());
            ByteBufCodecs.VAR_INT.encode(buffer, entry.amount());
        }
    }

    private static IssuanceOrderData decode(ByteBuf buffer) {
        UUID currencyId = UuidCodec.STREAM_CODEC.decode(buffer);
        String currencyCode = ByteBufCodecs.STRING_UTF8.decode(buffer);
        MoneyKind kind = MoneyKind.STREAM_CODEC.decode(buffer);
        int size = ByteBufCodecs.VAR_INT.decode(buffer);
        // Every entry takes at least one byte, so a count above the remaining bytes cannot be valid.
        if (size < 0 || size > buffer.readableBytes()) {
            throw new DecoderException("Invalid issuance order entry count: " + size);
        }
        // The capacity is taken from a count already bounded by the check above, so a corrupt
        // count cannot force a large allocation.
        List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            entries.add(new Entry(
                    UuidCodec.STREAM_CODEC.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer)
            ));
        }
        // List.copyOf returns an unmodifiable list, so decoded orders cannot have their entries
        // changed afterwards.
        return new IssuanceOrderData(currencyId, currencyCode, kind, List.copyOf(entries));
    }
}
