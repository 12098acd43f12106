/*
 * Defines a cash register lock-toggle message whose only content is the block position of the
 * targeted register.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ToggleCashRegisterLockPayload(BlockPos blockPos) implements CustomPacketPayload {
    public static final Type<ToggleCashRegisterLockPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("seigniorage", "toggle_cash_register_lock"));

    /**
     * composite pairs BlockPos.STREAM_CODEC with the blockPos accessor for writing and with the
     * record constructor for reading. The wire format is therefore just the encoded position.
     */
    public static final StreamCodec<ByteBuf, ToggleCashRegisterLockPayload> STREAM_CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            ToggleCashRegisterLockPayload::blockPos,
            ToggleCashRegisterLockPayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
