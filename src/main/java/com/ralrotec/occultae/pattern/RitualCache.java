/*
 * Keeps recipe-derived data in one Side per logical side, keyed by level.isClientSide(). The first
 * access on a side scans its ritual recipes and keeps the chamber-automatable and lamp-repair
 * ones. Later lookups fill that Side's concurrent maps on demand. clear drops both sides at once,
 * so the next access rebuilds everything from the current recipe map; Recipes.setClientRecipes
 * calls it whenever the client receives a new map.
 */
package com.ralrotec.occultae.pattern;

import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;
import com.klikli_dev.occultism.registry.OccultismRecipes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

/**
 * Filtros e padrões derivados do mapa de receitas, em cache separado para
 * cliente e servidor.
 */
public final class RitualCache {
    /**
     * All the cached state of one side; each field is discarded and rebuilt together when clear is
     * called.
     */
    private record Side(
        List<RecipeHolder<RitualRecipe>> chamberRecipes,
        Map<Identifier, Optional<RitualPatternDetails>> patterns,
        Map<Identifier, List<RitualPatternDetails>> repairs,
        Map<String, Object> derived
    ) {}

    /**
     * true holds the client side, false the server side.
     */
    private static final Map<Boolean, Side> SIDES = new ConcurrentHashMap<>();

    private RitualCache() {}

    public static void clear() {
        SIDES.clear();
    }

    private static Side side(Level level) {
        // Runs only when the side is absent, so the recipe scan happens once per side until clear.
        return SIDES.computeIfAbsent(level.isClientSide(), client -> {
            List<RecipeHolder<RitualRecipe>> recipes = new ArrayList<>();

            for (RecipeHolder<RitualRecipe> holder : Recipes.byType(
                level,
                OccultismRecipes.RITUAL_TYPE.get()
            )) {
                if (RitualPatternDetails.isChamberAutomatable(holder.value(), level)
                    || RitualPatternDetails.isLampRepair(holder.value())) {
                    recipes.add(holder);
                }
            }

            return new Side(
                List.copyOf(recipes),
                new ConcurrentHashMap<>(),
                new ConcurrentHashMap<>(),
                new ConcurrentHashMap<>()
            );
        });
    }

    /** Receitas automatizáveis na câmara ou de reparo de lampião. */
    public static List<RecipeHolder<RitualRecipe>> chamberRecipes(Level level) {
        return side(level).chamberRecipes();
    }

    public static Optional<RitualPatternDetails> pattern(
        RecipeHolder<RitualRecipe> holder,
        Level level
    ) {
        // Wrapping the result in Optional caches recipes whose create returns null too, so they
        // are not rebuilt on every lookup.
        return side(level).patterns().computeIfAbsent(
            Recipes.id(holder),
            id -> Optional.ofNullable(RitualPatternDetails.create(holder, level))
        );
    }

    /**
     * Cache tipado para auxiliares derivados das receitas. O cálculo roda fora
     * do mapa; numa corrida, prevalece o primeiro valor gravado.
     */
    @SuppressWarnings("unchecked")
    public static <T> T derived(
        Level level,
        String name,
        Supplier<T> compute
    ) {
        Map<String, Object> derived = side(level).derived();
        Object value = derived.get(name);
        // Two callers may both compute when the name is absent; putIfAbsent keeps the first stored
        // value and every caller returns that one.
        if (value == null) {
            value = compute.get();
            Object previous = derived.putIfAbsent(name, value);
            if (previous != null) {
                value = previous;
            }
        }

        // Unchecked cast: every caller of a given name must ask for the same type, or a
        // ClassCastException occurs at the call site.
        return (T) value;
    }

    /** Rituais de invocação, em cache por lado. */
    public static List<RecipeHolder<RitualRecipe>> summonerRecipes(Level level) {
        return derived(level, "summonerRecipes", () ->
            Recipes.byType(level, OccultismRecipes.RITUAL_TYPE.get()).stream()
                .filter(holder -> RitualPatternDetails.isSummonerRitual(holder.value(), level))
                .toList());
    }

    /** Pré-rituais, em cache por lado. */
    public static List<RecipeHolder<RitualRecipe>> preRituals(Level level) {
        return derived(level, "preRituals", () ->
            Recipes.byType(level, OccultismRecipes.RITUAL_TYPE.get()).stream()
                .filter(holder -> RitualPatternDetails.isPreRitual(holder.value()))
                .toList());
    }

    /** Itens de ativação das receitas de reparo de lampião, sem repetição. */
    public static List<Item> repairableLampTypes(Level level) {
        // Built from the chamber list, so only lamp-repair recipes kept at side creation count;
        // duplicate items across recipes appear once.
        return derived(level, "repairableLampTypes", () ->
            chamberRecipes(level).stream()
                .filter(holder -> RitualPatternDetails.isLampRepair(holder.value()))
                .flatMap(holder -> Arrays.stream(
                    Recipes.stacks(holder.value().getActivationItem())
                ))
                .map(ItemStack::getItem)
                .distinct()
                .toList());
    }

    /** Padrões de reparo derivados da receita, em cache por id. */
    public static List<RitualPatternDetails> repairs(
        RecipeHolder<RitualRecipe> holder,
        Level level
    ) {
        // Repair patterns are computed once per recipe id and side, then reused.
        return side(level).repairs().computeIfAbsent(
            Recipes.id(holder),
            id -> RitualPatternDetails.createRepairs(holder, level)
        );
    }
}
