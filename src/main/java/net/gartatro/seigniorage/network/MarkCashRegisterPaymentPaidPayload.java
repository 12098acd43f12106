/*
 * Names a cash register by block position alone, for marking its payment as paid. The codec
 * carries nothing else.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MarkCashRegisterPaymentPaidPayload(BlockPos blockPos) implements CustomPacketPayload {
    /**
     * Other packets share this same layout of only a blockPos, so this distinct id path is the
     * only thing that tells the receiver which request it got.
     */
    public static final Type<MarkCashRegisterPaymentPaidPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("seigniorage", "mark_cash_register_payment_paid"));
    public static final StreamCodec<ByteBuf, MarkCashRegisterPaymentPaidPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            MarkCashRegisterPaymentPaidPayload::blockPos,
            MarkCashRegisterPaymentPaidPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
