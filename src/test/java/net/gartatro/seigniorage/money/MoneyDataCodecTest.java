/*
 * Checks that the money data records come back unchanged through both of their serialised forms:
 * NBT through the Codec and network bytes through the StreamCodec over a registry-aware Netty
 * buffer. The helpers encode a value and decode it again, and the byte path also insists that
 * decoding reads every byte that was written. `assertRoundTrips` runs both paths and compares by
 * `equals`. The wallet test compares slot by slot instead. The last two tests hand-edit encoded
 * data: one gives an entry count with no entries behind it, the other removes the `base_hsv` key.
 */
package net.gartatro.seigniorage.money;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.Codec;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class MoneyDataCodecTest {
    /**
     * One random currency id shared by every test here; values only have to agree within a single
     * run.
     */
    private static final UUID CURRENCY = UUID.randomUUID();

    /**
     * A fresh unpooled, growable buffer on each call, so no test sees bytes from another; the
     * empty registry access is enough for the values encoded here.
     */
    private static RegistryFriendlyByteBuf buffer() {
        return new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
    }

    private static <T> T throughNbt(Codec<T> codec, T value) {
        // `getOrThrow` turns a failed encode or parse into an exception, so the test fails at the
        // step that broke.
        Tag tag = codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow();
        return codec.parse(NbtOps.INSTANCE, tag).getOrThrow();
    }

    private static <T> T throughStream(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buffer = buffer();
        codec.encode(buffer, value);
        T decoded = codec.decode(buffer);
        // Nothing may be left unread: a decoder that skipped a trailing field would still return a
        // value but would leave bytes here.
        assertEquals(0, buffer.readableBytes());
        return decoded;
    }

    /**
     * Both paths are compared with `equals`, so this only suits values with value equality; wallet
     * contents hold ItemStacks and are checked with `ItemStack.matches` instead.
     */
    private static <T> void assertRoundTrips(Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec, T value) {
        assertEquals(value, throughNbt(codec, value));
        assertEquals(value, throughStream(streamCodec, value));
    }

    @Test
    void moneyComponentsRoundTripThroughCodecAndStreamCodec() {
        // Every field is set to something other than a zero or default (non-zero colours,
        // fractional floats, a true flag), so a field that one codec drops or swaps shows up as a
        // mismatch.
        MoneyItemData coin = new MoneyItemData(CURRENCY, "Crown", "CRW", "crown", 0x8421, UUID.randomUUID(), "Five",
                500_000_000L, MoneyKind.BILL, "bill", 0x336699, 0.2F, 0.6F, 0.8F, 40, true);
        assertRoundTrips(MoneyItemData.CODEC, MoneyItemData.STREAM_CODEC, coin);
        assertRoundTrips(IssuanceOrderData.CODEC, IssuanceOrderData.STREAM_CODEC, new IssuanceOrderData(CURRENCY, "CRW", MoneyKind.COIN,
                List.of(new IssuanceOrderData.Entry(UUID.randomUUID(), "One", 64), new IssuanceOrderData.Entry(UUID.randomUUID(), "Two", 3))));
        assertRoundTrips(VoucherData.CODEC, VoucherData.STREAM_CODEC,
                new VoucherData(7L, 250_000_000L, "CRW", "Bob", "Alice", "Lunch", "morning", 12L, true));
        // Map equality ignores iteration order, so the two random keys may come back in either
        // order.
        assertRoundTrips(StoredReserveData.CODEC, StoredReserveData.STREAM_CODEC, new StoredReserveData(5000,
                Map.of(UUID.randomUUID(), 3L, UUID.randomUUID(), 9L),
                List.of(new StoredReserveData.CurrencyTotalPreview(CURRENCY, "Crown", "CRW", 900_000_000L))));
    }

    @Test
    void walletContentsKeepTheirSlots() {
        // `nCopies` is immutable, so it is copied into an ArrayList before two slots are filled;
        // every other slot stays `ItemStack.EMPTY`, and the empty slots must keep their places
        // after decoding.
        List<ItemStack> stacks = new java.util.ArrayList<>(java.util.Collections.nCopies(WalletContents.SLOT_COUNT, ItemStack.EMPTY));
        stacks.set(4, new ItemStack(Items.PAPER, 12));
        stacks.set(26, new ItemStack(Items.GOLD_NUGGET, 1));
        WalletContents wallet = new WalletContents(stacks);

        // The same slot-by-slot check runs on the NBT result and then on the byte-stream result.
        for (WalletContents decoded : List.of(throughNbt(WalletContents.CODEC, wallet), throughStream(WalletContents.STREAM_CODEC, wallet))) {
            for (int slot = 0; slot < WalletContents.SLOT_COUNT; slot++) {
                // `ItemStack.matches` compares item, count and components; ItemStack has no value
                // `equals`, so `assertEquals` would fail even on a correct decode.
                assertTrue(ItemStack.matches(wallet.stacks().get(slot), decoded.stacks().get(slot)), "slot " + slot);
            }
        }
    }

    @Test
    void issuanceOrderRejectsAnEntryCountBeyondTheBuffer() {
        RegistryFriendlyByteBuf buffer = buffer();
        // An order with no entries ends in its entry count, a VarInt 0 that takes one byte.
        IssuanceOrderData.STREAM_CODEC.encode(buffer, new IssuanceOrderData(CURRENCY, "CRW", MoneyKind.COIN, List.of()));
        // Stepping the writer back one byte drops that zero; writing 1000 in its place leaves a
        // count that promises 1000 entries with no bytes behind it.
        buffer.writerIndex(buffer.writerIndex() - 1);
        ByteBufCodecs.VAR_INT.encode(buffer, 1000);
        // Decoding has to fail with Netty's DecoderException rather than return an order.
        assertThrows(DecoderException.class, () -> IssuanceOrderData.STREAM_CODEC.decode(buffer));
    }

    @Test
    void moneyDataWithoutBaseColourDerivesItFromTheItemColour() {
        // The base colour is 0 and the template id names no template; the item colour 0xCC8844 is
        // the only colour source left once `base_hsv` is removed.
        MoneyItemData coin = new MoneyItemData(CURRENCY, "Crown", "CRW", "crown", 0, UUID.randomUUID(), "One",
                100_000_000L, MoneyKind.COIN, "no_such_template", 0xCC8844, 0F, 0F, 0F, 72, false);
        net.minecraft.nbt.CompoundTag tag = (net.minecraft.nbt.CompoundTag) MoneyItemData.CODEC.encodeStart(NbtOps.INSTANCE, coin).getOrThrow();
        // The encoded compound is edited by hand so that parsing meets data without the `base_hsv`
        // key.
        tag.remove("base_hsv");
        MoneyItemData decoded = MoneyItemData.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow();
        assertEquals(net.gartatro.seigniorage.client.CoinPalette.baseHue(0xCC8844), decoded.baseHue());
        // The unknown template id comes back as the default template for COIN.
        assertEquals(MoneyAppearanceTemplateIds.defaultFor(MoneyKind.COIN), decoded.templateId());
    }
}
