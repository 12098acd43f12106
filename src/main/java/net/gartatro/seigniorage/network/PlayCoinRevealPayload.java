/*
 * Server-to-client message that starts the coin reveal animation. It carries a player id, the coin
 * ItemStack, a flag for whether the minted side came up, and a flag for whether the main hand was
 * used. It is typed on RegistryFriendlyByteBuf because ItemStack.STREAM_CODEC needs registry
 * access to write the item and its components.
 */
package net.gartatro.seigniorage.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record PlayCoinRevealPayload(
	int playerId,
	ItemStack coinStack,
	boolean mintedSide,
	boolean usedMainHand
) implements CustomPacketPayload {
	public static final Type<PlayCoinRevealPayload> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("seigniorage", "play_coin_reveal")
	);

	/**
	 * Byte order is id, stack, mintedSide, usedMainHand. The two booleans are told apart only by
	 * position, so swapping them here swaps their meaning on the client.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, PlayCoinRevealPayload> STREAM_CODEC = StreamCodec.composite(
		ByteBufCodecs.VAR_INT,
		PlayCoinRevealPayload::playerId,
		ItemStack.STREAM_CODEC,
		PlayCoinRevealPayload::coinStack,
		ByteBufCodecs.BOOL,
		PlayCoinRevealPayload::mintedSide,
		ByteBufCodecs.BOOL,
		PlayCoinRevealPayload::usedMainHand,
		PlayCoinRevealPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
