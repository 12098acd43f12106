// Stand-in for Minecraft's Clearable (not the game's code): something whose contents can be emptied.
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}
