// Stand-in for AE2's AEKeyRenderer: how one key class is drawn in GUIs and in the world (the stand-in draws nothing).
package appeng.client.api;

import appeng.api.stacks.AEKey;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public interface AEKeyRenderer<T extends AEKey, S> {
    void drawInGui(Minecraft minecraft, GuiGraphicsExtractor guiGraphics, int x, int y, T what);

    Class<S> stateClass();

    S createState();

    /** Fills the render state for the key. */
    void extract(S state, T what, Level level, int seed);

    void submit(PoseStack poseStack, S state, SubmitNodeCollector collector, int lightCoords);

    List<Component> getTooltip(T what);
}
