// Stand-in for Occultism's SpiritTradeRecipe: a trading spirit turns the offered item into a weighted result.
package com.klikli_dev.occultism.crafting.recipe;

import com.klikli_dev.occultism.crafting.recipe.result.WeightedRecipeResult;
import com.klikli_dev.occultism.registry.OccultismRecipes;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class SpiritTradeRecipe implements Recipe<TraderRecipeInput> {
    private final Ingredient ingredient;
    private final String traderId;
    private final WeightedRecipeResult result;

    /** A trade of the spirit job {@code traderId} (empty: any trader). */
    public SpiritTradeRecipe(Ingredient ingredient, String traderId, WeightedRecipeResult result) {
        this.ingredient = ingredient;
        this.traderId = traderId;
        this.result = result;
    }

    @Override
    public boolean matches(TraderRecipeInput input, Level level) {
        return ingredient.test(input.item()) && (traderId.isEmpty() || traderId.equals(input.traderId()));
    }

    @Override
    public ItemStack assemble(TraderRecipeInput input) {
        return result.getStack().copy();
    }

    @Override
    public RecipeType<SpiritTradeRecipe> getType() {
        return OccultismRecipes.SPIRIT_TRADE_TYPE.get();
    }

    public WeightedRecipeResult getWeightedResult() {
        return result;
    }
}
