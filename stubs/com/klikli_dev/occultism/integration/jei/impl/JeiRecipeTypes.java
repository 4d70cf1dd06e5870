// Stand-in for Occultism's JeiRecipeTypes: the JEI recipe types of Occultism's recipes.
package com.klikli_dev.occultism.integration.jei.impl;

import com.klikli_dev.occultism.Occultism;
import com.klikli_dev.occultism.crafting.recipe.CrushingRecipe;
import com.klikli_dev.occultism.crafting.recipe.CrystallizeRecipe;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;
import com.klikli_dev.occultism.crafting.recipe.SpiritTradeRecipe;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.item.crafting.RecipeHolder;

public final class JeiRecipeTypes {
    public static final RecipeType<RecipeHolder<RitualRecipe>> RITUAL = RecipeType.createHolderType(Occultism.MODID, "ritual");
    public static final RecipeType<RecipeHolder<CrushingRecipe>> CRUSHING = RecipeType.createHolderType(Occultism.MODID, "crushing");
    public static final RecipeType<RecipeHolder<CrystallizeRecipe>> CRYSTALLIZE = RecipeType.createHolderType(Occultism.MODID, "crystallize");
    public static final RecipeType<RecipeHolder<SpiritTradeRecipe>> SPIRIT_TRADE = RecipeType.createHolderType(Occultism.MODID, "spirit_trade");

    private JeiRecipeTypes() {}
}
