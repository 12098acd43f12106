// Stand-in for NeoForge's NetworkRegistry (not the library): the registered payload types, and the encode-decode-handle step of a send.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public enum Direction {
        TO_SERVER,
        TO_CLIENT
    }

    private record Registration<T extends CustomPacketPayload>(
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<Direction, Map<ResourceLocation, Registration<?>>> REGISTRATIONS = new HashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(Direction direction, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Map<ResourceLocation, Registration<?>> byId = REGISTRATIONS.computeIfAbsent(direction, d -> new HashMap<>());
        if (byId.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered " + direction);
        }
        byId.put(type.id(), new Registration<>(codec, handler));
    }

    public static boolean isRegistered(Direction direction, CustomPacketPayload.Type<?> type) {
        return REGISTRATIONS.getOrDefault(direction, Map.of()).containsKey(type.id());
    }

    /**
     * Encodes the payload with its registered stream codec, decodes the bytes into a fresh payload
     * and hands that to the handler registered for the direction, as a real connection would.
     */
    public static void deliver(Direction direction, CustomPacketPayload payload, IPayloadContext context) {
        Registration<?> registration = REGISTRATIONS.getOrDefault(direction, Map.of()).get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered " + direction);
        }
        deliver(registration, payload, context);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Registration<T> registration, CustomPacketPayload payload,
            IPayloadContext context) {
        // The buffer carries RegistryAccess.EMPTY, unlike a real game connection, whose buffers
        // carry the game's registry access, so a codec that looks up registry entries through the
        // buffer has no registries to read from here.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        try {
            registration.codec().encode(buffer, (T) payload);
            T decoded = registration.codec().decode(buffer);
            if (buffer.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes()
                        + " bytes unread");
            }
            registration.handler().handle(decoded, context);
        } finally {
            buffer.release();
        }
    }
}
