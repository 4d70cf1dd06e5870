/*
 * Runs vanilla-family cooking recipes on items for a bound Spirit. jobFor looks up a recipe with
 * cookingRecipe, turns its cooking time into spirit ticks scaled by the tier's time multiplier,
 * and returns a Job whose producer assembles the result and multiplies it by the operation count
 * it receives. Tier settings come from the Occultism server config's Smelter entries, picked by
 * the Spirit's ascension and read again on every call, so config changes apply without rebuilding
 * the entity.
 */
package com.ralrotec.occultae.block;

import com.ralrotec.occultae.ModRegistry;
import com.klikli_dev.occultism.Occultism;
import com.klikli_dev.occultism.config.OccultismServerConfig;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmokingRecipe;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A spirit-powered furnace, working with the
 * {@link OccultismServerConfig.SpiritJobSettings} Smelter settings for the
 * bound spirit's level.
 *
 * <p>The level's time multiplier scales the cooking time, and its operation
 * count multiplies the output of each job.
 */
public class SpiritFurnaceBlockEntity extends SpiritMachineBlockEntity {

    public SpiritFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.SPIRIT_FURNACE_BE.get(), pos, state);
    }

    /** An unleveled Spirit works as a Foliot. */
    private OccultismServerConfig.SpiritJobSettings.SimpleWorkerSpiritSettings settings() {
        OccultismServerConfig.SpiritJobSettings jobs = Occultism.SERVER_CONFIG.spiritJobs;
        return switch (ascension()) {
            case FOLIOT, EMPTY -> jobs.smelterFoliot;
            case DJINNI -> jobs.smelterDjinni;
            case AFRIT -> jobs.smelterAfrit;
            case MARID -> jobs.smelterMarid;
        };
    }

    /**
     * The vanilla-family cooking recipe this machine would run, or null when
     * there is none, or when no Spirit is bound. Smelting, blasting, smoking and
     * campfire recipes are tried in that order.
     */
    @Nullable
    public AbstractCookingRecipe cookingRecipe(ItemStack stack) {
        // A client-side level also yields null, because the lookup needs the server's recipe
        // access.
        if (stack.isEmpty()
            || !(this.level instanceof ServerLevel server)
            || this.spirit() == null) {
            return null;
        }
        RecipeManager manager = server.recipeAccess();
        // One input is reused for all four lookups.
        SingleRecipeInput single = new SingleRecipeInput(stack);
        Optional<RecipeHolder<SmeltingRecipe>> smelting =
            manager.getRecipeFor(RecipeType.SMELTING, single, this.level);
        // The first match wins, so an item with both a smelting and a blasting recipe runs the
        // smelting one and takes its cooking time.
        if (smelting.isPresent()) {
            return smelting.get().value();
        }
        Optional<RecipeHolder<BlastingRecipe>> blasting =
            manager.getRecipeFor(RecipeType.BLASTING, single, this.level);
        if (blasting.isPresent()) {
            return blasting.get().value();
        }
        Optional<RecipeHolder<SmokingRecipe>> smoking =
            manager.getRecipeFor(RecipeType.SMOKING, single, this.level);
        if (smoking.isPresent()) {
            return smoking.get().value();
        }
        Optional<RecipeHolder<CampfireCookingRecipe>> campfire =
            manager.getRecipeFor(RecipeType.CAMPFIRE_COOKING, single, this.level);
        // Campfire cooking is the last resort; when it also fails the result is null.
        return campfire.map(holder -> holder.value()).orElse(null);
    }

    /** The spirit-time cost of a recipe at this level's speed. */
    private double spiritTicks(@Nullable AbstractCookingRecipe recipe) {
        // Without a recipe the base is 200 ticks; for example, a 200-tick recipe with a time
        // multiplier of 0.5 costs 100.0 spirit ticks.
        int base = recipe == null ? 200 : recipe.cookingTime();
        return base * this.settings().timeMultiplier.get().floatValue();
    }

    /** The ticks an operation takes on a recipe. */
    public int smeltTicks(@Nullable AbstractCookingRecipe recipe) {
        return this.ticksFor(this.spiritTicks(recipe));
    }

    @Override
    @Nullable
    protected SpiritMachineBlockEntity.Job jobFor(ItemStack stack) {
        AbstractCookingRecipe recipe = this.cookingRecipe(stack);
        if (recipe == null) {
            return null;
        }
        // The producer assembles from this one-item copy, made when the job is created, not from
        // the stack passed in.
        ItemStack single = stack.copyWithCount(1);
        return new SpiritMachineBlockEntity.Job(this.spiritTicks(recipe), operations -> {
            ItemStack result = recipe.assemble(new SingleRecipeInput(single));
            // The recipe's own count is multiplied, e.g. one ingot over 3 operations gives a stack
            // of 3.
            result.setCount(result.getCount() * operations);
            return List.of(result);
        });
    }

    @Override
    protected int operationCount() {
        // Read from the current tier on each call, so it follows ascension changes.
        return this.settings().operationCount.get();
    }

    @Override
    protected double defaultSpiritTicks() {
        return this.spiritTicks(null);
    }

    @Override
    public int chainBit() {
        // Differs from the crystallizer's bit of 4.
        return 2;
    }

    @Override
    protected int chainPriority() {
        // One above the crystallizer's priority of 0.
        return 1;
    }

    @Override
    protected String titleKey() {
        return "message.occultae.furnace.title";
    }

    @Override
    protected void playEffects(ServerLevel server, int step) {
        // Flames appear every 10 game ticks, regardless of step.
        if (server.getGameTime() % 10L == 0L) {
            server.sendParticles(
                ParticleTypes.FLAME,
                this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 0.6, this.worldPosition.getZ() + 0.5,
                3, 0.25, 0.20, 0.25, 0.01);
        }
        // The crackle plays at steps 1, 41, 81 and so on.
        if (step % 40 == 1) {
            server.playSound(
                null, this.worldPosition, SoundEvents.FURNACE_FIRE_CRACKLE, SoundSource.BLOCKS, 0.7f, 1f);
        }
    }
}
