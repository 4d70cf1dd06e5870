// Stand-in for EMI's VanillaEmiRecipeCategories: EMI's categories for vanilla smelting and blasting.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.resources.Identifier;

public final class VanillaEmiRecipeCategories {
    /**
     * Both icons are empty in this stub, while EMI's own categories carry item icons.
     */
    public static final EmiRecipeCategory SMELTING =
        new EmiRecipeCategory(Identifier.fromNamespaceAndPath("minecraft", "smelting"), EmiStack.EMPTY);
    public static final EmiRecipeCategory BLASTING =
        new EmiRecipeCategory(Identifier.fromNamespaceAndPath("minecraft", "blasting"), EmiStack.EMPTY);

    private VanillaEmiRecipeCategories() {}
}
