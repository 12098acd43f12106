// Stand-in for Minecraft's NarrationElementOutput (not the game's code): takes narration text and keeps nothing.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    default void add(NarratedElementType type, Component contents) {
    }

    default void add(NarratedElementType type, String contents) {
    }
}
