// Stand-in for Occultism's crafting rituals: finishing uses up one activation item and drops the recipe's result, crafted by the caster.
package com.klikli_dev.occultism.common.ritual;

import com.klikli_dev.occultism.common.blockentity.GoldenSacrificialBowlBlockEntity;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class CraftRitual extends Ritual {
    public CraftRitual(RitualRecipe recipe) {
        super(recipe);
    }

    @Override
    public void finish(Level level, BlockPos goldenBowlPosition, @Nullable GoldenSacrificialBowlBlockEntity blockEntity,
                       ServerPlayer castingPlayer, ItemStack activationItem) {
        super.finish(level, goldenBowlPosition, blockEntity, castingPlayer, activationItem);
        activationItem.shrink(1);
        ItemStack result = getRecipe().getResult().copy();
        if (castingPlayer != null) {
            result.getItem().onCraftedBy(result, castingPlayer);
        }
        dropResultAndFlame(level, goldenBowlPosition, blockEntity, castingPlayer, result);
    }
}
