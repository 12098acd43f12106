// Stand-in for NeoForge's PermissionAPI (not the library): answers permission queries with each node's default resolver.
package net.neoforged.neoforge.server.permission;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public final class PermissionAPI {
    private static final Set<PermissionNode<?>> REGISTERED = new LinkedHashSet<>();

    private PermissionAPI() {
    }

    /** Gathers the nodes again with PermissionGatherEvent.Nodes on the game bus; the server calls it as it starts. */
    public static void initializePermissionAPI() {
        PermissionGatherEvent.Nodes event = NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes());
        REGISTERED.clear();
        REGISTERED.addAll(event.getNodes());
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        checkRegistered(node);
        return node.getDefaultResolver().resolve(player, player.getUUID(), context);
    }

    private static void checkRegistered(PermissionNode<?> node) {
        if (!REGISTERED.contains(node)) {
            throw new IllegalStateException("Attempted to query PermissionNode '" + node.getNodeName()
                    + "' which has not been registered.");
        }
    }
}
