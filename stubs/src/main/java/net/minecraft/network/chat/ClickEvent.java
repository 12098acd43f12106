// Stand-in for Minecraft's ClickEvent (not the game's code): what clicking a piece of chat does.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action {
        RUN_COMMAND,
        SUGGEST_COMMAND
    }

    public Action getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }
}
