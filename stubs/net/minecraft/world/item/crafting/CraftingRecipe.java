// Stand-in for Minecraft's CraftingRecipe: a crafting-grid recipe; consumed items leave their crafting remainders.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<CraftingRecipe> getType() {
        return RecipeType.CRAFTING;
    }

    PlacementInfo placementInfo();

    /** One entry per grid cell: the remainder of the item there, or empty. */
    default List<ItemStack> getRemainingItems(CraftingInput input) {
        List<ItemStack> remainders = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            ItemStackTemplate remainder = input.getItem(i).getCraftingRemainder();
            remainders.add(remainder == null ? ItemStack.EMPTY : remainder.create());
        }
        return remainders;
    }
}
