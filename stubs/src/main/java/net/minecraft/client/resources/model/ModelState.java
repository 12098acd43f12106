// Stand-in for Minecraft's ModelState (not the game's code): the rotation a model is baked with (identity here).
package net.minecraft.client.resources.model;

public interface ModelState {
    default boolean isUvLocked() {
        return false;
    }
}
