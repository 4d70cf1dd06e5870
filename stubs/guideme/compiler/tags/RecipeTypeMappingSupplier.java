// Stand-in for GuideME's RecipeTypeMappingSupplier: tells the guide how to show recipes of given recipe types.
package guideme.compiler.tags;

import guideme.document.block.LytBlock;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

import org.jetbrains.annotations.Nullable;

public interface RecipeTypeMappingSupplier {
    void collect(RecipeTypeMappings mappings);

    /** Records the block factory added for each recipe type. */
    class RecipeTypeMappings {
        private final Map<RecipeType<?>, Function<RecipeHolder<?>, ? extends LytBlock>> factories = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        public <T extends Recipe<?>> void add(RecipeType<T> type, Function<RecipeHolder<T>, ? extends LytBlock> factory) {
            factories.put(type, holder -> factory.apply((RecipeHolder<T>) holder));
        }

        /** The guide block for a recipe, or null when no factory is mapped for its type. */
        public @Nullable LytBlock blockFor(RecipeHolder<?> holder) {
            Function<RecipeHolder<?>, ? extends LytBlock> factory = factories.get(holder.value().getType());
            return factory == null ? null : factory.apply(holder);
        }
    }
}
