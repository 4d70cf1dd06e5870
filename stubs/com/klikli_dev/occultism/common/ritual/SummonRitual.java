// Stand-in for Occultism's summoning rituals: finishing uses up one activation item and summons the recipe's entity above the bowl, tamed to the caster unless wild.
package com.klikli_dev.occultism.common.ritual;

import com.klikli_dev.occultism.common.blockentity.GoldenSacrificialBowlBlockEntity;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class SummonRitual extends Ritual {
    private final boolean tame;

    public SummonRitual(RitualRecipe recipe, boolean tame) {
        super(recipe);
        this.tame = tame;
    }

    @Override
    public void finish(Level level, BlockPos goldenBowlPosition, @Nullable GoldenSacrificialBowlBlockEntity blockEntity,
                       ServerPlayer castingPlayer, ItemStack activationItem) {
        super.finish(level, goldenBowlPosition, blockEntity, castingPlayer, activationItem);
        activationItem.shrink(1);
        EntityType<?> type = getRecipe().getEntityToSummon();
        // The entity gets no finalizeSpawn call and no name from the activation item here, unlike
        // Occultism's summoning, which prepares and names it.
        Entity entity = type == null ? null : type.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (entity == null) {
            return;
        }
        entity.snapTo(goldenBowlPosition.getX() + 0.5, goldenBowlPosition.getY() + 1, goldenBowlPosition.getZ() + 0.5,
                level.getRandom().nextFloat() * 360F, 0F);
        if (tame && castingPlayer != null && entity instanceof TamableAnimal tamable) {
            tamable.tame(castingPlayer);
        }
        level.addFreshEntity(entity);
    }
}
