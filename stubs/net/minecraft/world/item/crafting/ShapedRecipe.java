// Stand-in for Minecraft's ShapedRecipe: a fixed width x height pattern of ingredients (empty cells must be empty).
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> ingredients;
    private final ItemStack result;

    public ShapedRecipe(int width, int height, List<Optional<Ingredient>> ingredients, ItemStack result) {
        if (ingredients.size() != width * height) {
            throw new IllegalArgumentException("Pattern of " + width + "x" + height + " needs " + width * height + " cells");
        }
        this.width = width;
        this.height = height;
        this.ingredients = List.copyOf(ingredients);
        this.result = result.copy();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<Optional<Ingredient>> getIngredients() {
        return ingredients;
    }

    /** Matches when the pattern fits somewhere in the grid (as is or mirrored) and every other cell is empty. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Minecraft compares a trimmed input against the pattern at its exact size; this stub
        // slides the pattern across the untrimmed grid instead.
        for (int dx = 0; dx + width <= input.width(); dx++) {
            for (int dy = 0; dy + height <= input.height(); dy++) {
                if (matchesAt(input, dx, dy, false) || matchesAt(input, dx, dy, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesAt(CraftingInput input, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < input.width(); x++) {
            for (int y = 0; y < input.height(); y++) {
                ItemStack stack = input.getItem(x, y);
                int px = x - dx;
                int py = y - dy;
                Optional<Ingredient> cell = px >= 0 && px < width && py >= 0 && py < height
                        ? ingredients.get((mirrored ? width - 1 - px : px) + py * width) : Optional.empty();
                if (cell.isPresent() ? !cell.get().test(stack) : !stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.copy();
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(ingredients.stream().flatMap(Optional::stream).toList());
    }
}
