// Stand-in for Minecraft's Gui (the HUD, with NeoForge's layer list): draws its named layers in order, each wrapped
// in RenderGuiLayerEvent.Pre (cancelled: skipped this frame); the frame's graphics record the layers drawn.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();

    public void addLayer(Identifier id, GuiLayer layer) {
        if (layers.putIfAbsent(id, layer) != null) {
            throw new IllegalStateException("Duplicate GUI layer " + id);
        }
    }

    public void render(GuiGraphicsExtractor graphics, float partialTick) {
        layers.forEach((id, layer) -> {
            if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(id)).isCanceled()) {
                layer.render(graphics, partialTick);
                graphics.layers().add(id);
            }
        });
    }
}
