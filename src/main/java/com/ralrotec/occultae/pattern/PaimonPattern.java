/*
 * Turns vanilla crafting recipes into pattern details. create takes the ingredient grid from a
 * shaped recipe, or lays a non-shaped recipe's placement ingredients into a 3x3 grid. It assembles
 * a sample result from that grid, then gives each non-empty ingredient an input slot with
 * one-count item options. The pattern is rejected if its sample result would satisfy any of its
 * own inputs. all builds a pattern for every crafting recipe once per side through RitualCache,
 * and decode rebuilds one from a recipe id. craft needs its inputs in the same order as getInputs,
 * because slots maps each input index back to its grid cell.
 */
package com.ralrotec.occultae.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.OccultAE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Padrão derivado de uma receita de crafting comum.
 *
 * <p>As células vazias da grade não viram entrada; cada
 * {@link CraftingInputSlot} carrega o próprio {@code Ingredient} e a posição
 * na grade é guardada em {@code slots}. No craft, os itens são recolocados
 * nas suas posições com as vazias intactas e {@code recipe.matches} confere
 * o formato real da receita.
 */
public final class PaimonPattern implements IPatternDetails {
    /**
     * Key of a ritual pattern item that carries this recipe's id; equals and hashCode use only
     * this key, so two patterns built from the same recipe id compare equal.
     */
    private final AEItemKey definition;
    private final RecipeHolder<CraftingRecipe> holder;
    private final int width;
    private final int height;
    /**
     * Same length as inputs: slots[i] is the grid cell index, in ingredient-list order, where
     * inputs[i] is placed.
     */
    private final int[] slots;
    private final IInput[] inputs;
    private final GenericStack output;

    private PaimonPattern(
        AEItemKey definition,
        RecipeHolder<CraftingRecipe> holder,
        int width,
        int height,
        int[] slots,
        IInput[] inputs,
        GenericStack output
    ) {
        this.definition = definition;
        this.holder = holder;
        this.width = width;
        this.height = height;
        this.slots = slots;
        this.inputs = inputs;
        this.output = output;
    }

    /** O resultado da receita montada com os primeiros de cada slot. */
    private static ItemStack sampleResult(
        CraftingRecipe recipe,
        List<Optional<Ingredient>> ingredients,
        int width,
        int height,
        Level level
    ) {
        // The ingredient index is used directly as the cell index, so the list must have exactly
        // width * height entries before set is called.
        List<ItemStack> grid = new ArrayList<>(Collections.nCopies(width * height, ItemStack.EMPTY));

        for (int slot = 0; slot < ingredients.size(); slot++) {
            final int index = slot;

            ingredients.get(slot).ifPresent(ingredient -> {
                ItemStack[] options = Recipes.stacks(ingredient);
                if (options.length > 0) {
                    // Only the first concrete option is used, at count one; an absent ingredient
                    // or one with no options leaves the cell empty.
                    grid.set(index, options[0].copyWithCount(1));
                }
            });
        }

        // Any runtime error while matching or assembling counts as no result, which makes create
        // return null for that recipe.
        try {
            CraftingInput input = CraftingInput.of(width, height, grid);
            return recipe.matches(input, level) ? recipe.assemble(input) : ItemStack.EMPTY;
        } catch (RuntimeException error) {
            return ItemStack.EMPTY;
        }
    }

    /**
     * Cria o padrão para uma receita de crafting.
     *
     * <p>Retorna null para receitas especiais ou impossíveis de posicionar,
     * sem resultado de amostra, com ingrediente sem opções concretas ou que o
     * próprio resultado satisfaz, e sem nenhuma entrada.
     */
    @Nullable
    public static PaimonPattern create(RecipeHolder<CraftingRecipe> holder, Level level) {
        CraftingRecipe recipe = holder.value();
        if (recipe.isSpecial()) {
            return null;
        }

        List<Optional<Ingredient>> ingredients;
        int width;
        int height;

        // Shaped recipes supply one entry per cell of their own width by height, with
        // Optional.empty for blank cells.
        if (recipe instanceof ShapedRecipe shaped) {
            ingredients = shaped.getIngredients();
            width = shaped.getWidth();
            height = shaped.getHeight();
        } else {
            PlacementInfo placement = recipe.placementInfo();
            if (placement.isImpossibleToPlace()) {
                return null;
            }

            // Other recipes get a fixed 3x3 grid filled from cell 0 onward, for example four
            // ingredients occupy cells 0 to 3 and the rest stay empty.
            ingredients = placement.ingredients().stream()
                .<Optional<Ingredient>>map(Optional::of)
                .toList();
            width = 3;
            height = 3;
        }

        // A list longer than the grid would make the sample or craft grid index past its end, so
        // such recipes are dropped.
        if (ingredients.isEmpty() || ingredients.size() > width * height) {
            return null;
        }

        // The sample result serves both as the pattern output and as the input for the cyclic
        // check below.
        ItemStack result = sampleResult(recipe, ingredients, width, height, level);
        if (result.isEmpty()) {
            return null;
        }

        List<Integer> slots = new ArrayList<>();
        List<IInput> inputs = new ArrayList<>();

        for (int slot = 0; slot < ingredients.size(); slot++) {
            Ingredient ingredient = ingredients.get(slot).orElse(null);
            if (ingredient == null || ingredient.isEmpty()) {
                continue;
            }

            // Each option becomes a one-count key; duplicates left after the count is normalised
            // are removed, so an ingredient listing the same item twice offers it once.
            GenericStack[] possible = Arrays.stream(Recipes.stacks(ingredient))
                .filter(s -> !s.isEmpty())
                .map(s -> new GenericStack(AEItemKey.of(s.copyWithCount(1)), 1))
                .distinct()
                .toArray(GenericStack[]::new);

            // Sem opções concretas não há o que pedir à rede.
            if (possible.length == 0) {
                return null;
            }

            // Se o resultado casa com um slot de entrada, o padrão seria
            // cíclico.
            if (ingredient.test(result)) {
                return null;
            }

            // The grid index and the input are added together, which keeps slots and inputs
            // aligned index for index.
            slots.add(slot);
            inputs.add(new CraftingInputSlot(ingredient, possible));
        }

        if (inputs.isEmpty()) {
            return null;
        }

        // The definition item stores the recipe id so that decode can rebuild the same pattern
        // from it.
        ItemStack definition = new ItemStack(ModRegistry.RITUAL_PATTERN.get());
        definition.set(ModRegistry.PAIMON_RECIPE.get(), Recipes.id(holder));

        return new PaimonPattern(
            AEItemKey.of(definition),
            holder,
            width,
            height,
            slots.stream().mapToInt(Integer::intValue).toArray(),
            inputs.toArray(IInput[]::new),
            GenericStack.fromItemStack(result)
        );
    }

