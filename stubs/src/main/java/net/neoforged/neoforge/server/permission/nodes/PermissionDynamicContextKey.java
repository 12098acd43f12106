// Stand-in for NeoForge's PermissionDynamicContextKey (not the library): names a kind of context value a permission query can carry.
package net.neoforged.neoforge.server.permission.nodes;

public record PermissionDynamicContextKey<T>(Class<T> typeToken, String name) {
}
