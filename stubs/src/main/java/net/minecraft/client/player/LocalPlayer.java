// Stand-in for Minecraft's LocalPlayer (not the game's code): the client's own player.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class LocalPlayer extends AbstractClientPlayer {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer source) {
        super(level, source);
        this.minecraft = minecraft;
    }

    /** Closes the menu on the server (after the payloads sent before it, as on one connection), then the screen here. */
    @Override
    public void closeContainer() {
        PacketDistributor.handleServerbound();
        source.doCloseContainer();
        clientSideCloseContainer();
    }

    /** Closes the screen and goes back to the inventory menu, without telling the server. */
    public void clientSideCloseContainer() {
        minecraft.setScreen(null);
        containerMenu = inventoryMenu;
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }
}
