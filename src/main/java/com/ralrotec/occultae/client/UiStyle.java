package com.ralrotec.occultae.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The screens' shared flat dark look: framed boxes, windows, slot frames and buttons. */
final class UiStyle {

    static final int BORDER = 0xFF3C3C4A, SLOT = 0xFF16161C, PANEL = 0xFF24242C, ACCENT = 0xFF9D8CFF;

    private UiStyle() {
    }

    static Button.Builder button(Component label, Button.OnPress onPress) {
        return Button.builder(label, onPress);
    }

    /** The window background: a panel with a one-pixel border. */
    static void window(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1) {
        box(graphics, x0, y0, x1, y1, BORDER, PANEL);
    }

    /** A filled box with a one-pixel border. */
    static void box(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int border, int fill) {
        graphics.fill(x0, y0, x1, y1, border);
        graphics.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1, fill);
    }

    /** The 18x18 frame around a 16x16 slot at (x, y); ghost filter slots get the accent border. */
    static void slot(GuiGraphicsExtractor graphics, int x, int y, boolean filter) {
        box(graphics, x - 1, y - 1, x + 17, y + 17, filter ? ACCENT : BORDER, SLOT);
    }
}
