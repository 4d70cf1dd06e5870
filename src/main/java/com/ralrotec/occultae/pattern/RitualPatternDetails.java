/*
 * Classifies Occultism ritual recipes and builds AE2 pattern details for them. Static predicates
 * sort recipes by ritual type, pentacle id and result item. Craft types and loot-rolling summons
 * are chamber-automatable, entity summons and pre-rituals with a summon target are summoner
 * rituals, and repair rituals keyed on miner-spirit lamps get their own patterns. The factories
 * create, createRepair and createExactRepair build an input array and one output. Each stamps a
 * ritual-pattern item with the recipe id, plus a repair component where needed, as the definition
 * that the decoder reads back. Equality and hashing use only that definition.
 */
package com.ralrotec.occultae.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.soul.SoulKey;
import com.ralrotec.occultae.spirit.SpiritNames;
import com.klikli_dev.occultism.common.item.spirit.MinerSpiritItem;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class RitualPatternDetails implements IPatternDetails {

    /**
     * Ritual types that are automatable whenever their items resolve and the pentacle is not a
     * pre-ritual one.
     */
    private static final Set<Identifier> CRAFT_TYPES = Set.of(
            Identifier.fromNamespaceAndPath("occultism", "craft"),
            Identifier.fromNamespaceAndPath("occultism", "craft_with_spirit_name"),
            Identifier.fromNamespaceAndPath("occultism", "craft_miner_spirit"));

    private static final Identifier REPAIR_TYPE = Identifier.fromNamespaceAndPath("occultism", "repair");

    private static final Identifier SUMMON_TYPE = Identifier.fromNamespaceAndPath("occultism", "summon");

    private static final Set<Identifier> ENTITY_SUMMON_TYPES = Set.of(
            SUMMON_TYPE,
            Identifier.fromNamespaceAndPath("occultism", "summon_wild"),
            Identifier.fromNamespaceAndPath("occultism", "summon_spirit_with_job"),
            Identifier.fromNamespaceAndPath("occultism", "summon_tamed"),
            Identifier.fromNamespaceAndPath("occultism", "summon_with_chance_of_chicken_tamed"));

    /**
     * Matched against the pentacle id, not the ritual type.
     */
    private static final Set<Identifier> PRE_RITUAL_PENTACLES = Set.of(
            Identifier.fromNamespaceAndPath("occultism", "summon_unbound_afrit"),
            Identifier.fromNamespaceAndPath("occultism", "summon_unbound_marid"));

    private final AEItemKey definition;
    private final RecipeHolder<RitualRecipe> recipe;
    private final IPatternDetails.IInput[] inputs;
    private final GenericStack output;

    private RitualPatternDetails(
            AEItemKey definition,
            RecipeHolder<RitualRecipe> recipe,
            IPatternDetails.IInput[] inputs,
            GenericStack output) {
        this.definition = definition;
        this.recipe = recipe;
        this.inputs = inputs;
        this.output = output;
    }

    // Craft rituals and loot-rolling summons can be automated; pre-rituals never can.
    public static boolean isChamberAutomatable(RitualRecipe r, Level level) {
        // Validity and the pre-ritual check come first, so an invalid craft-type recipe is still
        // rejected.
        if (!hasValidItems(r, level) || isPreRitual(r)) {
            return false;
        }
        if (CRAFT_TYPES.contains(r.getRitualType())) {
            return true;
        }
        return isLootSummon(r, level);
    }

    public static boolean isPreRitual(RitualRecipe r) {
        return PRE_RITUAL_PENTACLES.contains(r.getPentacleId());
    }

    // Summon rituals that spawn an actual entity; loot-rolling summons go through the craft path instead.
    public static boolean isEntitySummon(RitualRecipe r, Level level) {
        // A plain summon that rolls loot satisfies the other three checks but is excluded by the
        // last one, so it is routed to isChamberAutomatable instead.
        return ENTITY_SUMMON_TYPES.contains(r.getRitualType())
                && hasValidItems(r, level)
                && !isPreRitual(r)
                && !isLootSummon(r, level);
    }

    public static boolean isSummonerRitual(RitualRecipe r, Level level) {
        // && binds tighter than ||, so this reads as entity summon, or else a pre-ritual that has
        // valid items and an entity to summon.
        return isEntitySummon(r, level)
                || isPreRitual(r)
                        && hasValidItems(r, level)
                        && r.getEntityToSummon() != null;
    }

    // Common body of a placeable pattern: the activation item and ingredients as ingredient inputs,
    // plus a stored soul for the sacrificed entity when the ritual requires one.
    public static List<IPatternDetails.IInput> ritualInputs(RitualRecipe r, Level level) {
        List<IPatternDetails.IInput> inputs = new ArrayList<>();
        // The activation item is consumed like any ingredient and always takes the first slot.
        inputs.add(new IngredientInput(r.getActivationItem(), level));
        for (Ingredient ingredient : r.getIngredients()) {
            inputs.add(new IngredientInput(ingredient, level));
        }
        // The sacrifice soul, when present, is always the last input.
        if (r.requiresSacrifice()) {
            inputs.add(new SoulInput(r.getEntityToSacrifice()));
        }
        return inputs;
    }

    public static boolean isLootSummon(RitualRecipe r, Level level) {
        // Only the plain summon type with a summon target can roll loot.
        if (!SUMMON_TYPE.equals(r.getRitualType()) || r.getEntityToSummon() == null) {
            return false;
        }
        Item result = r.getResult().getItem();
        String path = BuiltInRegistries.ITEM.getKey(result).getPath();
        // A result that is a spawn egg, or whose path ends in "_icon" or starts with "spawn_egg/",
        // is not a loot summon. For example, a result with path "spawn_egg/x" makes this return
        // false.
        return !(result instanceof SpawnEggItem)
                && !path.endsWith("_icon")
                && !path.startsWith("spawn_egg/");
    }

    private static boolean hasValidItems(RitualRecipe r, Level level) {
        // Any ingredient that resolves to no stacks makes the whole recipe invalid, and so does
        // the activation item.
        return r.getPentacle() != null
                && !r.getResult().isEmpty()
                && Recipes.stacks(r.getActivationItem()).length > 0
                && r.getIngredients().stream().allMatch(i -> Recipes.stacks(i).length > 0);
    }

    @Nullable
    public static RitualPatternDetails create(RecipeHolder<RitualRecipe> holder, Level level) {
        RitualRecipe r = holder.value();
        if (!isChamberAutomatable(r, level)) {
            return null;
        }

        List<IPatternDetails.IInput> inputs = ritualInputs(r, level);
        // A loot summon's output is one bare item of the result's type with no components, because
        // new ItemStack gives count 1. Other recipes keep the result's count and go through
        // spirit-name normalization on a copy.
        ItemStack result = isLootSummon(r, level)
                ? new ItemStack(r.getResult().getItem())
                : SpiritNames.normalize(r.getResult().copy(), level);

        // The definition holds only the recipe id, so two patterns built from the same id compare
        // equal.
        return new RitualPatternDetails(
                definitionFor(Recipes.id(holder)),
                holder,
                inputs.toArray(IPatternDetails.IInput[]::new),
                new GenericStack(AEItemKey.of(result), result.getCount()));
    }

    public static AEItemKey definitionFor(Identifier recipeId) {
        ItemStack definition = new ItemStack(ModRegistry.RITUAL_PATTERN.get());
        definition.set(ModRegistry.RITUAL_RECIPE.get(), recipeId);
        return AEItemKey.of(definition);
    }

    // A "repair" ritual whose activation item is a miner-spirit lamp. Such recipes key on a fresh,
    // undamaged lamp, while the grid holds a worn lamp.
    public static boolean isLampRepair(RitualRecipe r) {
        // Every activation stack must be a miner-spirit item. An activation ingredient with no
        // stacks fails because of the length check.
        ItemStack[] targets = Recipes.stacks(r.getActivationItem());
        return REPAIR_TYPE.equals(r.getRitualType())
                && r.getPentacle() != null
                && targets.length > 0
                && Arrays.stream(targets).allMatch(s -> s.getItem() instanceof MinerSpiritItem)
                && r.getIngredients().stream().allMatch(i -> Recipes.stacks(i).length > 0);
    }

    // The repaired lamp's key: the generic normalized lamp when the repaired stack normalizes to it,
    // otherwise the exact repaired stack.
    public static AEItemKey repairedKey(ItemStack worn, Level level) {
        // generic is the normalized key of a fresh stack of the same item. If the worn lamp, once
        // repaired, normalizes to that same key, generic is returned. Otherwise the result is the
        // un-normalized stack with count 1 and damage 0.
        AEItemKey generic = AEItemKey.of(SpiritNames.normalize(new ItemStack(worn.getItem()), level));
        // copyWithCount leaves the caller's worn stack untouched.
        ItemStack repaired = worn.copyWithCount(1);
        repaired.setDamageValue(0);
        // Normalizing a copy keeps repaired as built for the fallback key, whatever normalize does
        // to its argument.
        return AEItemKey.of(SpiritNames.normalize(repaired.copy(), level)).equals(generic)
                ? generic
                : AEItemKey.of(repaired);
    }

    /**
     * True when the repaired lamp cannot be stood for by the generic key, so only an exact-repair
     * pattern can produce it.
     */
    public static boolean needsExactRepair(ItemStack worn, Level level) {
        return !repairedKey(worn, level).equals(AEItemKey.of(SpiritNames.normalize(new ItemStack(worn.getItem()), level)));
    }

    @Nullable
    public static RitualPatternDetails createExactRepair(RecipeHolder<RitualRecipe> holder, Level level,
                                                         AEItemKey repaired) {
        // The repaired key must itself satisfy the activation ingredient, or the ritual would not
        // accept it.
        if (!isLampRepair(holder.value()) || !holder.value().getActivationItem().test(repaired.getReadOnlyStack())) {
            return null;
        }

        List<IPatternDetails.IInput> inputs = new ArrayList<>();
        // The activation slot becomes the worn-lamp input. Unlike ritualInputs, no sacrifice input
        // is added.
        inputs.add(new ExactWornLampInput(repaired));
        for (Ingredient ingredient : holder.value().getIngredients()) {
            inputs.add(new IngredientInput(ingredient, level));
        }

        ItemStack definition = new ItemStack(ModRegistry.RITUAL_PATTERN.get());
        definition.set(ModRegistry.RITUAL_RECIPE.get(), Recipes.id(holder));
        // REPAIR_RESULT makes the decoder rebuild this exact repair. The output is the repaired
        // key, count 1.
        definition.set(ModRegistry.REPAIR_RESULT.get(), ItemStackTemplate.fromNonEmptyStack(repaired.toStack()));
        return new RitualPatternDetails(AEItemKey.of(definition), holder,
                inputs.toArray(IPatternDetails.IInput[]::new), new GenericStack(repaired, 1));
    }

    public static List<RitualPatternDetails> createRepairs(RecipeHolder<RitualRecipe> holder, Level level) {
        if (!isLampRepair(holder.value())) {
            return List.of();
        }
        List<RitualPatternDetails> repairs = new ArrayList<>();
        // One pattern per activation stack. Stacks of the same lamp item give equal definitions,
        // so the noneMatch check keeps only the first.
        for (ItemStack target : Recipes.stacks(holder.value().getActivationItem())) {
            RitualPatternDetails repair = createRepair(holder, level, target.getItem());
            if (repair != null && repairs.stream().noneMatch(r -> r.equals(repair))) {
                repairs.add(repair);
            }
        }
        return repairs;
    }

    @Nullable
    public static RitualPatternDetails createRepair(RecipeHolder<RitualRecipe> holder, Level level, Item lamp) {
        if (!isLampRepair(holder.value()) || !(lamp instanceof MinerSpiritItem)) {
            return null;
        }

        // The normalized fresh lamp is both the output and the key that WornLampInput checks
        // repaired lamps against.
        AEItemKey fresh = AEItemKey.of(SpiritNames.normalize(new ItemStack(lamp), level));
        List<IPatternDetails.IInput> inputs = new ArrayList<>();
        inputs.add(new WornLampInput(fresh));
        for (Ingredient ingredient : holder.value().getIngredients()) {
            inputs.add(new IngredientInput(ingredient, level));
        }

        ItemStack definition = new ItemStack(ModRegistry.RITUAL_PATTERN.get());
        definition.set(ModRegistry.RITUAL_RECIPE.get(), Recipes.id(holder));
        // The decoder resolves this item id back to the lamp for createRepair.
        definition.set(ModRegistry.REPAIR_TARGET.get(), BuiltInRegistries.ITEM.getKey(lamp));

        return new RitualPatternDetails(AEItemKey.of(definition), holder,
                inputs.toArray(IPatternDetails.IInput[]::new), new GenericStack(fresh, 1));
    }

    public RecipeHolder<RitualRecipe> recipe() {
        return recipe;
    }

    public boolean isLootSummon(Level level) {
        return isLootSummon(recipe.value(), level);
    }

    public AEItemKey outputKey() {
        // The cast holds because every factory builds the output from an AEItemKey.
        return (AEItemKey) output.what();
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    @Override
    public IPatternDetails.IInput[] getInputs() {
        return inputs;
    }

    @Override
    public List<GenericStack> getOutputs() {
        return List.of(output);
    }

    @Override
    public boolean equals(Object o) {
        // Inputs and output are ignored, so patterns with the same definition are interchangeable
        // to the grid.
        return o instanceof RitualPatternDetails other && definition.equals(other.definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }

    // A single worn-lamp ingredient slot for a repair. The possible input is the WORN lamp (damage 1)
    // the craft consumes, not the fresh lamp the ritual keys on; any damaged lamp that repairs into the
    // fresh key passes.
    private record WornLampInput(AEItemKey fresh, GenericStack[] possibleInputs) implements IPatternDetails.IInput {

        WornLampInput(AEItemKey fresh) {
            this(fresh, new GenericStack[] {new GenericStack(worn(fresh), 1)});
        }

        private static AEItemKey worn(AEItemKey fresh) {
            var stack = fresh.toStack();
            // toStack gives a separate stack, so setting damage here does not touch the fresh key.
            stack.setDamageValue(1);
            return AEItemKey.of(stack);
        }

        @Override
        public GenericStack[] getPossibleInputs() {
            return possibleInputs;
        }

        @Override
        public long getMultiplier() {
            // Each slot takes one item per craft and, because getRemainingKey returns null, leaves
            // nothing behind.
            return 1;
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            if (input instanceof AEItemKey item && item.is(fresh.getItem())) {
                var stack = item.toStack();
                // An undamaged lamp is rejected, since there is nothing to repair.
                if (stack.getDamageValue() <= 0) {
                    return false;
                }
                stack.setDamageValue(0);
                // For example, a lamp with damage 30 is reset to 0 and normalized. It passes only
                // if that equals fresh.
                return AEItemKey.of(SpiritNames.normalize(stack, level)).equals(fresh);
            }
            return false;
        }

        @Nullable
        @Override
        public AEKey getRemainingKey(AEKey template) {
            return null;
        }
    }

    /**
     * Like WornLampInput, but the repaired candidate is compared un-normalized, so an accepted
     * lamp must match repaired in every component except damage.
     */
    private record ExactWornLampInput(AEItemKey repaired, GenericStack[] possibleInputs) implements IPatternDetails.IInput {

        ExactWornLampInput(AEItemKey repaired) {
            this(repaired, new GenericStack[] {new GenericStack(WornLampInput.worn(repaired), 1)});
        }

        @Override
        public GenericStack[] getPossibleInputs() {
            return possibleInputs;
        }

        @Override
        public long getMultiplier() {
            return 1;
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            if (input instanceof AEItemKey item && item.is(repaired.getItem())) {
                var stack = item.toStack();
                if (stack.getDamageValue() <= 0) {
                    return false;
                }
                stack.setDamageValue(0);
                return AEItemKey.of(stack).equals(repaired);
            }
            return false;
        }

        @Nullable
        @Override
        public AEKey getRemainingKey(AEKey template) {
            return null;
        }
    }

    // An entity-tag sacrifice: any stored soul whose type is in the tag passes.
    private record SoulInput(TagKey<EntityType<?>> tag, GenericStack[] possibleInputs)
            implements IPatternDetails.IInput {

        SoulInput(TagKey<EntityType<?>> tag) {
            // Possible inputs are one soul per entity type in the tag, leaving out the player
            // type. A tag unknown to the registry gives an empty array.
            this(tag, BuiltInRegistries.ENTITY_TYPE.get(tag).stream()
                    .flatMap(set -> set.stream())
                    .map(holder -> holder.value())
                    .filter(type -> type != EntityType.PLAYER)
                    .map(type -> new GenericStack(SoulKey.of(type), 1))
                    .toArray(GenericStack[]::new));
        }

        @Override
        public GenericStack[] getPossibleInputs() {
            return possibleInputs;
        }

        @Override
        public long getMultiplier() {
            return 1;
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            // Membership is checked against the type's built-in registry holder, so any soul of a
            // tagged type is accepted.
            return input instanceof SoulKey soul && soul.entityType().builtInRegistryHolder().is(tag);
        }

        @Nullable
        @Override
        public AEKey getRemainingKey(AEKey template) {
            return null;
        }
    }

    private record IngredientInput(Ingredient ingredient, GenericStack[] possibleInputs)
            implements IPatternDetails.IInput {

        IngredientInput(Ingredient ingredient, Level level) {
            // Empty stacks are dropped and each stack is normalized at count 1. distinct then
            // merges alternatives that normalize to the same key.
            this(ingredient, Arrays.stream(Recipes.stacks(ingredient))
                    .filter(s -> !s.isEmpty())
                    .map(s -> new GenericStack(AEItemKey.of(SpiritNames.normalize(s.copyWithCount(1), level)), 1))
                    .distinct()
                    .toArray(GenericStack[]::new));
        }

        @Override
        public GenericStack[] getPossibleInputs() {
            return possibleInputs;
        }

        @Override
        public long getMultiplier() {
            return 1;
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            // Validity tests the raw ingredient on the offered stack, so a key not listed in
            // possibleInputs can still pass.
            return input instanceof AEItemKey itemKey && ingredient.test(itemKey.getReadOnlyStack());
        }

        @Nullable
        @Override
        public AEKey getRemainingKey(AEKey template) {
            return null;
        }
    }
}
