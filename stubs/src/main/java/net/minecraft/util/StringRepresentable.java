// Stand-in for Minecraft's StringRepresentable (not the game's code): a value with a lower-case name for saving.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
