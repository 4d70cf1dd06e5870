/*
 * Checks the recipe block the guide builds for an Occultism ritual: its title, input grid, output
 * source, activation icon and the text lines under it. Each test makes a RecipeHolder with ritual,
 * which varies only the pentacle, the input count, the activation ingredient and whether there is
 * a sacrifice. It passes the holder to GuideHost through box and reads the lines back through
 * bottom. The client loader in load must run first.
 */
package com.ralrotec.occultae.client.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotec.occultae.chamber.ChamberTier;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;

import guideme.document.block.LytParagraph;
import guideme.document.block.LytSlotGrid;
import guideme.document.block.recipes.LytStandardRecipeBox;
import guideme.host.GuideHost;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The guide's ritual recipe box as GuideME builds it through the mod's RecipeTypeMappingSupplier service. */
class RitualRecipeGuideTest {
    @BeforeAll
    static void load() {
        // Runs once for the class, before any test asks GuideHost for a block.
        Loader.load(Dist.CLIENT);
    }

    private static LytStandardRecipeBox<?> box(RecipeHolder<RitualRecipe> holder) {
        // The cast fails with ClassCastException if the block built for a ritual is not a standard
        // recipe box.
        return (LytStandardRecipeBox<?>) GuideHost.recipeBlock(holder);
    }

    private static RecipeHolder<RitualRecipe> ritual(Identifier pentacle, int inputs, Ingredient activation, boolean sacrifice) {
        // Every holder gets the same recipe id, a nether star result, iron ingot inputs and a
        // duration of 300, which the box shows as "Duration: 300s". The cows tag is set only when
        // sacrifice is true, while its display string is always passed.
        return new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("occultae", "guide_ritual")),
                new RitualRecipe(pentacle, Identifier.fromNamespaceAndPath("occultism", "craft"), new ItemStack(Items.NETHER_STAR),
                        Collections.nCopies(inputs, Ingredient.of(Items.IRON_INGOT)), activation, 300, null,
                        sacrifice ? TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("occultism", "cows")) : null,
                        "ritual.occultism.sacrifice.cows", null));
    }

    private static List<String> bottom(LytStandardRecipeBox<?> box) {
        // Each bottom line is cast to a paragraph, so any other block there fails the test.
        return box.getBottom().stream().map(line -> ((LytParagraph) line).getText()).toList();
    }

    /** GM-1: title with pentacle and input count, inputs five wide, the result, activation icon and line, sacrifice, duration. */
    @Test
    void ritualBoxShowsInputsOutputActivationSacrificeAndDuration() {
        var holder = ritual(Identifier.fromNamespaceAndPath("occultism", "summon_demon"), 7, Ingredient.of(Items.ARROW), true);
        LytStandardRecipeBox<?> box = box(holder);
        assertEquals("summon_demon pentacle, 7 ingredients", box.getTitle());
        LytSlotGrid grid = (LytSlotGrid) box.getInput();
        // Seven inputs in rows of five fill one full row and two cells of a second, giving width 5
        // and height 2.
        assertEquals(List.of(5, 2), List.of(grid.getWidth(), grid.getHeight()));
        // Counting cells from 0, (1,1) is the seventh and last input, and (2,1) would be an
        // eighth, so it holds nothing.
        assertEquals(Ingredient.of(Items.IRON_INGOT), grid.getIngredient(1, 1));
        assertNull(grid.getIngredient(2, 1));
        assertSame(holder, box.getOutputSource());
        assertEquals(Items.ARROW, box.getIcon().getItem());
        assertEquals(List.of("Activate with: item.minecraft.arrow",
                "Sacrifice: ritual.occultism.sacrifice.cows", "Duration: 300s"), bottom(box));
    }

    /** GM-1 branches: a chamber tier's pentacle is named by its tier; few inputs narrow the grid; no activation or sacrifice, no line. */
    @Test
    void tierPentacleNamesTheBoxAndMissingPartsLeaveNoLine() {
        // An ingredient of no items stands for no activation, and false leaves the sacrifice tag
        // null.
        LytStandardRecipeBox<?> box = box(ritual(ChamberTier.FOLIOT.pentacle(), 3, Ingredient.of(), false));
        assertEquals("Foliot pentacle, 3 ingredients", box.getTitle());
        LytSlotGrid grid = (LytSlotGrid) box.getInput();
        // Three inputs fit in one row, so the grid is only 3 wide.
        assertEquals(List.of(3, 1), List.of(grid.getWidth(), grid.getHeight()));
        assertTrue(box.getIcon().isEmpty());
        assertEquals(List.of("Duration: 300s"), bottom(box));
    }
}
