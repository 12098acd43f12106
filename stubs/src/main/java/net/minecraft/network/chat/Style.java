// Stand-in for Minecraft's Style (not the game's code): colour, weight and events of a piece of text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean bold, boolean italic, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, false, null, null);

    public Style withColor(int rgb) {
        return new Style(rgb, bold, italic, clickEvent, hoverEvent);
    }

    public Style withColor(ChatFormatting formatting) {
        return formatting.isColor() ? withColor(formatting.getColor()) : this;
    }

    /**
     * Null throws on unboxing here, while the game treats null as unset.
     */
    public Style withBold(Boolean value) {
        return new Style(color, value, italic, clickEvent, hoverEvent);
    }

    public Style withItalic(Boolean value) {
        return new Style(color, bold, value, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, bold, italic, event, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(color, bold, italic, clickEvent, event);
    }

    public Style applyFormat(ChatFormatting formatting) {
        return switch (formatting) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            // Other formats that are not colours, RESET included, change nothing here, unlike the
            // game.
            default -> withColor(formatting);
        };
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }
}
