// Stand-in for JEI's IRecipeCategoryRegistration: records the categories a plugin adds.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.IRecipeCategory;

public class IRecipeCategoryRegistration {
    private final IJeiHelpers jeiHelpers = new IJeiHelpers();
    private final List<IRecipeCategory<?>> categories = new ArrayList<>();

    public void addRecipeCategories(IRecipeCategory<?>... added) {
        categories.addAll(List.of(added));
    }

    public IJeiHelpers getJeiHelpers() {
        return jeiHelpers;
    }

    /**
     * Not in JEI's API; returns the live list, in registration order.
     */
    public List<IRecipeCategory<?>> categories() {
        return categories;
    }
}
