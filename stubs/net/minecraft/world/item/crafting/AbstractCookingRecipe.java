// Stand-in for Minecraft's AbstractCookingRecipe: one ingredient cooked into a result over a number of ticks.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    private final Ingredient input;
    private final ItemStack result;
    private final int cookingTime;

    protected AbstractCookingRecipe(Ingredient input, ItemStack result, int cookingTime) {
        this.input = input;
        this.result = result.copy();
        this.cookingTime = cookingTime;
    }

    public Ingredient input() {
        return input;
    }

    public int cookingTime() {
        return cookingTime;
    }

    @Override
    public boolean matches(SingleRecipeInput single, Level level) {
        return input.test(single.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput single) {
        return result.copy();
    }

    @Override
    public abstract RecipeType<? extends AbstractCookingRecipe> getType();
}
