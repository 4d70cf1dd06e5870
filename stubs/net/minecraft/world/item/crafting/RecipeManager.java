// Stand-in for Minecraft's RecipeManager: the server's recipes; a run or test adds them.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private RecipeMap recipes = RecipeMap.EMPTY;

    public RecipeMap recipeMap() {
        return recipes;
    }

    /** Adds (or replaces, by id) a recipe. */
    public void add(RecipeHolder<?> holder) {
        List<RecipeHolder<?>> all = new ArrayList<>(recipes.values());
        all.add(holder);
        recipes = RecipeMap.create(all);
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return input.isEmpty() ? Optional.empty() : recipes.getRecipesFor(type, input, level).findFirst();
    }
}
