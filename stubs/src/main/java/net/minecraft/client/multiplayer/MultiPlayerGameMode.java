// Stand-in for Minecraft's MultiPlayerGameMode (not the game's code): sends the client's slot clicks to its player's menu on the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The click acts on the server's menu, whose changes then reach the client's copy. */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        ServerPlayer serverPlayer = minecraft.getServerPlayer();
        if (serverPlayer == null) {
            return;
        }
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId != containerId) {
            return;
        }
        menu.clicked(slotId, mouseButton, clickType, serverPlayer);
        menu.broadcastChanges();
    }
}
