// Stand-in for Minecraft's NarratedElementType (not the game's code): the kinds of narration text.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE,
    POSITION,
    HINT,
    USAGE
}
