/*
 * Carries a client request to move all the money at once between the player and the cash register
 * at a block position. The direction enum says which way the money goes. It is encoded as the
 * block position followed by the direction's ordinal as a VarInt.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveCashRegisterAllPayload(
		BlockPos blockPos,
		Direction direction
) implements CustomPacketPayload {
	public static final Type<MoveCashRegisterAllPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("seigniorage", "move_cash_register_all")
	);

	/**
	 * The arguments to composite fix the byte order: position first, then direction. Reordering
	 * them means the reader would decode the fields in the wrong places.
	 */
	public static final StreamCodec<ByteBuf, MoveCashRegisterAllPayload> STREAM_CODEC = StreamCodec.composite(
			BlockPos.STREAM_CODEC,
			MoveCashRegisterAllPayload::blockPos,
			Direction.STREAM_CODEC,
			MoveCashRegisterAllPayload::direction,
			MoveCashRegisterAllPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	/**
	 * Only the ordinal is sent, so reordering or inserting constants changes what already-written
	 * values mean.
	 */
	public enum Direction {
		PLAYER_TO_REGISTER,
		REGISTER_TO_PLAYER;

		private static final StreamCodec<ByteBuf, Direction> STREAM_CODEC = StreamCodec.of(
				(buffer, direction) -> ByteBufCodecs.VAR_INT.encode(buffer, direction.ordinal()),
				buffer -> {
					int index = ByteBufCodecs.VAR_INT.decode(buffer);
					Direction[] values = values();
					// An out-of-range index falls back instead of throwing; for example, a decoded
					// 2 or -1 becomes PLAYER_TO_REGISTER.
					return index >= 0 && index < values.length ? values[index] : PLAYER_TO_REGISTER;
				}
		);
	}
}
