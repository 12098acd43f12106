// Stand-in for Minecraft's ClientLevel (not the game's code): the client's view of the server's level (same blocks and entities, its own copies of the block entities), client side.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Level serverLevel) {
        super(true, serverLevel);
    }

    /** The players of this level as the client sees them (its own player and the others). */
    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer serverPlayer) {
                players.add(Minecraft.getInstance().getClientPlayer(serverPlayer));
            }
        }
        return players;
    }

    /** The entities to draw: server players are replaced by their client players. */
    public Iterable<Entity> entitiesForRendering() {
        List<Entity> shown = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            shown.add(entity instanceof ServerPlayer serverPlayer ? Minecraft.getInstance().getClientPlayer(serverPlayer) : entity);
        }
        return shown;
    }
}
