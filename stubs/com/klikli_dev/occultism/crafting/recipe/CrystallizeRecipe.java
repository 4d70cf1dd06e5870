// Stand-in for Occultism's CrystallizeRecipe: a crystallizer spirit of a fitting tier grows an item into its result.
package com.klikli_dev.occultism.crafting.recipe;

import com.klikli_dev.occultism.registry.OccultismRecipes;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class CrystallizeRecipe implements Recipe<TieredSingleRecipeInput> {
    public static final int DEFAULT_CRYSTALLIZE_TIME = 200;

    private final Ingredient ingredient;
    private final ItemStack result;
    private final int crystallizeTime;
    private final int minTier;
    private final int maxTier;
    private final boolean ignoreCrystallizeMultiplier;

    /** {@code minTier}/{@code maxTier} of -1 leave that side of the tier range open. */
    public CrystallizeRecipe(Ingredient ingredient, ItemStack result, int crystallizeTime, int minTier, int maxTier,
                          boolean ignoreCrystallizeMultiplier) {
        this.ingredient = ingredient;
        this.result = result;
        this.crystallizeTime = crystallizeTime;
        this.minTier = minTier;
        this.maxTier = maxTier;
        this.ignoreCrystallizeMultiplier = ignoreCrystallizeMultiplier;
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
    public RecipeType<CrystallizeRecipe> getType() {
        return OccultismRecipes.CRYSTALLIZE_TYPE.get();
    }

    public int getCrystallizeTime() {
        return crystallizeTime;
    }

    public boolean getIgnoreCrystallizeMultiplier() {
        return ignoreCrystallizeMultiplier;
    }
}
