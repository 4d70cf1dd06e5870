// Stand-in for JEI's RecipeType: an id plus the class of the recipes it shows.
package mezz.jei.api.recipe;

import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public record RecipeType<T>(Identifier uid, Class<? extends T> recipeClass) implements IRecipeType<T> {
    public static <T> RecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(Identifier.fromNamespaceAndPath(namespace, path), recipeClass);
    }

    /** Type of recipe holders; the holder class is the same for every recipe class. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <R extends Recipe<?>> RecipeType<RecipeHolder<R>> createHolderType(String namespace, String path) {
        return new RecipeType(Identifier.fromNamespaceAndPath(namespace, path), RecipeHolder.class);
    }

    @Override
    public Identifier getUid() {
        return uid;
    }

    @Override
    public Class<? extends T> getRecipeClass() {
        return recipeClass;
    }
}
