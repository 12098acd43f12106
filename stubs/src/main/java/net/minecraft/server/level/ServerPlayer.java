// Stand-in for Minecraft's ServerPlayer (not the game's code): the server's player. It opens menus (handing the
// client the extra data), receives system messages, has a permission level and advancements.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    /** Stand-in hook: called with every system message any server player receives (the example prints them). */
    public static BiConsumer<ServerPlayer, Component> messageListener = (player, message) -> {
    };

    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private final List<Component> receivedMessages = new ArrayList<>();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, BlockPos.containing(0.5D, 64.0D, 0.5D), 0.0F, gameProfile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public PlayerAdvancements getAdvancements() {
        return server.getPlayerList().getPlayerAdvancements(this);
    }

    public int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    @Override
    public boolean isCreative() {
        return gameMode.isCreative();
    }

    // ---- chat ----

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** Keeps the message in this player's received list and passes it to messageListener. */
    public void sendSystemMessage(Component message, boolean overlay) {
        receivedMessages.add(message);
        messageListener.accept(this, message);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    /** Stand-in helper: every system message this player has received, oldest first. */
    public List<Component> getReceivedMessages() {
        return receivedMessages;
    }

    // ---- menus ----

    public void nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, buffer -> {
        });
    }

    /**
     * Closes any open menu, builds the server menu, writes the extra data into a fresh buffer and hands
     * menu type, title and buffer to the client, which builds its copy and opens the screen.
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        extraDataWriter.accept(buffer);
        this.containerMenu = menu;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null) {
            minecraft.openMenuFromServer(this, containerCounter, menu.getType(), provider.getDisplayName(), buffer);
        }
        return OptionalInt.of(containerCounter);
    }

    /** Closes the open menu on the server and, when this is the client's player, the client's screen. */
    @Override
    public void closeContainer() {
        doCloseContainer();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.player != null && minecraft.player.getUUID().equals(getUUID())) {
            minecraft.player.clientSideCloseContainer();
        }
    }

    /** The server side of closing: the menu's removed runs and the inventory menu is current again. */
    public void doCloseContainer() {
        if (containerMenu != inventoryMenu) {
            containerMenu.removed(this);
        }
        this.containerMenu = inventoryMenu;
    }

    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }

    @Override
    public String toString() {
        return "ServerPlayer[" + getGameProfile().getName() + ", id " + getId() + "]";
    }
}
