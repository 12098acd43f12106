// Stand-in for NeoForge's IPayloadContext (not the library): what a payload handler is told: the player of its side, and a way to run work.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server, the ServerPlayer that sent the payload; on the client, the client's own player. */
    Player player();

    /** The stand-in handles payloads on the main thread already, so the work runs at once. */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
