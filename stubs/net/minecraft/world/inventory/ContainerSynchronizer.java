// Stand-in for Minecraft's ContainerSynchronizer: where a server menu sends its changed data slots.
package net.minecraft.world.inventory;

public interface ContainerSynchronizer {
    void sendDataChange(AbstractContainerMenu menu, int index, int value);
}
