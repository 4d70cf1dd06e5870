// Stand-in for Occultism's GoldenSacrificialBowlBlockEntity: runs a ritual started with its activation item and finishes it after the recipe's duration (sacrificial bowls hold nothing here, so a recipe's additional ingredients stay unmet).
package com.klikli_dev.occultism.common.blockentity;

import com.klikli_dev.modonomicon.api.multiblock.Multiblock;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;
import com.klikli_dev.occultism.registry.OccultismBlockEntities;
import com.klikli_dev.occultism.registry.OccultismRecipes;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class GoldenSacrificialBowlBlockEntity extends BlockEntity {
    private @Nullable RitualRecipe running;
    private @Nullable ServerPlayer caster;
    private ItemStack activationItem = ItemStack.EMPTY;
    private int ticks;

    public GoldenSacrificialBowlBlockEntity(BlockPos pos, BlockState state) {
        super(OccultismBlockEntities.GOLDEN_SACRIFICIAL_BOWL.get(), pos, state);
    }

    /** Starts the first ritual the held item activates whose pentacle stands here and which is valid; the bowl takes one item. */
    public boolean activate(ServerPlayer player, ItemStack held) {
        if (running != null || held.isEmpty() || !(level instanceof ServerLevel server)) {
            return false;
        }
        ItemStack one = held.copyWithCount(1);
        for (var holder : server.recipeAccess().recipeMap().byType(OccultismRecipes.RITUAL_TYPE.get())) {
            RitualRecipe recipe = holder.value();
            if (recipe.getActivationItem().test(one) && pentacleStands(recipe.getPentacle())
                    && recipe.getRitual().isValid(level, worldPosition, this, player, one, recipe.getIngredients())) {
                running = recipe;
                caster = player;
                activationItem = one;
                ticks = 0;
                held.shrink(1);
                return true;
            }
        }
        return false;
    }

    /** Every matcher of the pentacle holds around the bowl in one of the four rotations. */
    private boolean pentacleStands(@Nullable Multiblock pentacle) {
        return pentacle != null && Arrays.stream(Rotation.values()).anyMatch(rotation -> pentacle.simulate(level, worldPosition, rotation, false, false)
                .getSecond().stream().allMatch(at -> at.stateMatcher().getStatePredicate().test(level, at.worldPosition(), level.getBlockState(at.worldPosition()))));
    }

    /** The recipe's duration is in seconds; then the ritual finishes with the bowl's item. */
    public static void tick(Level level, BlockPos pos, BlockState state, GoldenSacrificialBowlBlockEntity bowl) {
        if (bowl.running != null && ++bowl.ticks >= bowl.running.getDuration() * 20) {
            RitualRecipe recipe = bowl.running;
            bowl.running = null;
            recipe.getRitual().finish(level, pos, bowl, bowl.caster, bowl.activationItem);
            bowl.activationItem = ItemStack.EMPTY;
        }
    }
}
