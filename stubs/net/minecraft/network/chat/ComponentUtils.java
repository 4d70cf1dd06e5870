// Stand-in for Minecraft's ComponentUtils: joins components into one.
package net.minecraft.network.chat;

import java.util.Collection;
import java.util.function.Function;

public final class ComponentUtils {
    private ComponentUtils() {
    }

    public static <T> Component formatList(Collection<? extends T> elements, Function<T, Component> toComponent) {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (T element : elements) {
            if (!first) {
                out.append(Component.literal(", ").withStyle(Style.EMPTY.withColor(net.minecraft.ChatFormatting.GRAY)));
            }
            out.append(toComponent.apply(element));
            first = false;
        }
        return out;
    }
}
