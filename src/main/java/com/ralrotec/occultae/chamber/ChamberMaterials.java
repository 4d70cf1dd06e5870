package com.ralrotec.occultae.chamber;

import com.ralrotec.occultae.OccultAE;
import com.ralrotec.occultae.pattern.Recipes;
import com.ralrotec.occultae.pattern.RitualCache;
import com.ralrotec.occultae.pattern.RitualPatternDetails;
import com.klikli_dev.modonomicon.api.ModonomiconAPI;
import com.klikli_dev.modonomicon.api.multiblock.Multiblock;
import com.klikli_dev.modonomicon.api.multiblock.StateMatcher;
import com.klikli_dev.occultism.common.block.ChalkGlyphBlock;
import com.klikli_dev.occultism.common.block.GoldenSacrificialBowlBlock;
import com.klikli_dev.occultism.common.block.SacrificialBowlBlock;
import com.klikli_dev.occultism.common.item.tool.ChalkItem;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Consolidated material list of a pentacle or of an automation track.
 * Grouped by block, counted per position, and matched item-to-world
 * through {@link StateMatcher#getStatePredicate()}, applied here to the
 * block a stack would place. The material flow counts chalk uses.
 */
public final class ChamberMaterials {

    /** Bowl pseudo-key; block items are keyed by the block's identifier. */
    public static final Identifier BOWLS_KEY =
            Identifier.fromNamespaceAndPath("occultae", "sacrificial_bowls");

    /** Display-only matcher type of Modonomicon. */
    private static final Identifier DISPLAY_ONLY =
            Identifier.fromNamespaceAndPath("modonomicon", "display");

    private ChamberMaterials() {
    }

    /**
     * One allocatable ingredient. {@code accepts} decides which items can
     * cover it; built from the matchers' predicate or from a catalyst
     * ingredient.
     */
    public record Material(Identifier key, ItemStack icon, int required,
                           Predicate<ItemStack> accepts, boolean chalk) {
    }

    /** Materials of a tier's pentacle, with bowls for its largest ritual; empty without a pentacle. */
    public static List<Material> forTier(ChamberTier tier, Level level) {
        // Bowls are sized from the largest ritual of every unlocked pentacle, not only this tier's
        // pentacle.
        return tier.pentacle() == null
                ? List.of()
                : forPentacle(tier.pentacle(), level, maxIngredients(tier.unlockedPentacles(), level), List.of());
    }

    /**
     * Ingredients for a track level's full ritual: block matchers, bowls,
     * and the distinct catalyst item of its rituals.
     */
    public static List<Material> forTrackLevel(Identifier pentacle, Level level) {
        // One catalyst per qualifying recipe, so several recipes may add the same item. They
        // collapse by item key when the list is built.
        List<Ingredient> catalysts = new ArrayList<>();

        for (RitualRecipe recipe : chamberRecipes(level)) {
            if (recipe.getPentacleId().equals(pentacle)
                    && recipe.requiresItemUse()
                    && RitualPatternDetails.isChamberAutomatable(recipe, level)) {
                catalysts.add(recipe.getItemToUse());
            }
        }

        return forPentacle(pentacle, level, maxIngredients(Set.of(pentacle), level), catalysts);
    }

    /** Drops the static caches after a data reload. */
    public static void clearCache() {
        CACHE.clear();
    }

    private static List<Material> forPentacle(Identifier pentacleId, Level level, int bowls,
                                              List<Ingredient> catalysts) {
        // Until clearCache(), this returns the list built by the first call for this pentacle, bowl
        // count and catalyst use: a tier's bill and a track level's bill are kept apart.
        List<Object> cacheKey = List.of(pentacleId, bowls, catalysts.isEmpty());
        List<Material> cached = CACHE.get(cacheKey);

        if (cached != null) {
            return cached;
        }

        Multiblock pentacle = ModonomiconAPI.get().getMultiblock(pentacleId);

        if (pentacle == null) {
            OccultAE.LOGGER.warn("Pentáculo {} não encontrado", pentacleId);
            return List.of();
        }

        // Groups positions by matcher instance. Distinct matcher objects showing the same block
        // are summed later by block key.
        Map<StateMatcher, List<Multiblock.SimulateResult>> groups = new IdentityHashMap<>();

        // Only position counts matter, so the origin with no rotation is enough.
        for (Multiblock.SimulateResult part : pentacle.simulate(level, BlockPos.ZERO, Rotation.NONE, false, false).getSecond()) {
            groups.computeIfAbsent(part.stateMatcher(), m -> new ArrayList<>()).add(part);
        }

        var materials = new LinkedHashMap<Identifier, Material>();

        for (List<Multiblock.SimulateResult> group : groups.values()) {
            StateMatcher matcher = group.getFirst().stateMatcher();
            // A fixed tick of 0 gives one stable displayed state, so the key and icon do not
            // change between calls.
            BlockState shown = matcher.getDisplayedState(0L);

            // Display-only and air positions need no item and get no material.
            if (DISPLAY_ONLY.equals(matcher.type().id()) || shown.isAir()) {
                continue;
            }

            Identifier key = BuiltInRegistries.BLOCK.getKey(shown.getBlock());
            boolean chalk = shown.getBlock() instanceof ChalkGlyphBlock;
            // Tests the default state of the block the stack would place, in an empty world at the
            // origin. A predicate that needs other states or neighbours rejects it.
            Predicate<ItemStack> accepts = stack -> {
                BlockState placed = placedState(stack);
                return placed != null && matcher.getStatePredicate().test(EmptyBlockGetter.INSTANCE, BlockPos.ZERO, placed);
            };
            // A glyph's icon is the chalk that draws it, not the glyph block's own item.
            var icon = new ItemStack(chalk ? chalkFor(shown.getBlock()) : shown.getBlock().asItem());
            // Merging sums the counts but keeps the first group's predicate and icon for the whole
            // key.
            materials.merge(key, new Material(key, icon, group.size(), accepts, chalk),
                    (a, b) -> new Material(a.key(), a.icon(), a.required() + b.required(), a.accepts(), a.chalk()));
        }

        // One bowl per ingredient of the largest ritual. Zero means no rituals, and then no bowl
        // entry.
        if (bowls > 0) {
            materials.put(BOWLS_KEY, new Material(BOWLS_KEY, new ItemStack(
                    BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("occultism", "sacrificial_bowl"))),
                    bowls, ChamberMaterials::isIngredientBowl, false));
        }

        for (Ingredient catalyst : catalysts) {
            // A catalyst that expands to no item cannot be shown or supplied, so it is skipped.
            if (Recipes.stacks(catalyst).length == 0) {
                continue;
            }
            var icon = Recipes.stacks(catalyst)[0].copyWithCount(1);
            Identifier key = BuiltInRegistries.ITEM.getKey(icon.getItem());
            // putIfAbsent keeps one entry per item with a count of 1. A catalyst whose item
            // already has an entry is skipped.
            materials.putIfAbsent(key, new Material(key, icon, 1, catalyst, false));
        }

        // Immutable, because the same list is shared through the cache.
        List<Material> result = List.copyOf(materials.values());
        CACHE.put(cacheKey, result);
        return result;
    }

    private static final Map<List<Object>, List<Material>> CACHE = new ConcurrentHashMap<>();

    /**
     * All chamber-runnable rituals: automatable chamber recipes plus every
     * summoner recipe, cached per level.
     */
    static List<RitualRecipe> chamberRecipes(Level level) {
        // Built once per level and stored under this name in the ritual cache.
        return RitualCache.derived(level, "chamberMaterialRecipes", () -> Stream.concat(
                RitualCache.chamberRecipes(level).stream().map(RecipeHolder::value)
                        .filter(r -> RitualPatternDetails.isChamberAutomatable(r, level)),
                RitualCache.summonerRecipes(level).stream()
                        .map(RecipeHolder::value)).toList());
    }

    /**
     * Identity of a stack with regard to ingredients: placed block state
     * (chalks virtually, by the block they leave), or {@link #BOWLS_KEY}.
     */
    @Nullable
    public static Identifier exactKey(ItemStack stack) {
        // Bowls are block items, so this test must run before placedState or they would key by
        // their block.
        if (isIngredientBowl(stack)) {
            return BOWLS_KEY;
        }

        BlockState placed = placedState(stack);
        return placed == null ? null : BuiltInRegistries.BLOCK.getKey(placed.getBlock());
    }

    /** Remaining uses of one item of a chalk stack; non-damageable items count as one. */
    public static int chalkUses(ItemStack stack) {
        // Example: max damage 128 and damage 28 leave 100 uses.
        return stack.isDamageableItem() ? stack.getMaxDamage() - stack.getDamageValue() : 1;
    }

    private static int maxIngredients(Set<Identifier> pentacles, Level level) {
        int max = 0;

        for (RitualRecipe recipe : chamberRecipes(level)) {
            if (pentacles.contains(recipe.getPentacleId())) {
                max = Math.max(max, recipe.getIngredients().size());
            }
        }

        return max;
    }

    private static boolean isIngredientBowl(ItemStack stack) {
        // The golden bowl is excluded even when it is also a SacrificialBowlBlock.
        return stack.getItem() instanceof BlockItem item
                && item.getBlock() instanceof SacrificialBowlBlock
                && !(item.getBlock() instanceof GoldenSacrificialBowlBlock);
    }

    @Nullable
    private static BlockState placedState(ItemStack stack) {
        Block block = null;

        // Chalk is checked before BlockItem, so it maps to the glyph it draws.
        if (stack.getItem() instanceof ChalkItem chalk) {
            block = chalk.getGlyphBlock();
        } else if (stack.getItem() instanceof BlockItem item) {
            block = item.getBlock();
        }

        return block == null ? null : block.defaultBlockState();
    }

    private static Item chalkFor(Block glyph) {
        // Built on first use from the item registry and kept afterwards; clearCache() does not
        // reset it.
        if (chalkByGlyph == null) {
            var map = new HashMap<Block, Item>();

            for (Item item : BuiltInRegistries.ITEM) {
                if (item instanceof ChalkItem chalk && chalk.getGlyphBlock() != null) {
                    // When several chalks draw the same glyph, the first in registry order wins.
                    map.putIfAbsent(chalk.getGlyphBlock(), item);
                }
            }

            chalkByGlyph = map;
        }

        // A glyph with no matching chalk falls back to its own item.
        return chalkByGlyph.getOrDefault(glyph, glyph.asItem());
    }

    @Nullable
    private static Map<Block, Item> chalkByGlyph;
}
