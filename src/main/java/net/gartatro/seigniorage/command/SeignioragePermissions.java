/*
 * Defines the boolean permission node that gates currency invites and adds it when NeoForge
 * gathers permission nodes, so the PermissionAPI lookup in the command code can resolve it.
 */
package net.gartatro.seigniorage.command;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

@EventBusSubscriber(modid = "seigniorage", bus = EventBusSubscriber.Bus.GAME)
public final class SeignioragePermissions {
    /**
     * Unless a permission handler overrides it, the default resolver grants the node only to an
     * online player with permission level 2 or higher; an absent player gets false.
     */
    public static final PermissionNode<Boolean> CURRENCY_INVITE = new PermissionNode<>(
        "seigniorage",
        "command.currency.invite",
        PermissionTypes.BOOLEAN,
        (player, playerUuid, contexts) -> player != null && player.hasPermissions(2)
    ).setInformation(
        Component.literal("Invite players to a currency group"),
        Component.literal("Allows sending currency group invites as owner or admin.")
    );

    private SeignioragePermissions() {
    }

    @SubscribeEvent
    public static void registerNodes(PermissionGatherEvent.Nodes event) {
        event.addNodes(CURRENCY_INVITE);
    }
}
