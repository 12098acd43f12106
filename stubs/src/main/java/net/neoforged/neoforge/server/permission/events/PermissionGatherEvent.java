// Stand-in for NeoForge's PermissionGatherEvent (not the library): posted on the game bus when the server starts so that mods name their permission nodes.
package net.neoforged.neoforge.server.permission.events;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

/**
 * Only the Nodes event is imitated; NeoForge also defines a Handler event for choosing the
 * permission handler.
 */
public abstract class PermissionGatherEvent extends Event {
    protected PermissionGatherEvent() {
    }

    public static class Nodes extends PermissionGatherEvent {
        private final Set<PermissionNode<?>> nodes = new LinkedHashSet<>();

        public Nodes() {
        }

        public void addNodes(PermissionNode<?>... toAdd) {
            for (PermissionNode<?> node : toAdd) {
                for (PermissionNode<?> existing : nodes) {
                    if (existing.getNodeName().equals(node.getNodeName())) {
                        throw new IllegalArgumentException("Tried to register duplicate PermissionNode '" + node.getNodeName() + "'");
                    }
                }
                nodes.add(node);
            }
        }

        public Collection<PermissionNode<?>> getNodes() {
            return Collections.unmodifiableSet(nodes);
        }
    }
}
