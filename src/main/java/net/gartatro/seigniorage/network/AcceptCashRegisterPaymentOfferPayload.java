/*
 * Sends one block position over the network to name the cash register that an accepted payment
 * offer applies to. The codec writes and reads that single position and nothing else.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AcceptCashRegisterPaymentOfferPayload(BlockPos blockPos) implements CustomPacketPayload {
    /**
     * The namespace and path form the payload id, and sender and receiver match the packet by that
     * id. Here the id keeps it apart from other packets that also carry only a block position.
     */
    public static final Type<AcceptCashRegisterPaymentOfferPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("seigniorage", "accept_cash_register_payment_offer"));
    public static final StreamCodec<ByteBuf, AcceptCashRegisterPaymentOfferPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            AcceptCashRegisterPaymentOfferPayload::blockPos,
            AcceptCashRegisterPaymentOfferPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
