// Stand-in for Minecraft's ServerLevel (not the game's code): the server's side of a level; it ticks time,
// block entities and entities, and keeps the level's saved data in the world folder.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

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
     * followed by EntityTickEvent.Post.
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
    }

    /** Writes the dirty saved data. */
    public void save() {
        dataStorage.save();
    }
}
