// Stand-in for Occultism's CrushingRecipe: a crusher spirit of a fitting tier grinds an item into its result.
package com.klikli_dev.occultism.crafting.recipe;

import com.klikli_dev.occultism.registry.OccultismRecipes;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class CrushingRecipe implements Recipe<TieredSingleRecipeInput> {
    public static final int DEFAULT_CRUSHING_TIME = 200;

    private final Ingredient ingredient;
    private final ItemStack result;
    private final int crushingTime;
    private final int minTier;
    private final int maxTier;
    private final boolean ignoreCrushingMultiplier;

    /** {@code minTier}/{@code maxTier} of -1 leave that side of the tier range open. */
    public CrushingRecipe(Ingredient ingredient, ItemStack result, int crushingTime, int minTier, int maxTier,
                          boolean ignoreCrushingMultiplier) {
        this.ingredient = ingredient;
        this.result = result;
        this.crushingTime = crushingTime;
        this.minTier = minTier;
        this.maxTier = maxTier;
        this.ignoreCrushingMultiplier = ignoreCrushingMultiplier;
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

    @Override
    public RecipeType<CrushingRecipe> getType() {
        return OccultismRecipes.CRUSHING_TYPE.get();
    }

    public int getCrushingTime() {
        return crushingTime;
    }

    public boolean getIgnoreCrushingMultiplier() {
        return ignoreCrushingMultiplier;
    }
}
