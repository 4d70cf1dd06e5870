// Stand-in for JEI's ITooltipBuilder: collects the tooltip lines added to it.
package mezz.jei.api.gui.builder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ITooltipBuilder {
    private final List<Component> lines = new ArrayList<>();

    public void add(Component line) {
        lines.add(line);
    }

    public List<Component> lines() {
        return lines;
    }
}