    /** Reconstrói o padrão a partir do id da receita de crafting. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static PaimonPattern decode(Identifier id, Level level) {
        // Yields null when the id is unknown, is not a crafting recipe, or create rejects it.
        return Recipes.byKey(level, id)
            .filter(h -> h.value().getType() == RecipeType.CRAFTING && h.value() instanceof CraftingRecipe)
            .map(h -> create((RecipeHolder<CraftingRecipe>) h, level)).orElse(null);
    }

    /** Prepara um padrão para cada receita de crafting viável, em cache por lado. */
    public static List<IPatternDetails> all(Level level) {
        // Built once per side under this name; a recipe that throws is logged at debug level and
        // skipped, so the other recipes still become patterns.
        return RitualCache.derived(level, "paimonPatterns", () -> {
            List<IPatternDetails> patterns = new ArrayList<>();

            for (RecipeHolder<CraftingRecipe> holder : Recipes.byType(level, RecipeType.CRAFTING)) {
                try {
                    PaimonPattern pattern = create(holder, level);
                    if (pattern != null) {
                        patterns.add(pattern);
                    }
                } catch (RuntimeException error) {
                    OccultAE.LOGGER.debug("Paimon: receita {} ignorada", Recipes.id(holder), error);
                }
            }

            OccultAE.LOGGER.info("Paimon: {} receitas de crafting viraram padrões", patterns.size());
            return List.copyOf(patterns);
        });
    }

    public Identifier recipeId() {
        return Recipes.id(holder);
    }

    /** Monta a grade com os itens recebidos e executa a receita: resultado primeiro, depois os restos. */
    @Nullable
    public List<ItemStack> craft(KeyCounter[] inputHolder, Level level) {
        // Expects one counter per input, in the order of getInputs.
        if (inputHolder.length != inputs.length) {
            return null;
        }

        List<ItemStack> grid = new ArrayList<>(width * height);
        for (int slot = 0; slot < width * height; slot++) {
            grid.add(ItemStack.EMPTY);
        }

        for (int slot = 0; slot < inputs.length; slot++) {
            // Only the first key of each counter is used; a non-item key aborts the craft.
            AEKey key = inputHolder[slot].getFirstKey();
            if (!(key instanceof AEItemKey item)) {
                return null;
            }

            // toStack gives a single item, which matches the one-per-slot multiplier of every
            // input.
            grid.set(this.slots[slot], item.toStack());
        }

        CraftingInput input = CraftingInput.of(width, height, grid);
        CraftingRecipe recipe = holder.value();
        // The recipe is checked again against the real items, so items that pass the ingredient
        // tests but fail the shape or other recipe rules give null.
        if (!recipe.matches(input, level)) {
            return null;
        }

        List<ItemStack> out = new ArrayList<>();
        // The assembled result always comes first; empty remainders are dropped, so the list holds
        // one entry plus one per non-empty remainder.
        out.add(recipe.assemble(input));

        for (ItemStack remainder : recipe.getRemainingItems(input)) {
            if (!remainder.isEmpty()) {
                out.add(remainder);
            }
        }

        return out;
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
    public boolean equals(Object o) {
        return o instanceof PaimonPattern other && definition.equals(other.definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }

    @Override
    public String toString() {
        return "PaimonPattern[" + Recipes.id(holder) + " → " + output + "]";
    }

    /** Insumo de um slot da grade de crafting. */
    private record CraftingInputSlot(
        Ingredient ingredient,
        GenericStack[] possibleInputs
    ) implements IInput {
        @Override
        public GenericStack[] getPossibleInputs() {
            return possibleInputs;
        }

        public long getMultiplier() {
            return 1;
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            // Non-item keys are never valid, and item keys must pass the slot's own ingredient.
            return input instanceof AEItemKey item && ingredient.test(item.getReadOnlyStack());
        }

        /** Devolve o resto de crafting do item consumido, se houver. */
        @Nullable
        public AEKey getRemainingKey(AEKey template) {
            // Null when the key is not an item or the item has no crafting remainder.
            if (!(template instanceof AEItemKey item)) {
                return null;
            }

            ItemStackTemplate remainder = item.getReadOnlyStack().getCraftingRemainder();
            return remainder == null ? null : AEItemKey.of(remainder.create());
        }
    }
}
