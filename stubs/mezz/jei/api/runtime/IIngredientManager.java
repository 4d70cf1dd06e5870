// Stand-in for JEI's IIngredientManager: records ingredients removed from the list at runtime.
package mezz.jei.api.runtime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mezz.jei.api.ingredients.IIngredientType;

public class IIngredientManager {
    private final List<Object> removed = new ArrayList<>();

    public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {
        removed.addAll(ingredients);
    }

    public List<Object> removed() {
        return removed;
    }
}
