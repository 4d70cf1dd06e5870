// Stand-in for Minecraft's ItemStackRenderState: the item (and how it is shown) resolved for a frame;
// submitting it hands the item to the collector (which draws nothing).
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class ItemStackRenderState {
    ItemStack stack = ItemStack.EMPTY;
    @Nullable
    ItemDisplayContext displayContext;

    public void clear() {
        stack = ItemStack.EMPTY;
        displayContext = null;
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector, int lightCoords, int overlayCoords,
            int outlineColor) {
        if (!stack.isEmpty()) {
            collector.submitItem(pose, stack, displayContext, lightCoords);
        }
    }
}
