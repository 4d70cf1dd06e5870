// Stand-in for Occultism's WeightedRecipeResult: a result stack with its weight in a random roll.
package com.klikli_dev.occultism.crafting.recipe.result;

import net.minecraft.world.item.ItemStack;

public class WeightedRecipeResult {
    private final ItemStack stack;
    private final int weight;

    public WeightedRecipeResult(ItemStack stack, int weight) {
        this.stack = stack;
        this.weight = weight;
    }

    public ItemStack getStack() {
        return stack;
    }

    public int weight() {
        return weight;
    }
}
