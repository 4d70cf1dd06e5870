// Stand-in for EMI's EmiCraftContext: the open screen, the player's stacks and how many crafts were asked for.
package dev.emi.emi.api.recipe.handler;

import dev.emi.emi.api.recipe.EmiPlayerInventory;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class EmiCraftContext<T extends AbstractContainerMenu> {
    private final AbstractContainerScreen<T> screen;
    private final EmiPlayerInventory inventory;
    private final int amount;

    public EmiCraftContext(AbstractContainerScreen<T> screen, EmiPlayerInventory inventory, int amount) {
        this.screen = screen;
        this.inventory = inventory;
        this.amount = amount;
    }

    public AbstractContainerScreen<T> getScreen() {
        return screen;
    }

    public T getScreenHandler() {
        return screen.getMenu();
    }

    public EmiPlayerInventory getInventory() {
        return inventory;
    }

    public int getAmount() {
        return amount;
    }
}
