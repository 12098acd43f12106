// Stand-in for Minecraft's EntitySelector (not the game's code): a parsed player name or UUID, resolved against the online players.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    @Nullable
    private final String playerName;
    @Nullable
    private final UUID entityUUID;

    public EntitySelector(@Nullable String playerName, @Nullable UUID entityUUID) {
        this.playerName = playerName;
        this.entityUUID = entityUUID;
    }

    /**
     * The game's version first checks the source's permission to use selectors, which here cannot
     * occur.
     */
    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = playerName != null
            ? source.getServer().getPlayerList().getPlayerByName(playerName)
            : source.getServer().getPlayerList().getPlayer(entityUUID);
        if (player == null) {
            throw EntityArgument.NO_PLAYERS_FOUND.create();
        }
        return player;
    }
}
