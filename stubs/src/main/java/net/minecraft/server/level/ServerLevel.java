// Stand-in for Minecraft's ServerLevel (not the game's code): the server's side of a level; it ticks time,
// block entities and entities, and keeps the level's saved data, blocks and block entities in the world folder.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    @Nullable
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    /** A level without a server (tests of saved data). */
    public ServerLevel(DimensionDataStorage dataStorage) {
        this(null, dataStorage);
    }

    public ServerLevel(@Nullable MinecraftServer server, DimensionDataStorage dataStorage) {
        super(false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    @Nullable
    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : getAllEntities()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * One tick: game and day time advance, block entities tick, then every entity ticks, each
     * followed by EntityTickEvent.Post; last, the clients get the changed blocks' update packets.
     */
    public void tick() {
        setGameTime(getGameTime() + 1);
        setDayTime(getDayTime() + 1);
        tickBlockEntities();
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) {
                continue;
            }
            entity.setOldPosAndRot();
            entity.tickCount++;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        broadcastChanges();
    }

    /** Writes the dirty saved data, and the time, blocks and block entities into {@code <world>/level.dat}. */
    public void save() {
        dataStorage.save();
        if (server != null) {
            CompoundTag level = new CompoundTag();
            level.putLong("game_time", getGameTime());
            level.putLong("day_time", getDayTime());
            level.put("blocks", saveBlocks());
            try {
                NbtIo.write(level, server.getWorldFolder().resolve("level.dat"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Reads back what save wrote, if the world folder has it. */
    public void load() {
        Path file = server == null ? null : server.getWorldFolder().resolve("level.dat");
        if (file == null || !Files.exists(file)) {
            return;
        }
        try {
            CompoundTag level = NbtIo.read(file);
            setGameTime(level.getLong("game_time"));
            setDayTime(level.getLong("day_time"));
            loadBlocks(level.getList("blocks", Tag.TAG_COMPOUND));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
