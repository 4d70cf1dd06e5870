// Stand-in for Minecraft's Rarity: how rare an item is shown as.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON
}
