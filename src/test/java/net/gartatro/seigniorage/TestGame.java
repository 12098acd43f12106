package net.gartatro.seigniorage;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.StandInLoader;

/**
 * Boots the mod through the stand-in loader, as the example does, and runs an integrated server
 * with a world in the given folder.
 */
public final class TestGame {
    private TestGame() {
    }

    public static void load() {
        StandInLoader.load(Path.of("target", "test-game"), Dist.CLIENT);
    }

    public static MinecraftServer start(Path world) {
        load();
        MinecraftServer server = new MinecraftServer(world);
        server.initServer();
        return server;
    }

    /** A player joins and the client plays as them. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        server.getPlayerList().placeNewPlayer(player);
        Minecraft.getInstance().switchTo(player);
        return player;
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Minecraft.getInstance().tick();
            Minecraft.getInstance().render(0.0F);
        }
    }
}
