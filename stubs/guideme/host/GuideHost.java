// Stand-in for GuideME itself: loads the RecipeTypeMappingSupplier services and builds a guide page's block for a recipe.
package guideme.host;

import guideme.compiler.tags.RecipeTypeMappingSupplier;
import guideme.document.block.LytBlock;

import java.util.ServiceLoader;

import net.minecraft.world.item.crafting.RecipeHolder;

import org.jetbrains.annotations.Nullable;

public final class GuideHost {
    private GuideHost() {
    }

    /** The block a guide page shows for a recipe (a recipe tag), or null when no supplier maps its type. */
    @Nullable
    public static LytBlock recipeBlock(RecipeHolder<?> recipe) {
        RecipeTypeMappingSupplier.RecipeTypeMappings mappings = new RecipeTypeMappingSupplier.RecipeTypeMappings();
        ServiceLoader.load(RecipeTypeMappingSupplier.class).forEach(supplier -> supplier.collect(mappings));
        return mappings.blockFor(recipe);
    }
}
