/*
 * Client-to-server request for withdraw options at the cash register at a block position. It
 * carries the amount and currency code as plain UTF-8 strings, plus a direction. The amount
 * travels as text, so any parsing or checking of it happens wherever the payload is handled.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestCashRegisterWithdrawOptionsPayload(
		BlockPos blockPos,
		String amount,
		String currencyCode,
		Direction direction
) implements CustomPacketPayload {
	public static final Type<RequestCashRegisterWithdrawOptionsPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("seigniorage", "request_cash_register_withdraw_options")
	);

	/**
	 * Field order on the wire is position, amount, currency code, direction; the two strings are
	 * told apart only by position.
	 */
	public static final StreamCodec<ByteBuf, RequestCashRegisterWithdrawOptionsPayload> STREAM_CODEC =
			StreamCodec.composite(
					BlockPos.STREAM_CODEC,
					RequestCashRegisterWithdrawOptionsPayload::blockPos,
					ByteBufCodecs.STRING_UTF8,
					RequestCashRegisterWithdrawOptionsPayload::amount,
					ByteBufCodecs.STRING_UTF8,
					RequestCashRegisterWithdrawOptionsPayload::currencyCode,
					Direction.STREAM_CODEC,
					RequestCashRegisterWithdrawOptionsPayload::direction,
					RequestCashRegisterWithdrawOptionsPayload::new
			);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	/**
	 * The constant order here is the reverse of the move payloads' Direction enums.
	 * REGISTER_TO_PLAYER has ordinal 0 here, so an ordinal cannot be carried over from those
	 * enums.
	 */
	public enum Direction {
		REGISTER_TO_PLAYER,
		PLAYER_TO_REGISTER;

		/**
		 * Unlike the move payloads' codecs, this one is public.
		 */
		public static final StreamCodec<ByteBuf, Direction> STREAM_CODEC = StreamCodec.of(
				(buffer, direction) -> ByteBufCodecs.VAR_INT.encode(buffer, direction.ordinal()),
				buffer -> {
					int index = ByteBufCodecs.VAR_INT.decode(buffer);
					Direction[] values = values();
					// An out-of-range index such as 5 decodes as REGISTER_TO_PLAYER, the first
					// constant here, not PLAYER_TO_REGISTER as in the move payloads.
					return index >= 0 && index < values.length ? values[index] : REGISTER_TO_PLAYER;
				}
		);

		/**
		 * Gives the lower-case name under Locale.ROOT; for example, PLAYER_TO_REGISTER becomes
		 * "player_to_register".
		 */
		public String serializedName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}
}
