// Stand-in for Minecraft's RecipeMap: an immutable set of recipes, by id and by type.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public final class RecipeMap {
    public static final RecipeMap EMPTY = create(List.of());

    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey;
    private final Map<RecipeType<?>, List<RecipeHolder<?>>> byType;

    private RecipeMap(Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey, Map<RecipeType<?>, List<RecipeHolder<?>>> byType) {
        this.byKey = byKey;
        this.byType = byType;
    }

    /** A later recipe with the same id replaces an earlier one. */
    public static RecipeMap create(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : recipes) {
            // On a repeated id the LinkedHashMap keeps the first holder's position but the later
            // value; Minecraft's RecipeMap builds immutable maps and fails on a repeated id
            // instead.
            byKey.put(holder.id(), holder);
        }
        Map<RecipeType<?>, List<RecipeHolder<?>>> byType = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : byKey.values()) {
            byType.computeIfAbsent(holder.value().getType(), type -> new ArrayList<>()).add(holder);
        }
        return new RecipeMap(byKey, byType);
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Collection<RecipeHolder<T>> byType(RecipeType<T> type) {
        return (Collection<RecipeHolder<T>>) (Collection<?>) List.copyOf(byType.getOrDefault(type, List.of()));
    }

    public @Nullable RecipeHolder<?> byKey(ResourceKey<Recipe<?>> key) {
        return byKey.get(key);
    }

    public Collection<RecipeHolder<?>> values() {
        return List.copyOf(byKey.values());
    }

    /** The recipes of the type that match the input, in the order they were added. */
    public <I extends RecipeInput, T extends Recipe<I>> Stream<RecipeHolder<T>> getRecipesFor(RecipeType<T> type, I input, Level level) {
        return byType(type).stream().filter(holder -> holder.value().matches(input, level));
    }
}
