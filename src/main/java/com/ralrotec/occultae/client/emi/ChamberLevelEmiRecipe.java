/*
 * Builds one EMI page for a chamber level from a ChamberLevelEntry. The constructor turns the
 * entry's materials and unlocks into capped stack lists once. addWidgets lays those same lists out
 * in a 9-column grid of 18-pixel slots, indexing them in step with the entry's own lists so each
 * tooltip matches its slot. The layout constants fix the vertical position of each block, and the
 * display height follows from the unlock grid.
 */
package com.ralrotec.occultae.client.emi;

import com.ralrotec.occultae.chamber.ChamberMaterials;
import com.ralrotec.occultae.chamber.ChamberUnlocks;
import com.ralrotec.occultae.client.jei.ChamberLevelEntry;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * One page of the chamber level browser: a title line, the minimum tier, materials (inputs)
 * and unlock icons (outputs).
 */
public class ChamberLevelEmiRecipe implements EmiRecipe {

    /**
     * 162 pixels is exactly COLUMNS × 18, so a full row of slots fills the page width.
     */
    private static final int WIDTH = 162;
    private static final int COLUMNS = 9;
    private static final int MATERIALS_Y = 22;
    private static final int MATERIAL_ROWS = 2;
    private static final int UNLOCKS_LABEL_Y = 61;
    private static final int UNLOCKS_Y = 72;
    private static final int UNLOCK_ROWS = 4;

    private final EmiRecipeCategory category;
    private final Identifier id;
    private final ChamberLevelEntry entry;
    private final List<EmiIngredient> inputs;
    private final List<EmiStack> outputs;

    public ChamberLevelEmiRecipe(EmiRecipeCategory category, Identifier id, ChamberLevelEntry entry) {
        this.category = category;
        this.id = id;
        this.entry = entry;
        // Only the first 18 materials (9 × 2 rows) become inputs. The shown stack count is clamped
        // to 99, so a requirement of 250 displays as 99; the slot tooltip carries the real amount.
        this.inputs = entry.materials().stream().limit(COLUMNS * MATERIAL_ROWS)
            .map(m -> (EmiIngredient) EmiStack.of(m.icon().copyWithCount(Math.min(m.required(), 99))))
            .toList();
        // Only the first 36 unlocks (9 × 4 rows) become outputs; the rest are reported as a count
        // in the label.
        this.outputs = entry.unlocks().stream().limit(COLUMNS * UNLOCK_ROWS)
            .map(u -> EmiStack.of(u.icon()))
            .toList();
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return category;
    }

    @Override
    public Identifier getId() {
        return id;
    }

    @Override
    public List<EmiIngredient> getInputs() {
        return inputs;
    }

    @Override
    public List<EmiStack> getOutputs() {
        return outputs;
    }

    @Override
    public int getDisplayWidth() {
        return WIDTH;
    }

    @Override
    public int getDisplayHeight() {
        // 72 + 4 × 18 = 144, which is the bottom edge of the fourth unlock row.
        return UNLOCKS_Y + UNLOCK_ROWS * 18;
    }

    @Override
    public boolean supportsRecipeTree() {
        return false;
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        Font font = Minecraft.getInstance().font;
        Component header = Component.translatable("jei.occultae.chamber_levels.title",
            entry.line(), entry.index(), entry.total(), entry.levelName());
        // The header text is cut to the 162-pixel page width and re-wrapped with the root
        // component's style.
        widgets.addText(FormattedCharSequence.forward(font.plainSubstrByWidth(header.getString(), WIDTH),
            header.getStyle()), 0, 0, 0xFF6B2FA0, false);
        widgets.addText(Component.translatable("jei.occultae.chamber_levels.min_tier", entry.minTier().displayName()),
            0, 10, 0xFF505050, false);

        // With 40 unlocks this is 40 − 36 = 4, which selects the "more" label with 40 and 4. Zero
        // or a negative value means every unlock fits.
        int overflow = entry.unlocks().size() - COLUMNS * UNLOCK_ROWS;
        Component unlocksLabel = overflow > 0
            ? Component.translatable("jei.occultae.chamber_levels.unlocks_more", entry.unlocks().size(), overflow)
            : Component.translatable("jei.occultae.chamber_levels.unlocks", entry.unlocks().size());
        widgets.addText(unlocksLabel, 0, UNLOCKS_LABEL_Y, 0xFF505050, false);

        List<ChamberMaterials.Material> materials = entry.materials();
        // The bound matches the constructor's cap, so inputs.get(i) stays in range and pairs with
        // materials.get(i). For i = 10: column 10 % 9 = 1 gives x 18, and row 1 gives y 22 + 18 =
        // 40.
        for (int i = 0; i < Math.min(materials.size(), COLUMNS * MATERIAL_ROWS); i++) {
            ChamberMaterials.Material material = materials.get(i);
            widgets.addSlot(inputs.get(i), (i % COLUMNS) * 18, MATERIALS_Y + (i / COLUMNS) * 18)
                .appendTooltip(Component.translatable(material.chalk()
                        ? "jei.occultae.chamber_levels.glyphs" : "jei.occultae.chamber_levels.items",
                         material.required())
                    .withStyle(ChatFormatting.GRAY));
        }
        List<ChamberUnlocks.Unlock> unlocks = entry.unlocks();
        // Uses the same cap and grid as the materials, starting at y 72. Summoner unlocks get an
        // aqua tooltip, and the others get a gray one.
        for (int i = 0; i < Math.min(unlocks.size(), COLUMNS * UNLOCK_ROWS); i++) {
            ChamberUnlocks.Unlock unlock = unlocks.get(i);
            widgets.addSlot(outputs.get(i), (i % COLUMNS) * 18, UNLOCKS_Y + (i / COLUMNS) * 18)
                .appendTooltip(Component.translatable(unlock.summoner()
                        ? "jei.occultae.chamber_levels.at_summoner" : "jei.occultae.chamber_levels.at_chamber")
                    .withStyle(unlock.summoner() ? ChatFormatting.AQUA : ChatFormatting.GRAY));
        }
    }
}
