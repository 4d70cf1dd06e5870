// Stand-in for Minecraft's ContainerInput: the kind of click made on a menu slot.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP,
    QUICK_MOVE,
    SWAP
}
