package com.ralrotec.occultae.block;

import com.ralrotec.occultae.ModRegistry;
import com.klikli_dev.occultism.Occultism;
import com.klikli_dev.occultism.config.OccultismServerConfig;
import com.klikli_dev.occultism.crafting.recipe.CrystallizeRecipe;
import com.klikli_dev.occultism.crafting.recipe.TieredSingleRecipeInput;
import com.klikli_dev.occultism.registry.OccultismRecipes;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A spirit-powered Occultism Crystallizer. It uses Occultism's own
 * {@link CrystallizeRecipe} directly; the operation count of the spirit's job
 * multiplies the output.
 *
 * <p>The tier settings are Occultism's crystallizer job settings for the bound
 * spirit's level, read from the server config on each use.
 */
public class SpiritCrystallizerBlockEntity extends SpiritMachineBlockEntity {

    public SpiritCrystallizerBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.SPIRIT_CRYSTALLIZER_BE.get(), pos, state);
    }

    /** An unleveled Spirit works as a Foliot. */
    private OccultismServerConfig.SpiritJobSettings.TierSpiritSettings settings() {
        OccultismServerConfig.SpiritJobSettings jobs = Occultism.SERVER_CONFIG.spiritJobs;
        // EMPTY shares the Foliot branch, so every level resolves to a settings group and the
        // switch needs no default.
        return switch (ascension()) {
            case FOLIOT, EMPTY -> jobs.crystallizerFoliot;
            case DJINNI -> jobs.crystallizerDjinni;
            case AFRIT -> jobs.crystallizerAfrit;
            case MARID -> jobs.crystallizerMarid;
        };
    }

    private int occultismTier() {
        // The same tier goes into both the recipe lookup and the assembly, so a recipe matched at
        // one level is also assembled at that level.
        return settings().tier.get();
    }

    /**
     * The recipe this machine would run, or empty for an empty stack, off the
     * server, or without a Spirit bound.
     */
    public Optional<RecipeHolder<CrystallizeRecipe>> recipeFor(ItemStack stack) {
        if (stack.isEmpty()
            || !(this.level instanceof ServerLevel server)
            || this.spirit() == null) {
            return Optional.empty();
        }
        return server.recipeAccess().getRecipeFor(
            OccultismRecipes.CRYSTALLIZE_TYPE.get(), new TieredSingleRecipeInput(stack, this.occultismTier()),
            server);
    }

    /** The spirit-time cost of a recipe — its crystallize time scaled by the level's time multiplier. */
    private double spiritTicks(@Nullable CrystallizeRecipe recipe) {
        // A null recipe means Occultism's default crystallize time. This backs defaultSpiritTicks
        // when no job is known.
        int base = recipe == null ? CrystallizeRecipe.DEFAULT_CRYSTALLIZE_TIME : recipe.getCrystallizeTime();
        // Kept as a double so fractional multipliers survive. For example, a 400-tick recipe at
        // multiplier 0.5 gives 200.0.
        return base * this.settings().timeMultiplier.get().floatValue();
    }

    /** The ticks an operation takes on the given recipe. */
    public int crystallizeTicks(@Nullable CrystallizeRecipe recipe) {
        return this.ticksFor(this.spiritTicks(recipe));
    }

    private ItemStack resultOf(CrystallizeRecipe recipe, ItemStack stack, int operations) {
        ItemStack result = recipe.assemble(new TieredSingleRecipeInput(stack, this.occultismTier()));
        // Recipes flagged to ignore the multiplier yield exactly one result per operation.
        float multiplier = recipe.getIgnoreCrystallizeMultiplier()
            ? 1f
            : this.settings().outputMultiplier.get().floatValue();
        // The cast drops the fraction. For example, a count of 1 × 3 operations × 1.5 = 4.5
        // becomes 4. A product below 1 gives a count of 0.
        result.setCount((int) (result.getCount() * operations * multiplier));
        return result;
    }

    @Override
    @Nullable
    protected Job jobFor(ItemStack stack) {
        Optional<RecipeHolder<CrystallizeRecipe>> found = this.recipeFor(stack);
        if (found.isEmpty()) {
            return null;
        }
        CrystallizeRecipe recipe = found.get().value();
        // Assembly is deferred until the job reports how many operations ran, so the count is
        // applied at completion.
        return new Job(
            this.spiritTicks(recipe), operations -> List.of(this.resultOf(recipe, stack, operations)));
    }

    @Override
    protected int operationCount() {
        return this.settings().operationCount.get();
    }

    @Override
    protected double defaultSpiritTicks() {
        return this.spiritTicks(null);
    }

    @Override
    public int chainBit() {
        return 4;
    }

    @Override
    protected int chainPriority() {
        return 0;
    }

    @Override
    protected String titleKey() {
        return "message.occultae.crystallizer.title";
    }

    @Override
    protected void playEffects(ServerLevel server, int step) {
        // Particles follow world time every 10 ticks. The sound follows the job step, at steps 1,
        // 31, 61 and so on.
        if (server.getGameTime() % 10L == 0L) {
            server.sendParticles(
                ParticleTypes.END_ROD,
                this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 0.55, this.worldPosition.getZ() + 0.5,
                2, 0.25, 0.20, 0.25, 0.01);
        }
        if (step % 30 == 1) {
            server.playSound(
                null, this.worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.7f, 0.8f + server.getRandom().nextFloat() * 0.4f);
        }
    }
}
