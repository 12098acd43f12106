// Stand-in for NeoForge's PermissionTypes (not the library): the built-in permission value types.
package net.neoforged.neoforge.server.permission.nodes;

public final class PermissionTypes {
    public static final PermissionType<Boolean> BOOLEAN = new PermissionType<>(Boolean.class, "Boolean");

    private PermissionTypes() {
    }
}
