// Stand-in for EMI's SlotWidget: an ingredient slot on a recipe page with extra tooltip lines.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.stack.EmiIngredient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Records its stack, position and tooltip but draws nothing, unlike EMI's SlotWidget.
 */
public class SlotWidget {
    private final EmiIngredient stack;
    private final int x;
    private final int y;
    private final List<Component> tooltip = new ArrayList<>();

    public SlotWidget(EmiIngredient stack, int x, int y) {
        this.stack = stack;
        this.x = x;
        this.y = y;
    }

    public SlotWidget appendTooltip(Component line) {
        tooltip.add(line);
        return this;
    }

    public EmiIngredient stack() {
        return stack;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public List<Component> tooltip() {
        return tooltip;
    }
}
