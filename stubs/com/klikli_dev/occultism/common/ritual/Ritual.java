// Stand-in for Occultism's Ritual: checks a ritual's items and finishes it; the base finish only plays its sound.
package com.klikli_dev.occultism.common.ritual;

import com.klikli_dev.occultism.common.blockentity.GoldenSacrificialBowlBlockEntity;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;
import com.klikli_dev.occultism.registry.OccultismSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Ritual {
    private final RitualRecipe recipe;

    public Ritual(RitualRecipe recipe) {
        this.recipe = recipe;
    }

    public RitualRecipe getRecipe() {
        return recipe;
    }

    /** Valid when the activation item fits and every additional ingredient has been consumed. */
    public boolean isValid(Level level, BlockPos goldenBowlPosition, @Nullable GoldenSacrificialBowlBlockEntity blockEntity,
                           Player castingPlayer, ItemStack activationItem, List<Ingredient> remainingAdditionalIngredients) {
        return recipe.getActivationItem().test(activationItem) && remainingAdditionalIngredients.isEmpty();
    }

    public void finish(Level level, BlockPos goldenBowlPosition, @Nullable GoldenSacrificialBowlBlockEntity blockEntity,
                       ServerPlayer castingPlayer, ItemStack activationItem) {
        level.playSound(null, goldenBowlPosition, OccultismSounds.POOF.get(), SoundSource.BLOCKS, 0.7f, 0.7f);
    }

    /** Drops the result as an item entity just above the golden bowl. */
    public void dropResultAndFlame(Level level, BlockPos goldenBowlPosition, @Nullable GoldenSacrificialBowlBlockEntity blockEntity,
                                   ServerPlayer castingPlayer, ItemStack result) {
        ItemEntity entity = new ItemEntity(level, goldenBowlPosition.getX() + 0.5, goldenBowlPosition.getY() + 0.5,
                goldenBowlPosition.getZ() + 0.5, result);
        level.addFreshEntity(entity);
    }
}
