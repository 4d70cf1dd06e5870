// Stand-in for Occultism's CrystallizeRecipe: a crystallizer spirit of a fitting tier grows an item into its result.
package com.klikli_dev.occultism.crafting.recipe;

import com.klikli_dev.occultism.registry.OccultismRecipes;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;

public class CrystallizeRecipe extends TieredItemRecipe {
    public static final int DEFAULT_CRYSTALLIZE_TIME = 200;

    /** {@code minTier}/{@code maxTier} of -1 leave that side of the tier range open. */
    public CrystallizeRecipe(Ingredient ingredient, ItemStack result, int crystallizeTime, int minTier, int maxTier,
                          boolean ignoreCrystallizeMultiplier) {
        super(ingredient, result, crystallizeTime, minTier, maxTier, ignoreCrystallizeMultiplier);
    }

    @Override
    public RecipeType<CrystallizeRecipe> getType() {
        return OccultismRecipes.CRYSTALLIZE_TYPE.get();
    }

    public int getCrystallizeTime() {
        return time;
    }

    public boolean getIgnoreCrystallizeMultiplier() {
        return ignoreMultiplier;
    }
}
