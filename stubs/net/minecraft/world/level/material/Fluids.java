// Stand-in for Minecraft's Fluids: the vanilla fluids the mod asks about.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", true);
    public static final Fluid WATER = new Fluid("water", false);

    private Fluids() {
    }
}
