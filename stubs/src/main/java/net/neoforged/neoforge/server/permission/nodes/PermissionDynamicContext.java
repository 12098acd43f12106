// Stand-in for NeoForge's PermissionDynamicContext (not the library): one context value passed with a permission query.
package net.neoforged.neoforge.server.permission.nodes;

public record PermissionDynamicContext<T>(PermissionDynamicContextKey<T> key, T value) {
}
