// Stand-in for Minecraft's RenderShape: whether a block draws its model.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
