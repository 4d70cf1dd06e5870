// Stand-in for JEI's IRecipeType: a recipe type keyed by its uid.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

public interface IRecipeType<T> {
    Identifier getUid();

    Class<? extends T> getRecipeClass();
}
