// Stand-in for GuideME's LytStandardRecipeBox: a recipe box with title, icon, input grid, output and lines below.
package guideme.document.block.recipes;

import guideme.document.block.LytBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the builder's parts as plain fields and lays out nothing, while GuideME's recipe box
 * arranges them into a rendered layout.
 */
public class LytStandardRecipeBox<T extends RecipeHolder<?>> extends LytBlock {
    private final T recipe;
    private final String title;
    private final ItemStack icon;
    private final @Nullable LytBlock input;
    private final @Nullable RecipeHolder<?> outputSource;
    private final List<LytBlock> bottom;

    private LytStandardRecipeBox(T recipe, Builder builder) {
        this.recipe = recipe;
        this.title = builder.title;
        this.icon = builder.icon;
        this.input = builder.input;
        this.outputSource = builder.outputSource;
        this.bottom = List.copyOf(builder.bottom);
    }

    public static Builder builder() {
        return new Builder();
    }

    public T getRecipe() {
        return recipe;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getIcon() {
        return icon;
    }

    public @Nullable LytBlock getInput() {
        return input;
    }

    /** The recipe whose result is shown as the output. */
    public @Nullable RecipeHolder<?> getOutputSource() {
        return outputSource;
    }

    public List<LytBlock> getBottom() {
        return bottom;
    }

    public static class Builder {
        private String title = "";
        private ItemStack icon = ItemStack.EMPTY;
        private @Nullable LytBlock input;
        private @Nullable RecipeHolder<?> outputSource;
        private final List<LytBlock> bottom = new ArrayList<>();

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder icon(ItemStack icon) {
            this.icon = icon;
            return this;
        }

        public Builder input(LytBlock input) {
            this.input = input;
            return this;
        }

        public Builder outputFromResultOf(RecipeHolder<?> recipe) {
            this.outputSource = recipe;
            return this;
        }

        public Builder addBottom(LytBlock block) {
            bottom.add(block);
            return this;
        }

        public <T extends RecipeHolder<?>> LytStandardRecipeBox<T> build(T recipe) {
            return new LytStandardRecipeBox<>(recipe, this);
        }
    }
}
