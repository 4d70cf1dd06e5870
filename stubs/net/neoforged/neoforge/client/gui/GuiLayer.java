// Stand-in for NeoForge's GuiLayer: one named part of the HUD, drawn each frame.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

@FunctionalInterface
public interface GuiLayer {
    void render(GuiGraphicsExtractor graphics, float partialTick);
}
