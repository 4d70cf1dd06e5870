// Stand-in for Occultism's TieredSingleRecipeInput: one stack plus the tier of the spirit working it.
package com.klikli_dev.occultism.crafting.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.SingleItemRecipeInput;

public record TieredSingleRecipeInput(ItemStack item, int tier) implements SingleItemRecipeInput {
}
