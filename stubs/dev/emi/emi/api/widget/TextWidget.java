// Stand-in for EMI's TextWidget: a line of text placed on a recipe page.
package dev.emi.emi.api.widget;

import net.minecraft.util.FormattedCharSequence;

public record TextWidget(FormattedCharSequence text, int x, int y, int color, boolean shadow) {
}
