package com.ralrotec.occultae.infusion;

import com.klikli_dev.occultism.common.blockentity.GoldenSacrificialBowlBlockEntity;
import com.klikli_dev.occultism.common.ritual.Ritual;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A ritual whose output is an <em>infusion</em> applied to the activation item rather than a standalone
 * result: on finish it stamps the recipe result's infusion onto a copy of the activation item and
 * consumes one activation item.
 */
public class InfusionRitual extends Ritual {
    public InfusionRitual(RitualRecipe recipe) {
        super(recipe);
    }

    /** @return the infusion the recipe produces, or {@code null} if its result isn't one. */
    public @Nullable RitualInfusion infusion() {
        return RitualInfusion.of(this.getRecipe().getResult());
    }

    @Override
    public boolean isValid(Level level, BlockPos goldenBowlPosition, GoldenSacrificialBowlBlockEntity blockEntity, Player castingPlayer, ItemStack activationItem, List<Ingredient> remainingAdditionalIngredients) {
        // An item that already carries an infusion is rejected, so an item never holds two. A
        // recipe whose result is not an infusion is also rejected.
        return this.infusion() != null
                // Reject an already-infused item.
                && RitualInfusion.of(activationItem) == null
                && super.isValid(level, goldenBowlPosition, blockEntity, castingPlayer, activationItem, remainingAdditionalIngredients);
    }

    @Override
    public void finish(Level level, BlockPos goldenBowlPosition, GoldenSacrificialBowlBlockEntity blockEntity, ServerPlayer castingPlayer, ItemStack activationItem) {
        super.finish(level, goldenBowlPosition, blockEntity, castingPlayer, activationItem);

        var infusion = this.infusion();
        // Reached only when the recipe result is not an infusion; then nothing happens beyond the
        // base finish.
        if (infusion == null) {
            return;
        }

        // Build the result on a single-item copy, then consume one activation item.
        var result = infusion.applyTo(activationItem);
        // Must come after applyTo: shrinking a single-item stack first leaves it empty, and
        // copying it would then give an empty result.
        activationItem.shrink(1);

        // A soul-fire flame above the bowl as the infusion is applied.
        if (level instanceof ServerLevel server) {
            // 12 flames at the block's centre, 0.8 above its base, spread 0.3 on each axis, speed
            // 0.02.
            server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    goldenBowlPosition.getX() + 0.5, goldenBowlPosition.getY() + 0.8, goldenBowlPosition.getZ() + 0.5,
                    12, 0.3, 0.3, 0.3, 0.02);
        }

        this.dropResultAndFlame(level, goldenBowlPosition, blockEntity, castingPlayer, result);
    }
}
