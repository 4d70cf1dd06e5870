// Stand-in for Minecraft's Orientation: the direction a neighbour update travels; passed through, never read.
package net.minecraft.world.level.redstone;

public final class Orientation {
    private Orientation() {
    }
}
