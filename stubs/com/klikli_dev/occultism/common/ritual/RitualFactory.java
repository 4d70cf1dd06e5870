// Stand-in for Occultism's RitualFactory: makes the ritual of a recipe, registered under the recipe's ritual type.
package com.klikli_dev.occultism.common.ritual;

import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;

import java.util.function.Function;

public class RitualFactory {
    private final Function<RitualRecipe, ? extends Ritual> constructor;

    public RitualFactory(Function<RitualRecipe, ? extends Ritual> constructor) {
        this.constructor = constructor;
    }

    public Ritual create(RitualRecipe recipe) {
        return constructor.apply(recipe);
    }
}
