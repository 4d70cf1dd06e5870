// Stand-in for Occultism's CrushingRecipe: a crusher spirit of a fitting tier grinds an item into its result.
package com.klikli_dev.occultism.crafting.recipe;

import com.klikli_dev.occultism.registry.OccultismRecipes;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;

public class CrushingRecipe extends TieredItemRecipe {
    public static final int DEFAULT_CRUSHING_TIME = 200;

    /** {@code minTier}/{@code maxTier} of -1 leave that side of the tier range open. */
    public CrushingRecipe(Ingredient ingredient, ItemStack result, int crushingTime, int minTier, int maxTier,
                          boolean ignoreCrushingMultiplier) {
        super(ingredient, result, crushingTime, minTier, maxTier, ignoreCrushingMultiplier);
    }

    @Override
    public RecipeType<CrushingRecipe> getType() {
        return OccultismRecipes.CRUSHING_TYPE.get();
    }

    public int getCrushingTime() {
        return time;
    }

    public boolean getIgnoreCrushingMultiplier() {
        return ignoreMultiplier;
    }
}
