// Stand-in for Minecraft's BlastingRecipe: a cooking recipe of a blast furnace.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class BlastingRecipe extends AbstractCookingRecipe {
    public BlastingRecipe(Ingredient input, ItemStack result, int cookingTime) {
        super(input, result, cookingTime);
    }

    @Override
    public RecipeType<BlastingRecipe> getType() {
        return RecipeType.BLASTING;
    }
}
