/*
 * Names a cash register by block position so a request to clear its payment can travel as a
 * packet. The wire format is only the encoded position.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClearCashRegisterPaymentPayload(BlockPos blockPos) implements CustomPacketPayload {
    public static final Type<ClearCashRegisterPaymentPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("seigniorage", "clear_cash_register_payment"));
    /**
     * composite encodes blockPos through BlockPos.STREAM_CODEC, and on decode it passes the
     * position it read straight to the record constructor.
     */
    public static final StreamCodec<ByteBuf, ClearCashRegisterPaymentPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            ClearCashRegisterPaymentPayload::blockPos,
            ClearCashRegisterPaymentPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
