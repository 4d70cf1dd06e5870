/*
 * Registers a guide recipe-box builder for Occultism's ritual recipe type, which turns each ritual
 * into one standard box. The inputs fill a slot grid five wide, and the first activation stack
 * becomes the box icon and an activation line. An optional sacrifice line and a duration line
 * follow. The title names the pentacle, using a chamber tier's display name when the pentacle id
 * matches that tier and the bare id path otherwise, and adds the input count. Each text line is
 * resolved to a plain string when the box is built.
 */
package com.ralrotec.occultae.client.guide;

import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.pattern.Recipes;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;
import com.klikli_dev.occultism.registry.OccultismRecipes;

import guideme.compiler.tags.RecipeTypeMappingSupplier;
import guideme.document.block.LytBlock;
import guideme.document.block.LytParagraph;
import guideme.document.block.LytSlotGrid;
import guideme.document.block.recipes.LytStandardRecipeBox;
import guideme.document.flow.LytFlowText;

import java.util.Arrays;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Guide recipe boxes for Occultism's rituals. */
public class RitualRecipeGuide implements RecipeTypeMappingSupplier {
    /** Slot-grid width; further inputs wrap onto new rows. */
    private static final int COLUMNS = 5;

    @Override
    public void collect(RecipeTypeMappings mappings) {
        // Each ritual recipe the guide shows is routed through box below, with its full holder, so
        // the output can be taken from the recipe's result.
        mappings.add(OccultismRecipes.RITUAL_TYPE.get(), RitualRecipeGuide::box);
    }

    private static LytBlock box(RecipeHolder<RitualRecipe> holder) {
        var recipe = holder.value();
        var inputs = recipe.getIngredients();

        // Rounds up and never drops below one row. For example, 7 inputs give (7 + 4) / 5 = 2
        // rows, and 0 inputs give 1 row.
        int rows = Math.max(1, (inputs.size() + COLUMNS - 1) / COLUMNS);
        // The width is the input count capped at five and kept at least one, so 3 inputs make a
        // 3-wide grid and an empty recipe still gets a 1×1 grid.
        var grid = new LytSlotGrid(Math.min(COLUMNS, Math.max(1, inputs.size())), rows);
        for (int i = 0; i < inputs.size(); i++) {
            // Fills the grid row by row. Input i = 6 lands in column 1 of row 1.
            grid.setIngredient(i % COLUMNS, i / COLUMNS, inputs.get(i));
        }

        // Only the first stack the activation ingredient resolves to is used. An ingredient with
        // no stacks falls back to EMPTY, which suppresses both the icon and the activation line.
        var activation = Arrays.stream(Recipes.stacks(recipe.getActivationItem()))
            .findFirst().orElse(ItemStack.EMPTY);

        var box = LytStandardRecipeBox.builder()
            .title(Component.translatable("guide.occultae.ritual.title",
                pentacle(recipe), inputs.size()).getString())
            .input(grid)
            .outputFromResultOf(holder);

        // Without this check an empty stack would be set as the icon and would print a blank item
        // name.
        if (!activation.isEmpty()) {
            box.icon(activation);
            box.addBottom(line(Component.translatable("guide.occultae.ritual.activation",
                activation.getHoverName())));
        }
        if (recipe.requiresSacrifice()) {
            box.addBottom(line(Component.translatable("guide.occultae.ritual.sacrifice",
                Component.translatable(recipe.getEntityToSacrificeDisplayName()))));
        }
        box.addBottom(line(Component.translatable("guide.occultae.ritual.duration",
            recipe.getDuration())));

        return box.build(holder);
    }

    /** The level name if this is one of our pentacles, otherwise its registry path. */
    private static Component pentacle(RitualRecipe recipe) {
        for (var tier : ChamberTier.values()) {
            // Tiers are checked in declaration order with equals, and the first match wins.
            if (recipe.getPentacleId().equals(tier.pentacle())) return tier.displayName();
        }
        // Only the path is shown; the namespace of a foreign pentacle id is dropped.
        return Component.literal(recipe.getPentacleId().getPath());
    }

    private static LytParagraph line(Component text) {
        var paragraph = new LytParagraph();
        // getString flattens the component, so any colour or style on the translated text is lost
        // in the guide.
        paragraph.append(LytFlowText.of(text.getString()));
        return paragraph;
    }
}
