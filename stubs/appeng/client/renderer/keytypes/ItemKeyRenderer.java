// Stand-in for AE2's ItemKeyRenderer: draws item keys as their item (the stand-in's drawing records or draws nothing).
package appeng.client.renderer.keytypes;

import appeng.api.stacks.AEItemKey;
import appeng.client.api.AEKeyRenderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.Level;

public class ItemKeyRenderer implements AEKeyRenderer<AEItemKey, ItemStackRenderState> {
    private final ItemModelResolver models = new ItemModelResolver();

    @Override
    public void drawInGui(Minecraft minecraft, GuiGraphicsExtractor guiGraphics, int x, int y, AEItemKey what) {
        guiGraphics.fakeItem(what.getReadOnlyStack(), x, y);
    }

    @Override
    public Class<ItemStackRenderState> stateClass() {
        return ItemStackRenderState.class;
    }

    @Override
    public ItemStackRenderState createState() {
        return new ItemStackRenderState();
    }

    @Override
    public void extract(ItemStackRenderState state, AEItemKey what, Level level, int seed) {
        models.updateForTopItem(state, what.getReadOnlyStack(), ItemDisplayContext.FIXED, level, null, seed);
    }

    @Override
    public void submit(PoseStack poseStack, ItemStackRenderState state, SubmitNodeCollector collector, int lightCoords) {
        state.submit(poseStack, collector, lightCoords, 0, 0);
    }

    /**
     * Only the display name here; AE2 gives the item's full tooltip lines.
     */
    @Override
    public List<Component> getTooltip(AEItemKey what) {
        return List.of(what.getDisplayName());
    }
}
