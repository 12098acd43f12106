// Stand-in for NeoForge's ServerLifecycleHooks (not the library): knows the running server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    /** The running server, or null when none runs. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** The server calls this as it starts, before any world work. */
    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
    }

    /** The server calls this once it has stopped. */
    public static void handleServerStopped(MinecraftServer server) {
        if (currentServer == server) {
            currentServer = null;
        }
    }
}
