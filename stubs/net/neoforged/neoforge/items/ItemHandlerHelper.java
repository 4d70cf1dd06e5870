// Stand-in for NeoForge's ItemHandlerHelper: inserts a stack into a handler, topping up matching stacks before using empty slots.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** Returns what did not fit. */
    public static ItemStack insertItemStacked(IItemHandler handler, ItemStack stack, boolean simulate) {
        if (handler == null || stack.isEmpty()) {
            return stack;
        }
        ItemStack remaining = stack;
        if (stack.getMaxStackSize() > 1) {
            for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
                if (ItemStack.isSameItemSameComponents(handler.getStackInSlot(slot), remaining)) {
                    remaining = handler.insertItem(slot, remaining, simulate);
                }
            }
        }
        for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
            if (handler.getStackInSlot(slot).isEmpty()) {
                remaining = handler.insertItem(slot, remaining, simulate);
            }
        }
        return remaining;
    }
}
