// Stand-in for Occultism's TraderRecipeInput: one offered stack plus the trading spirit's job id.
package com.klikli_dev.occultism.crafting.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.SingleItemRecipeInput;

public record TraderRecipeInput(ItemStack item, String traderId) implements SingleItemRecipeInput {
}
