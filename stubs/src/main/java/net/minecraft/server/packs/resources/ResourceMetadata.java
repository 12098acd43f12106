// Stand-in for Minecraft's ResourceMetadata (not the game's code): the .mcmeta data of a resource (always none here).
package net.minecraft.server.packs.resources;

public interface ResourceMetadata {
    ResourceMetadata EMPTY = new ResourceMetadata() {
    };
}
