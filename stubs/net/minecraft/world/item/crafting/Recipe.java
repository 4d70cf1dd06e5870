// Stand-in for Minecraft's Recipe: matches an input in a level and assembles its result.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input);

    RecipeType<? extends Recipe<T>> getType();

    /** Special recipes (computed results) are not offered to recipe books and pattern makers. */
    default boolean isSpecial() {
        return false;
    }
}
