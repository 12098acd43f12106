// Stand-in for NeoForge's PacketDistributor (not the library): sends payloads between the one client and the integrated server of this JVM.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Every send encodes the payload with its registered stream codec and decodes it again before the
 * other side's handler sees it. A payload for a player who is not the client's current player waits
 * in that player's queue until the client switches to them ({@link #flushPending()}).
 */
public final class PacketDistributor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<UUID, List<CustomPacketPayload>> PENDING = new HashMap<>();
    private static final List<Runnable> TO_SERVER = new ArrayList<>();

    private PacketDistributor() {
    }

    /**
     * From the client's current player to the server; the handler's player() is that player's ServerPlayer.
     * The server handles it on its next tick ({@link #handleServerbound()}).
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player clientPlayer = clientPlayer();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (clientPlayer == null || server == null) {
            LOGGER.warn("Dropped {}: no client player or no server", payload.type().id());
            return;
        }
        ServerPlayer sender = server.getPlayerList().getPlayer(clientPlayer.getUUID());
        if (sender == null) {
            LOGGER.warn("Dropped {}: the client's player is not on the server", payload.type().id());
            return;
        }
        IPayloadContext context = () -> sender;
        TO_SERVER.add(() -> NetworkRegistry.deliver(NetworkRegistry.Direction.TO_SERVER, payload, context));
        for (CustomPacketPayload extra : payloads) {
            TO_SERVER.add(() -> NetworkRegistry.deliver(NetworkRegistry.Direction.TO_SERVER, extra, context));
        }
    }

    /**
     * Stand-in helper for the server's tick: handles the payloads sent to it since the last call, in
     * order, as the server reads its connections. So a reply reaches the client after the code that sent.
     */
    public static void handleServerbound() {
        List<Runnable> queued = List.copyOf(TO_SERVER);
        TO_SERVER.clear();
        queued.forEach(Runnable::run);
    }

    /** To the client of one player: handled at once if they are the client's current player, otherwise queued. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sendTo(player, payload);
        for (CustomPacketPayload extra : payloads) {
            sendTo(player, extra);
        }
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : List.copyOf(level.players())) {
            sendToPlayer(player, payload, payloads);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            sendToPlayer(player, payload, payloads);
        }
    }

    /** Hands the client every payload queued for its current player; call it after the client switches player. */
    public static void flushPending() {
        Player clientPlayer = clientPlayer();
        if (clientPlayer == null) {
            return;
        }
        List<CustomPacketPayload> queued = PENDING.remove(clientPlayer.getUUID());
        if (queued != null) {
            for (CustomPacketPayload payload : queued) {
                deliverToClient(clientPlayer, payload);
            }
        }
    }

    private static void sendTo(ServerPlayer player, CustomPacketPayload payload) {
        if (!NetworkRegistry.isRegistered(NetworkRegistry.Direction.TO_CLIENT, payload.type())) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to the client");
        }
        Player clientPlayer = clientPlayer();
        if (clientPlayer != null && clientPlayer.getUUID().equals(player.getUUID())) {
            flushPending();
            deliverToClient(clientPlayer, payload);
        } else {
            PENDING.computeIfAbsent(player.getUUID(), uuid -> new ArrayList<>()).add(payload);
        }
    }

    private static void deliverToClient(Player clientPlayer, CustomPacketPayload payload) {
        NetworkRegistry.deliver(NetworkRegistry.Direction.TO_CLIENT, payload, () -> clientPlayer);
    }

    private static Player clientPlayer() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft == null ? null : minecraft.player;
    }
}
