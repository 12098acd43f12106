// Stand-in for Minecraft's PlayerList (not the game's code): the players on the server, their saved data
// (<world>/playerdata/<uuid>.dat), advancements and operator status.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Keeps online players in a list and a UUID map that placeNewPlayer and remove update together.
 * Unlike the game's class, a player joining gets no packets and causes no join message.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final Path playerDataFolder;
    private final Path advancementsFolder;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server, Path worldFolder) {
        this.server = server;
        this.playerDataFolder = worldFolder.resolve("playerdata");
        this.advancementsFolder = worldFolder.resolve("advancements");
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Stand-in for a player joining: their saved data is read, they enter their level and
     * PlayerEvent.PlayerLoggedInEvent is posted.
     */
    public void placeNewPlayer(ServerPlayer player) {
        if (playersByUUID.containsKey(player.getUUID())) {
            throw new IllegalStateException(player.getGameProfile().getName() + " is already on the server");
        }
        load(player);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        getPlayerAdvancements(player).setPlayer(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaving: their menu closes, their data is saved and they leave the level. */
    public void remove(ServerPlayer player) {
        // NeoForge's PlayerList posts PlayerEvent.PlayerLoggedOutEvent when a player is removed;
        // this stub posts no event.
        player.doCloseContainer();
        save(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        playersByUUID.remove(player.getUUID());
        PlayerAdvancements playerAdvancements = advancements.remove(player.getUUID());
        if (playerAdvancements != null) {
            playerAdvancements.save();
        }
    }

    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) {
            remove(player);
        }
    }

    @Nullable
    public CompoundTag load(ServerPlayer player) {
        Path file = playerDataFolder.resolve(player.getStringUUID() + ".dat");
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            CompoundTag tag = NbtIo.read(file);
            player.load(tag);
            return tag;
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not read player data from " + file, exception);
        }
    }

    protected void save(ServerPlayer player) {
        Path file = playerDataFolder.resolve(player.getStringUUID() + ".dat");
        try {
            NbtIo.write(player.saveWithoutId(new CompoundTag()), file);
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not save player data to " + file, exception);
        }
        PlayerAdvancements playerAdvancements = advancements.get(player.getUUID());
        if (playerAdvancements != null) {
            playerAdvancements.save();
        }
    }

    public void saveAll() {
        for (ServerPlayer player : players) {
            save(player);
        }
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        return playersByUUID.get(uuid);
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public int getPlayerCount() {
        return players.size();
    }

    public String[] getPlayerNamesArray() {
        return players.stream().map(player -> player.getGameProfile().getName()).toArray(String[]::new);
    }

    /**
     * The game's version calls setPlayer on the entry on every lookup; this stub sets the player
     * only when the entry is created and in placeNewPlayer.
     */
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.getUUID(), uuid -> new PlayerAdvancements(
                this, server.getAdvancements(), advancementsFolder.resolve(uuid + ".json"), player));
    }

    /**
     * The game also sends the message to the server's own log; here only the online players
     * receive it.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message, overlay);
        }
    }

    // ---- operators (kept for this run only) ----

    public void op(GameProfile profile) {
        ops.add(profile.getId());
    }

    public void deop(GameProfile profile) {
        ops.remove(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }
}
