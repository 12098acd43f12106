/*
 * Server-to-client message that carries a single int, the player id, to start the bill rain swipe
 * animation. The id is written as a VarInt.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlayBillRainSwipePayload(int playerId) implements CustomPacketPayload {
	public static final Type<PlayBillRainSwipePayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("seigniorage", "play_bill_rain_swipe")
	);

	/**
	 * With a single field, the whole wire format is one VarInt. Small non-negative ids take only
	 * one or two bytes.
	 */
	public static final StreamCodec<ByteBuf, PlayBillRainSwipePayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT,
			PlayBillRainSwipePayload::playerId,
			PlayBillRainSwipePayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
