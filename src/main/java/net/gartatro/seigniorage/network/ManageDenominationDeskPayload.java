/*
 * Identifies one denomination by UUID for a desk management request. The UUID is the only field,
 * encoded with UuidCodec.
 */
package net.gartatro.seigniorage.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.gartatro.seigniorage.util.UuidCodec;

public record ManageDenominationDeskPayload(UUID denominationId) implements CustomPacketPayload {
    public static final Type<ManageDenominationDeskPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("seigniorage", "manage_denomination_desk"));
    /**
     * composite with a single pair reads the UUID and passes it directly to the constructor; no
     * other data is sent.
     */
    public static final StreamCodec<ByteBuf, ManageDenominationDeskPayload> STREAM_CODEC = StreamCodec.composite(
            UuidCodec.STREAM_CODEC,
            ManageDenominationDeskPayload::denominationId,
            ManageDenominationDeskPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
