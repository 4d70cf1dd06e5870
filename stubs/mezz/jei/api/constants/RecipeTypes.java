// Stand-in for JEI's RecipeTypes: JEI's own types for vanilla smelting and blasting.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmeltingRecipe;

public final class RecipeTypes {
    public static final RecipeType<RecipeHolder<SmeltingRecipe>> SMELTING = RecipeType.createHolderType("minecraft", "smelting");
    public static final RecipeType<RecipeHolder<BlastingRecipe>> BLASTING = RecipeType.createHolderType("minecraft", "blasting");

    private RecipeTypes() {}
}
