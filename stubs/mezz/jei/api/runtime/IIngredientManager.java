// Stand-in for JEI's IIngredientManager: the ingredient list (one stack per registered item), less what plugins remove at runtime.
package mezz.jei.api.runtime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public class IIngredientManager {
    private final List<ItemStack> ingredients = new ArrayList<>(BuiltInRegistries.ITEM.stream()
            .map(ItemStack::new).filter(stack -> !stack.isEmpty()).toList());

    public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> removed) {
        ingredients.removeIf(stack -> removed.stream().anyMatch(ingredient -> ingredient instanceof ItemStack other
                && ItemStack.isSameItemSameComponents(stack, other)));
    }

    /** The stacks the ingredient list shows. */
    public List<ItemStack> ingredients() {
        return ingredients;
    }
}
