// Stand-in for Minecraft's Tooltip (not the game's code): the text shown when a widget is hovered.
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    public static Tooltip create(Component message, @Nullable Component narration) {
        return new Tooltip(message);
    }

    public Component getMessage() {
        return message;
    }
}
