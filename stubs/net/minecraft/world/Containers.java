// Stand-in for Minecraft's Containers: drops item stacks into the world as item entities.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {}

    /** Spawns the stack as item entities of at most a full stack each; the stack ends empty. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        while (!stack.isEmpty()) {
            ItemStack part = stack.split(stack.getMaxStackSize());
            level.addFreshEntity(new ItemEntity(level, x + 0.5, y + 0.5, z + 0.5, part));
        }
    }
}
