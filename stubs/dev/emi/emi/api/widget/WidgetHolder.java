// Stand-in for EMI's WidgetHolder: records the text and slot widgets a recipe page adds.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.stack.EmiIngredient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * This stub only records the widgets added, and nothing is drawn, while EMI renders them on the
 * recipe page.
 */
public class WidgetHolder {
    private final List<TextWidget> texts = new ArrayList<>();
    private final List<SlotWidget> slots = new ArrayList<>();

    public TextWidget addText(FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        TextWidget widget = new TextWidget(text, x, y, color, shadow);
        texts.add(widget);
        return widget;
    }

    public TextWidget addText(Component text, int x, int y, int color, boolean shadow) {
        return addText(text.getVisualOrderText(), x, y, color, shadow);
    }

    public SlotWidget addSlot(EmiIngredient stack, int x, int y) {
        SlotWidget widget = new SlotWidget(stack, x, y);
        slots.add(widget);
        return widget;
    }

    public List<TextWidget> texts() {
        return texts;
    }

    public List<SlotWidget> slots() {
        return slots;
    }
}
