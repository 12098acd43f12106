/*
 * Carries a list of denomination UUIDs. It is sent as a VarInt count followed by each UUID in list
 * order, and decode rebuilds the list in the same order.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.gartatro.seigniorage.util.UuidCodec;

public record SyncDiscontinuedDenominationsPayload(List<UUID> denominationIds) implements CustomPacketPayload {
    public static final Type<SyncDiscontinuedDenominationsPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("seigniorage", "sync_discontinued_denominations"));

    public static final StreamCodec<ByteBuf, SyncDiscontinuedDenominationsPayload> STREAM_CODEC =
        StreamCodec.of(SyncDiscontinuedDenominationsPayload::encode, SyncDiscontinuedDenominationsPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(ByteBuf buffer, SyncDiscontinuedDenominationsPayload payload) {
        // The count prefix tells decode how many UUIDs follow. An empty list is sent as the single
        // count 0 with nothing after it.
        ByteBufCodecs.VAR_INT.encode(buffer, payload.denominationIds().size());
        for (UUID denominationId : payload.denominationIds()) {
            UuidCodec.STREAM_CODEC.encode(buffer, denominationId);
        }
    }

    private static SyncDiscontinuedDenominationsPayload decode(ByteBuf buffer) {
        int size = ByteBufCodecs.VAR_INT.decode(buffer);
        List<UUID> denominationIds = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            denominationIds.add(UuidCodec.STREAM_CODEC.decode(buffer));
        }

        // List.copyOf gives the decoded payload an unmodifiable list, so receivers cannot add to
        // it or remove from it in place.
        return new SyncDiscontinuedDenominationsPayload(List.copyOf(denominationIds));
    }
}
