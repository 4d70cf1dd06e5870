// Stand-in for EMI's EmiRecipeHandler: fills an open menu from a recipe page.
package dev.emi.emi.api.recipe.handler;

import dev.emi.emi.api.recipe.EmiPlayerInventory;
import dev.emi.emi.api.recipe.EmiRecipe;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface EmiRecipeHandler<T extends AbstractContainerMenu> {
    EmiPlayerInventory getInventory(AbstractContainerScreen<T> screen);

    boolean supportsRecipe(EmiRecipe recipe);

    default boolean alwaysDisplaySupport(EmiRecipe recipe) {
        return false;
    }

    boolean canCraft(EmiRecipe recipe, EmiCraftContext<T> context);

    boolean craft(EmiRecipe recipe, EmiCraftContext<T> context);

    default List<ClientTooltipComponent> getTooltip(EmiRecipe recipe, EmiCraftContext<T> context) {
        return List.of();
    }
}
