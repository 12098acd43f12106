/*
 * Defines a throw-charged-bill message with no fields. Its codec writes no bytes, and decode
 * always builds a new empty instance, so the packet's type identifier is all that tells receivers
 * what happened.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ThrowChargedBillPayload() implements CustomPacketPayload {
    public static final Type<ThrowChargedBillPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("seigniorage", "throw_charged_bill"));

    public static final StreamCodec<ByteBuf, ThrowChargedBillPayload> STREAM_CODEC =
        StreamCodec.of((buffer, payload) -> {
        }, buffer -> new ThrowChargedBillPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
