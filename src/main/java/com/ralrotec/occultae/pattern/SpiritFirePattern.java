/*
 * Wraps a Spirit Fire recipe as an AE2 crafting pattern with one ingredient input and one item
 * output. `create` turns a recipe holder into a pattern, or returns null when the recipe cannot be
 * used. `decode` looks a recipe up by id and rebuilds it through `create`. `all` runs every Spirit
 * Fire recipe of the level through `create` and keeps the non-null results. Two patterns are equal
 * when their definition keys are equal, and that key holds only the recipe id.
 */
package com.ralrotec.occultae.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.ralrotec.occultae.ModRegistry;
import com.klikli_dev.occultism.crafting.recipe.SpiritFireRecipe;
import com.klikli_dev.occultism.registry.OccultismRecipes;

import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Exposes a Spirit Fire recipe as an ME crafting pattern: the input is the
 * recipe's ingredient, the output is what that recipe yields.
 */
public final class SpiritFirePattern implements IPatternDetails {

    private final AEItemKey definition;
    private final Identifier recipeId;
    private final IInput[] inputs;
    private final GenericStack output;

    /**
     * The ingredient becomes the single input and the result sets the output amount, so a result
     * stack of 2 items gives an output of 2.
     */
    private SpiritFirePattern(Identifier recipeId, Ingredient ingredient, ItemStack result) {
        ItemStack pattern = new ItemStack(ModRegistry.RITUAL_PATTERN.get());
        // The definition item carries the bare recipe id, which also gives the
        // pattern its identity for equals/hashCode.
        pattern.set(ModRegistry.SPIRIT_FIRE_RECIPE.get(), recipeId);
        this.definition = AEItemKey.of(pattern);

        this.recipeId = recipeId;
        this.inputs = new IInput[] { new IngredientInput(ingredient) };
        this.output = new GenericStack(AEItemKey.of(result), result.getCount());
    }

    @Nullable
    public static SpiritFirePattern create(RecipeHolder<SpiritFireRecipe> holder) {
        var ingredients = holder.value().getIngredients();
        if (ingredients.isEmpty()) {
            return null;
        }
        // Only the first ingredient enters the pattern; any later ingredients of the recipe are
        // not part of it.
        var ingredient = ingredients.getFirst();
        var sample = Recipes.stacks(ingredient);
        if (sample.length == 0) {
            return null; // The ingredient matches no item stacks.
        }
        // The output comes from assembling the recipe on the first stack the ingredient matches,
        // and a recipe that yields nothing there gives no pattern.
        var result = holder.value().assemble(new SingleRecipeInput(sample[0]));
        return result.isEmpty() ? null : new SpiritFirePattern(Recipes.id(holder), ingredient, result);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static SpiritFirePattern decode(Identifier recipeId, Level level) {
        // The instanceof filter guards the unchecked cast. An unknown id, a recipe of another
        // type, or a recipe that `create` rejects all decode to null.
        return Recipes.byKey(level, recipeId)
                .filter(holder -> holder.value() instanceof SpiritFireRecipe)
                .map(holder -> create((RecipeHolder<SpiritFireRecipe>) holder))
                .orElse(null);
    }

    /** All Spirit Fire patterns for the level's recipes, cached per level. */
    public static List<SpiritFirePattern> all(Level level) {
        // `create` returns null for unusable recipes, and the filter drops them so the list holds
        // only real patterns.
        return RitualCache.derived(level, "spiritFirePatterns", () -> Recipes
                .byType(level, OccultismRecipes.SPIRIT_FIRE_TYPE.get()).stream()
                .map(SpiritFirePattern::create)
                .filter(pattern -> pattern != null)
                .toList());
    }

    public Identifier recipeId() {
        return recipeId;
    }

    public AEItemKey outputKey() {
        // The cast holds because the constructor always builds the output from an AEItemKey.
        return (AEItemKey) output.what();
    }

    public long outputAmount() {
        return output.amount();
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    @Override
    public IInput[] getInputs() {
        return inputs;
    }

    @Override
    public List<GenericStack> getOutputs() {
        return List.of(output);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality ignores inputs and outputs and compares only the definition item, so patterns
        // rebuilt from the same recipe id are equal.
        return obj instanceof SpiritFirePattern other && definition.equals(other.definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }

    /**
     * Keeps the ingredient for validity checks, along with the list of possible inputs computed
     * once when the record is built.
     */
    private record IngredientInput(Ingredient ingredient, GenericStack[] possibleInputs) implements IInput {
        IngredientInput(Ingredient ingredient) {
            // Each stack the ingredient matches becomes a GenericStack of amount 1, whatever count
            // that sample stack had.
            this(ingredient, Arrays.stream(Recipes.stacks(ingredient))
                    .map(stack -> new GenericStack(AEItemKey.of(stack), 1))
                    .toArray(GenericStack[]::new));
        }

        @Override
        public GenericStack[] getPossibleInputs() {
            return possibleInputs;
        }

        /**
         * One unit of the input is consumed per craft.
         */
        public long getMultiplier() {
            return 1;
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            // Any item key the ingredient accepts is valid, even one not in the possible-inputs
            // list; keys that are not items are always rejected.
            return input instanceof AEItemKey item && ingredient.test(item.getReadOnlyStack());
        }

        @Nullable
        public AEKey getRemainingKey(AEKey template) {
            // Null here means the input leaves nothing behind after crafting.
            return null;
        }
    }
}
