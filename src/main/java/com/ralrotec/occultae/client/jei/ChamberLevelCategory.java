/*
 * Defines the JEI page type for chamber levels. Each ChamberLevelEntry is laid out as a
 * 162-px-wide panel with two text lines at the top, a grid of material input slots and a labelled
 * grid of unlock output slots. setRecipe places the slots with per-slot tooltips, and draw paints
 * the title, the minimum tier and the unlock count around them. All positions come from the shared
 * constants, so setRecipe, draw and getHeight must agree on the same row counts.
 */
package com.ralrotec.occultae.client.jei;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.chamber.ChamberMaterials;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.chamber.ChamberUnlocks;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** The ladder as JEI knows it: each level one slot grid of what the rite asks for and one
 * of what it hands back. */
public class ChamberLevelCategory implements IRecipeCategory<ChamberLevelEntry> {
    public static final RecipeType<ChamberLevelEntry> TYPE =
        RecipeType.create("occultae", "chamber_levels", ChamberLevelEntry.class);

    /**
     * Exactly COLUMNS × 18 px, so a full row of slots spans the category width.
     */
    private static final int WIDTH = 162;
    /** Nine 18-px slots per row. */
    private static final int COLUMNS = 9;
    /**
     * Leaves room for the title at y = 0 and the minimum-tier line at y = 10.
     */
    private static final int MATERIALS_Y = 22;
    /** Rows shown: two of materials, four of unlocks. */
    private static final int MATERIAL_ROWS = 2;
    /**
     * Works out to 22 + 2 × 18 + 3 = 61, just below the last material row.
     */
    private static final int UNLOCKS_LABEL_Y = MATERIALS_Y + MATERIAL_ROWS * 18 + 3;
    /**
     * 61 + 11 = 72, leaving one text line for the unlock label.
     */
    private static final int UNLOCKS_Y = UNLOCKS_LABEL_Y + 11;
    private static final int UNLOCK_ROWS = 4;

    private final IDrawable icon;

    public ChamberLevelCategory(IGuiHelper guiHelper) {
        // The Marid chamber item stands for the whole category in JEI's tab.
        this.icon = guiHelper.createDrawableItemLike(ModRegistry.RITUAL_CHAMBER_ITEMS.get(ChamberTier.MARID).get());
    }

    @Override
    public RecipeType<ChamberLevelEntry> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.occultae.chamber_levels");
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        // 72 + 4 × 18 = 144 px, enough to fit every unlock row.
        return UNLOCKS_Y + UNLOCK_ROWS * 18;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, ChamberLevelEntry entry, IFocusGroup focuses) {
        List<ChamberMaterials.Material> materials = entry.materials();
        // At most 18 materials get slots. Any further materials in the entry are not shown.
        for (int i = 0; i < Math.min(materials.size(), MATERIAL_ROWS * COLUMNS); i++) {
            ChamberMaterials.Material material = materials.get(i);
            var slot = builder.addSlot(RecipeIngredientRole.INPUT,
                    1 + (i % COLUMNS) * 18, MATERIALS_Y + 1 + (i / COLUMNS) * 18);
            slot.setStandardSlotBackground();
            // The displayed stack count is capped at 99, while the tooltip below still states the
            // full required amount.
            slot.addItemStack(material.icon().copyWithCount(Math.min(material.required(), 99)));
            // The item stack's tooltip keeps its built-in lines; this adds the need.
            slot.addRichTooltipCallback((view, tooltip) -> tooltip.add(
                    Component.translatable(material.chalk()
                        ? "jei.occultae.chamber_levels.glyphs" : "jei.occultae.chamber_levels.items",
                        material.required()).withStyle(ChatFormatting.GRAY)));
        }

        // Unlocks beyond the shown rows are only counted in the label drawn above them.
        List<ChamberUnlocks.Unlock> unlocks = entry.unlocks();
        // Up to 36 unlocks get slots, following the same nine-per-row layout as the materials.
        for (int i = 0; i < Math.min(unlocks.size(), UNLOCK_ROWS * COLUMNS); i++) {
            ChamberUnlocks.Unlock unlock = unlocks.get(i);
            var slot = builder.addSlot(RecipeIngredientRole.OUTPUT,
                    1 + (i % COLUMNS) * 18, UNLOCKS_Y + 1 + (i / COLUMNS) * 18);
            slot.setStandardSlotBackground();
            slot.addItemStack(unlock.icon());
            // Summoner unlocks are tinted aqua and chamber unlocks grey, so the two can be told
            // apart on hover.
            slot.addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable(
                    unlock.summoner() ? "jei.occultae.chamber_levels.at_summoner" : "jei.occultae.chamber_levels.at_chamber")
                .withStyle(unlock.summoner() ? ChatFormatting.AQUA : ChatFormatting.GRAY)));
        }
    }

    @Override
    public void draw(ChamberLevelEntry entry, IRecipeSlotsView slots, GuiGraphicsExtractor graphics,
                     double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;
        // Arguments are passed in the order track name, index, total, level name, and the
        // translation must use them in that order.
        Component title = Component.translatable("jei.occultae.chamber_levels.title",
                entry.line(), entry.index(), entry.total(), entry.levelName());
        // Truncated to the category width.
        graphics.text(font, font.plainSubstrByWidth(title.getString(), WIDTH), 0, 0, 0xFF6B2FA0, false);

        graphics.text(font, Component.translatable("jei.occultae.chamber_levels.min_tier",
                entry.minTier().displayName()), 0, 10, 0xFF505050, false);

        // Negative or zero when every unlock fits. For example, 40 unlocks give 40 − 36 = 4 hidden
        // ones, and the label then reports both 40 and 4.
        int extra = entry.unlocks().size() - UNLOCK_ROWS * COLUMNS;
        Component unlocks = extra > 0
            ? Component.translatable("jei.occultae.chamber_levels.unlocks_more",
                entry.unlocks().size(), extra)
            : Component.translatable("jei.occultae.chamber_levels.unlocks", entry.unlocks().size());
        graphics.text(font, unlocks, 0, UNLOCKS_LABEL_Y, 0xFF505050, false);
    }
}
