package com.ralrotec.occultae.pattern;

import com.klikli_dev.occultism.registry.OccultismRecipes;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

/**
 * Acesso uniforme às receitas para os dois lados.
 *
 * <p>O servidor lê o mapa de receitas do próprio level; o cliente lê o
 * {@link RecipeMap} recebido por {@link #setClientRecipes}.
 */
public final class Recipes {
    /**
     * volatile makes a map set on one thread visible to readers on another. The map starts EMPTY,
     * so lookups before the first sync find nothing instead of failing.
     */
    private static volatile RecipeMap clientRecipes = RecipeMap.EMPTY;

    private Recipes() {}

    /** Envia ao cliente as receitas de ritual, spirit fire e crafting. */
    public static void sendToClients(OnDatapackSyncEvent event) {
        // The client's lookups through map only see the types sent here. Crafting is included
        // because PaimonPattern.all also runs on the client.
        event.sendRecipes(
            OccultismRecipes.RITUAL_TYPE.get(),
            OccultismRecipes.SPIRIT_FIRE_TYPE.get(),
            RecipeType.CRAFTING
        );
    }

    /** Recebe o mapa de receitas do lado cliente. */
    public static void setClientRecipes(RecipeMap recipes) {
        clientRecipes = recipes;
        // Caches built from the previous map would otherwise stay stale until the next tag sync.
        RitualCache.clear();
        com.ralrotec.occultae.chamber.ChamberMaterials.clearCache();
    }

    public static RecipeMap map(Level level) {
        // Any level that isn't a ServerLevel reads the synced client map.
        return level instanceof ServerLevel server ? server.recipeAccess().recipeMap() : clientRecipes;
    }

    public static Optional<RecipeHolder<?>> byKey(Level level, Identifier id) {
        // An unknown id gives an empty Optional.
        return Optional.ofNullable(map(level).byKey(ResourceKey.create(Registries.RECIPE, id)));
    }

    public static <I extends RecipeInput, T extends Recipe<I>> Collection<RecipeHolder<T>> byType(
        Level level,
        RecipeType<T> type
    ) {
        return map(level).byType(type);
    }

    /** Expande o ingrediente em stacks concretos. */
    public static ItemStack[] stacks(Ingredient ingredient) {
        // One stack of count 1 for each item the ingredient lists.
        return ingredient.items().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    public static Identifier id(RecipeHolder<?> holder) {
        return holder.id().identifier();
    }
}
