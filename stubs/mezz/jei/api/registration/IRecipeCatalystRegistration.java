// Stand-in for JEI's IRecipeCatalystRegistration: records which items are catalysts for which recipe types.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.world.level.ItemLike;

public class IRecipeCatalystRegistration {
    private final Map<IRecipeType<?>, List<ItemLike>> catalysts = new LinkedHashMap<>();

    public void addRecipeCatalyst(ItemLike catalyst, IRecipeType<?>... types) {
        for (IRecipeType<?> type : types) {
            catalysts.computeIfAbsent(type, key -> new ArrayList<>()).add(catalyst);
        }
    }

    /**
     * Not in JEI's API; a type with no catalysts gives an empty list.
     */
    public List<ItemLike> catalysts(IRecipeType<?> type) {
        return catalysts.getOrDefault(type, List.of());
    }
}
