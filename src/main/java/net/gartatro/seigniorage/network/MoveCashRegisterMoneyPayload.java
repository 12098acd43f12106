/*
 * Carries a client request to move a count of one denomination, named by its UUID, between the
 * player and the cash register at a block position. Fields go over the wire as position, UUID
 * through UuidCodec, count as a VarInt, and the direction ordinal. The nested Direction is its own
 * type, separate from the one in MoveCashRegisterAllPayload, though its constants share the same
 * order.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.gartatro.seigniorage.util.UuidCodec;

public record MoveCashRegisterMoneyPayload(
		BlockPos blockPos,
		UUID denominationId,
		int count,
		Direction direction
) implements CustomPacketPayload {
	public static final Type<MoveCashRegisterMoneyPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("seigniorage", "move_cash_register_money")
	);

	/**
	 * This codec order must stay in step with the record components, because composite reads the
	 * fields back in exactly this sequence.
	 */
	public static final StreamCodec<ByteBuf, MoveCashRegisterMoneyPayload> STREAM_CODEC = StreamCodec.composite(
			BlockPos.STREAM_CODEC,
			MoveCashRegisterMoneyPayload::blockPos,
			UuidCodec.STREAM_CODEC,
			MoveCashRegisterMoneyPayload::denominationId,
			ByteBufCodecs.VAR_INT,
			MoveCashRegisterMoneyPayload::count,
			Direction.STREAM_CODEC,
			MoveCashRegisterMoneyPayload::direction,
			MoveCashRegisterMoneyPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public enum Direction {
		PLAYER_TO_REGISTER,
		REGISTER_TO_PLAYER;

		private static final StreamCodec<ByteBuf, Direction> STREAM_CODEC = StreamCodec.of(
				(buffer, direction) -> ByteBufCodecs.VAR_INT.encode(buffer, direction.ordinal()),
				buffer -> {
					int index = ByteBufCodecs.VAR_INT.decode(buffer);
					Direction[] values = values();
					// Unknown ordinals decode as PLAYER_TO_REGISTER, so a bad index never fails
					// the read.
					return index >= 0 && index < values.length ? values[index] : PLAYER_TO_REGISTER;
				}
		);

		/**
		 * Lower-cases the constant name under Locale.ROOT, so REGISTER_TO_PLAYER always gives
		 * "register_to_player" whatever the default locale is.
		 */
		public String serializedName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}
}
