// Stand-in for Minecraft's ItemModelResolver: fills an item render state from a stack.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ItemModelResolver {
    /**
     * Ignores level, owner and seed, which Minecraft passes on when resolving the item model.
     */
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
            @Nullable Level level, @Nullable LivingEntity owner, int seed) {
        state.clear();
        if (!stack.isEmpty()) {
            state.stack = stack.copy();
            state.displayContext = displayContext;
        }
    }
}
