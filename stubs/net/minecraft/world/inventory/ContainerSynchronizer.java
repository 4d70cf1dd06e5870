// Stand-in for Minecraft's ContainerSynchronizer: where a server menu sends its changed data slots, slots and cursor stack.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    void sendDataChange(AbstractContainerMenu menu, int index, int value);

    default void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
    }

    default void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
    }
}
