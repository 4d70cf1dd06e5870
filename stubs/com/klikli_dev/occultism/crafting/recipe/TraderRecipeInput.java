// Stand-in for Occultism's TraderRecipeInput: one offered stack plus the trading spirit's job id.
package com.klikli_dev.occultism.crafting.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

public record TraderRecipeInput(ItemStack item, String traderId) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        if (index != 0) {
            throw new IllegalArgumentException("No item for index " + index);
        }
        return item;
    }

    @Override
    public int size() {
        return 1;
    }
}
