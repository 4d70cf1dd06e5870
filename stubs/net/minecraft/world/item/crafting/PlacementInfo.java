// Stand-in for Minecraft's PlacementInfo: the ingredients a recipe places into a grid, in order.
package net.minecraft.world.item.crafting;

import java.util.List;

public final class PlacementInfo {
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of(), true);

    private final List<Ingredient> ingredients;
    private final boolean impossibleToPlace;

    private PlacementInfo(List<Ingredient> ingredients, boolean impossibleToPlace) {
        this.ingredients = ingredients;
        this.impossibleToPlace = impossibleToPlace;
    }

    /** Not placeable when any ingredient accepts nothing. */
    public static PlacementInfo create(List<Ingredient> ingredients) {
        return ingredients.stream().anyMatch(Ingredient::isEmpty) ? NOT_PLACEABLE : new PlacementInfo(List.copyOf(ingredients), false);
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    public boolean isImpossibleToPlace() {
        return impossibleToPlace;
    }
}
