// Stand-in for Minecraft's FormattedCharSequence: a line of styled text ready to draw.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/**
 * Exposes plain text and one style, unlike Minecraft's version, which feeds characters to a sink
 * through accept.
 */
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = forward("", Style.EMPTY);

    String getText();

    Style getStyle();

    static FormattedCharSequence forward(String text, Style style) {
        return new FormattedCharSequence() {
            public String getText() {
                return text;
            }

            public Style getStyle() {
                return style;
            }

            public String toString() {
                return text;
            }
        };
    }
}
