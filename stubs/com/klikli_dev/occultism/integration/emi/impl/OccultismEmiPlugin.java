// Stand-in for Occultism's OccultismEmiPlugin: the EMI categories of Occultism's recipes.
package com.klikli_dev.occultism.integration.emi.impl;

import com.klikli_dev.occultism.Occultism;

import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.resources.Identifier;

public final class OccultismEmiPlugin {
    public static final EmiRecipeCategory RITUAL_CATEGORY = category("ritual");
    public static final EmiRecipeCategory CRUSHING_CATEGORY = category("crushing");
    public static final EmiRecipeCategory CRYSTALLIZE_CATEGORY = category("crystallize");
    public static final EmiRecipeCategory TRADER_CATEGORY = category("spirit_trade");

    private OccultismEmiPlugin() {}

    private static EmiRecipeCategory category(String name) {
        return new EmiRecipeCategory(Identifier.fromNamespaceAndPath(Occultism.MODID, name), EmiStack.EMPTY);
    }
}
