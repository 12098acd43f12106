// Stand-in for Minecraft's MinecraftServer (not the game's code): the integrated server with one overworld,
// its players, advancements and commands, world folder, and the tick and save loop.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.fml.StandInLoader;
import net.neoforged.neoforge.network.PacketDistributor;

public class MinecraftServer {
    private final Path worldFolder;
    private final RegistryAccess registryAccess = RegistryAccess.EMPTY;
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final ServerAdvancementManager advancements;
    private final Commands commands = new Commands();
    private int tickCount;
    private boolean running;
    private Thread serverThread;

    /**
     * A server over the given world folder: the overworld keeps its saved data in {@code <world>/data},
     * players in {@code <world>/playerdata} and {@code <world>/advancements}. Advancements are read from
     * the class path. Call {@link #initServer()} to start it.
     */
    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.advancements = new ServerAdvancementManager();
        this.overworld = new ServerLevel(this, new DimensionDataStorage(worldFolder.resolve("data"), registryAccess));
        this.playerList = new PlayerList(this, worldFolder);
    }

    /**
     * Starts the server: it becomes the current server, commands and permission nodes are gathered,
     * and the overworld's saved blocks are put back.
     */
    public boolean initServer() {
        serverThread = Thread.currentThread();
        StandInLoader.onServerStarting(this, commands.getDispatcher());
        overworld.load();
        running = true;
        return true;
    }

    /** Saves everything, lets the players leave and stops. */
    public void stopServer() {
        saveAll();
        playerList.removeAll();
        running = false;
        StandInLoader.onServerStopped(this);
    }

    /** True on the thread that started the server and runs its ticks (here the client's as well). */
    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public boolean isRunning() {
        return running;
    }

    public Path getWorldFolder() {
        return worldFolder;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public Commands getCommands() {
        return commands;
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isDedicatedServer() {
        return false;
    }

    public int getOperatorUserPermissionLevel() {
        return 4;
    }

    /** Operators get level 4, everyone else 0. */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? getOperatorUserPermissionLevel() : 0;
    }

    public void tickServer() {
        tickServer(() -> true);
    }

    /**
     * One tick: the payloads the client sent are handled, then the level advances its time and ticks its
     * block entities and entities (players included).
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        PacketDistributor.handleServerbound();
        overworld.tick();
    }

    public boolean saveAll() {
        return saveAll(false, true, true);
    }

    /** Writes the players' data and advancements and every dirty saved data of the level. */
    public boolean saveAll(boolean suppressLogs, boolean flush, boolean forced) {
        playerList.saveAll();
        overworld.save();
        return true;
    }
}
