// Stand-in for GuideME's LytSlotGrid: a width x height grid of ingredient slots.
package guideme.document.block;

import net.minecraft.world.item.crafting.Ingredient;

import org.jetbrains.annotations.Nullable;

/**
 * Stores bare ingredients and draws nothing, unlike GuideME's LytSlotGrid, which renders its
 * slots.
 */
public class LytSlotGrid extends LytBlock {
    private final int width;
    private final int height;
    private final Ingredient[] slots;

    public LytSlotGrid(int width, int height) {
        this.width = width;
        this.height = height;
        this.slots = new Ingredient[width * height];
    }

    public void setIngredient(int x, int y, Ingredient ingredient) {
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IndexOutOfBoundsException("Slot " + x + "," + y + " outside " + width + "x" + height);
        }
        slots[y * width + x] = ingredient;
    }

    public @Nullable Ingredient getIngredient(int x, int y) {
        return slots[y * width + x];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
