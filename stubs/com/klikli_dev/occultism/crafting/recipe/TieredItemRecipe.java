// Stand-in helper (no Occultism class of its own) for CrushingRecipe and CrystallizeRecipe: a spirit of a fitting tier works an item into its result.
package com.klikli_dev.occultism.crafting.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;

public abstract class TieredItemRecipe implements Recipe<TieredSingleRecipeInput> {
    private final Ingredient ingredient;
    private final ItemStack result;
    protected final int time;
    private final int minTier;
    private final int maxTier;
    protected final boolean ignoreMultiplier;

    protected TieredItemRecipe(Ingredient ingredient, ItemStack result, int time, int minTier, int maxTier, boolean ignoreMultiplier) {
        this.ingredient = ingredient;
        this.result = result;
        this.time = time;
        this.minTier = minTier;
        this.maxTier = maxTier;
        this.ignoreMultiplier = ignoreMultiplier;
    }

    @Override
    public boolean matches(TieredSingleRecipeInput input, Level level) {
        return ingredient.test(input.item())
                && (minTier < 0 || input.tier() >= minTier)
                && (maxTier < 0 || input.tier() <= maxTier);
    }

    @Override
    public ItemStack assemble(TieredSingleRecipeInput input) {
        return result.copy();
    }
}
