// Stand-in for Minecraft's Component (not the game's code): a piece of chat text with its style and siblings.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    /** The text of this piece alone, translated where it is a translation key. */
    String contents();

    Style getStyle();

    List<Component> getSiblings();

    default String getString() {
        StringBuilder text = new StringBuilder(contents());
        getSiblings().forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    /** The text as one run of styled characters, for drawing. */
    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString(), getStyle());
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(this::contents).setStyle(getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(() -> text);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(() -> {
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                shown[i] = args[i] instanceof Component component ? component.getString() : args[i];
            }
            String pattern = net.minecraft.locale.Language.getInstance().getOrDefault(key);
            try {
                return String.format(pattern, shown);
            } catch (java.util.IllegalFormatException e) {
                return pattern;
            }
        });
    }
}
