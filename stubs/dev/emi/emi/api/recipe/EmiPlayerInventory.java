// Stand-in for EMI's EmiPlayerInventory: the stacks a player holds, as EMI stacks.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class EmiPlayerInventory {
    private final List<EmiStack> stacks = new ArrayList<>();

    public EmiPlayerInventory(Player player) {
        if (player == null) return;
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) stacks.add(EmiStack.of(stack));
        }
    }

    public List<EmiStack> stacks() {
        return stacks;
    }
}
