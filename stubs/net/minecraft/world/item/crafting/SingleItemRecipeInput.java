// Stand-in helper (no Minecraft type of its own) for the one-stack recipe inputs: SingleRecipeInput and Occultism's tiered and trader inputs.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public interface SingleItemRecipeInput extends RecipeInput {
    ItemStack item();

    @Override
    default ItemStack getItem(int index) {
        if (index != 0) {
            throw new IllegalArgumentException("No item for index " + index);
        }
        return item();
    }

    @Override
    default int size() {
        return 1;
    }
}
