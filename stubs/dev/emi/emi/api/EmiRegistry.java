// Stand-in for EMI's EmiRegistry: records what a plugin registers (categories, recipes, workstations, handlers).
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.Comparison;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.Bounds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * Stores each registration in insertion-ordered lists and maps and offers read-back methods that
 * EMI's EmiRegistry interface lacks; nothing here feeds the registrations into an index as EMI
 * does.
 */
public class EmiRegistry {
    private final List<Predicate<EmiStack>> stackRemovals = new ArrayList<>();
    private final Map<Object, Comparison> defaultComparisons = new LinkedHashMap<>();
    private final List<EmiRecipeCategory> categories = new ArrayList<>();
    private final List<EmiRecipe> recipes = new ArrayList<>();
    private final Map<EmiRecipeCategory, List<EmiIngredient>> workstations = new LinkedHashMap<>();
    private final Map<MenuType<?>, EmiRecipeHandler<?>> recipeHandlers = new LinkedHashMap<>();
    private final Map<Class<?>, Function<?, Bounds>> screenBounds = new LinkedHashMap<>();
    private final Map<Class<?>, EmiDragDropHandler<?>> dragDropHandlers = new LinkedHashMap<>();

    public void removeEmiStacks(Predicate<EmiStack> predicate) {
        stackRemovals.add(predicate);
    }

    public void setDefaultComparison(Object key, Comparison comparison) {
        defaultComparisons.put(key, comparison);
    }

    public void addCategory(EmiRecipeCategory category) {
        categories.add(category);
    }

    public void addRecipe(EmiRecipe recipe) {
        recipes.add(recipe);
    }

    public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
        workstations.computeIfAbsent(category, key -> new ArrayList<>()).add(workstation);
    }

    public <T extends AbstractContainerMenu> void addRecipeHandler(MenuType<T> type, EmiRecipeHandler<T> handler) {
        recipeHandlers.put(type, handler);
    }

    public <T extends Screen> void addScreenBoundsProvider(Class<T> screenClass, Function<T, Bounds> provider) {
        screenBounds.put(screenClass, provider);
    }

    public <T extends Screen> void addDragDropHandler(Class<T> screenClass, EmiDragDropHandler<T> handler) {
        dragDropHandlers.put(screenClass, handler);
    }

    /** Whether a registered removal predicate hides this stack from the index. */
    public boolean isRemoved(EmiStack stack) {
        return stackRemovals.stream().anyMatch(predicate -> predicate.test(stack));
    }

    public Map<Object, Comparison> defaultComparisons() {
        return defaultComparisons;
    }

    public List<EmiRecipeCategory> categories() {
        return categories;
    }

    public List<EmiRecipe> recipes() {
        return recipes;
    }

    public List<EmiIngredient> workstations(EmiRecipeCategory category) {
        return workstations.getOrDefault(category, List.of());
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractContainerMenu> EmiRecipeHandler<T> recipeHandler(MenuType<T> type) {
        return (EmiRecipeHandler<T>) recipeHandlers.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T extends Screen> Function<T, Bounds> screenBounds(Class<T> screenClass) {
        return (Function<T, Bounds>) screenBounds.get(screenClass);
    }

    @SuppressWarnings("unchecked")
    public <T extends Screen> EmiDragDropHandler<T> dragDropHandler(Class<T> screenClass) {
        return (EmiDragDropHandler<T>) dragDropHandlers.get(screenClass);
    }
}
