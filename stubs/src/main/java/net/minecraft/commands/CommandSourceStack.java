// Stand-in for Minecraft's CommandSourceStack (not the game's code): who runs a command (a player or the console) and where its replies go.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(
        new LiteralMessage("A player is required to run this command here"));
    private static final int CONSOLE_PERMISSION_LEVEL = 4;

    private final MinecraftServer server;
    @Nullable
    private final ServerPlayer player;
    private final int permissionLevel;

    /**
     * A source for the given player (permission level taken from the player now), or for the
     * server console (level 4) when player is null.
     */
    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player) {
        this.server = server;
        this.player = player;
        this.permissionLevel = player != null ? player.getPermissionLevel() : CONSOLE_PERMISSION_LEVEL;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw ERROR_NOT_PLAYER.create();
        }
        return player;
    }

    public boolean isPlayer() {
        return player != null;
    }

    public String getTextName() {
        return player != null ? player.getGameProfile().getName() : "Server";
    }

    public ServerLevel getLevel() {
        return player != null ? player.serverLevel() : server.overworld();
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Sends the message to this source; broadcasting to other operators is not part of the stand-in. */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean allowLogging) {
        deliver(messageSupplier.get());
    }

    public void sendFailure(Component message) {
        deliver(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    private void deliver(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            System.out.println("[Server] " + message.getString());
        }
    }
}
