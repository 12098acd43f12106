/*
 * Names a cash register by block position and adds a directExact flag. The composite codec writes
 * the position and then the flag as one boolean.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ExecuteCashRegisterPaymentPayload(BlockPos blockPos, boolean directExact) implements CustomPacketPayload {
    public static final Type<ExecuteCashRegisterPaymentPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("seigniorage", "execute_cash_register_payment"));
    /**
     * The codec pairs follow the record-component order, so the decoded position and flag go
     * straight into the canonical constructor.
     */
    public static final StreamCodec<ByteBuf, ExecuteCashRegisterPaymentPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            ExecuteCashRegisterPaymentPayload::blockPos,
            ByteBufCodecs.BOOL,
            ExecuteCashRegisterPaymentPayload::directExact,
            ExecuteCashRegisterPaymentPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
