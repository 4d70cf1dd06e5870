// Stand-in for NeoForge's RegisterGuiLayersEvent: mods add their named HUD layers to the client's Gui.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    public void registerAboveAll(Identifier id, GuiLayer layer) {
        Minecraft.getInstance().gui.addLayer(id, layer);
    }
}
