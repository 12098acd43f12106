/*
 * Client-to-server request that names a cash register only by its block position and asks for its
 * payment options. It carries nothing else, so whatever the reply holds has to be worked out on
 * the server from that position.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestCashRegisterPaymentOptionsPayload(BlockPos blockPos) implements CustomPacketPayload {
	public static final Type<RequestCashRegisterPaymentOptionsPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("seigniorage", "request_cash_register_payment_options")
	);

	/**
	 * The wire format is just the encoded BlockPos.
	 */
	public static final StreamCodec<ByteBuf, RequestCashRegisterPaymentOptionsPayload> STREAM_CODEC =
			StreamCodec.composite(
					BlockPos.STREAM_CODEC,
					RequestCashRegisterPaymentOptionsPayload::blockPos,
					RequestCashRegisterPaymentOptionsPayload::new
			);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
