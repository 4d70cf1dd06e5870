/*
 * Runs Occultism crushing recipes in a spirit machine. The held spirit's ascension picks one of
 * the crusher job settings in Occultism's server config, and that entry supplies the recipe tier,
 * time multiplier, output multiplier and operation count. jobFor finds a crushing recipe for an
 * input stack and wraps its scaled time, plus a result builder that takes an operation count, in a
 * Job that the base block entity drives.
 */
package com.ralrotec.occultae.block;

import com.ralrotec.occultae.ModRegistry;
import com.klikli_dev.occultism.Occultism;
import com.klikli_dev.occultism.config.OccultismServerConfig;
import com.klikli_dev.occultism.crafting.recipe.CrushingRecipe;
import com.klikli_dev.occultism.crafting.recipe.TieredSingleRecipeInput;
import com.klikli_dev.occultism.registry.OccultismRecipes;
import com.klikli_dev.occultism.registry.OccultismSounds;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class SpiritMillBlockEntity extends SpiritMachineBlockEntity {

    public SpiritMillBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.SPIRIT_MILL_BE.get(), pos, state);
    }

    /**
     * EMPTY shares the foliot settings, so a held spirit with no ascension still crushes at foliot
     * tier. This is a switch expression with no default, so every ascension value needs a case
     * here or the code will not compile.
     */
    private OccultismServerConfig.SpiritJobSettings.TierSpiritSettings settings() {
        OccultismServerConfig.SpiritJobSettings jobs = Occultism.SERVER_CONFIG.spiritJobs;
        return switch (ascension()) {
            case FOLIOT, EMPTY -> jobs.crusherFoliot;
            case DJINNI -> jobs.crusherDjinni;
            case AFRIT -> jobs.crusherAfrit;
            case MARID -> jobs.crusherMarid;
        };
    }

    public int crusherTier() {
        return settings().tier.get();
    }

    // --- recipes ---------------------------------------------------------------------------

    public Optional<RecipeHolder<CrushingRecipe>> recipeFor(ItemStack stack) {
        // No recipe without an input, off the server, or without a held spirit. The lookup input
        // pairs the stack with crusherTier.
        if (stack.isEmpty()
                || !(level instanceof ServerLevel server)
                || spirit() == null) {
            return Optional.empty();
        }
        return server.recipeAccess().getRecipeFor(OccultismRecipes.CRUSHING_TYPE.get(),
                new TieredSingleRecipeInput(stack, crusherTier()), server);
    }

    public boolean canCrush(ItemStack stack) {
        return recipeFor(stack).isPresent();
    }

    // --- timing ----------------------------------------------------------------------------

    /** The recipe's crushing time (or the default) scaled by the tier's time multiplier. */
    private double spiritTicks(@Nullable CrushingRecipe recipe) {
        // A null recipe falls back to the default crushing time. Example: a base of 200 with a
        // multiplier of 0.5 gives 100.0. The config double is narrowed to float first, so the
        // product is computed at float precision before it is widened to the double result.
        int base = recipe == null ? CrushingRecipe.DEFAULT_CRUSHING_TIME
                : recipe.getCrushingTime();
        return base * (float) (double) settings().timeMultiplier.get();
    }

    public int crushingTicks(@Nullable CrushingRecipe recipe) {
        // Converts spirit ticks through the base class's ticksFor; pass null for the default
        // crushing time.
        return ticksFor(spiritTicks(recipe));
    }

    // --- production ------------------------------------------------------------------------

    private ItemStack resultOf(CrushingRecipe recipe, ItemStack stack, int operations) {
        ItemStack result = recipe.assemble(new TieredSingleRecipeInput(stack, crusherTier()));
        // Recipes flagged to ignore the crushing multiplier use 1.
        float multiplier = recipe.getIgnoreCrushingMultiplier() ? 1F
                : (float) (double) settings().outputMultiplier.get();
        // Example: an assembled count of 2, 3 operations and a multiplier of 1.5 give (int) 9.0 =
        // 9. The cast truncates, so 1 × 1 × 0.5 gives 0.
        result.setCount((int) (result.getCount() * operations * multiplier));
        return result;
    }

    @Override
    protected @Nullable SpiritMachineBlockEntity.Job jobFor(ItemStack stack) {
        Optional<RecipeHolder<CrushingRecipe>> found = recipeFor(stack);
        if (found.isEmpty()) {
            return null;
        }
        // The recipe and stack are captured by the result lambda, which builds output only when
        // the base class calls it with an operation count.
        CrushingRecipe recipe = found.get().value();
        return new SpiritMachineBlockEntity.Job(spiritTicks(recipe),
                operations -> List.of(resultOf(recipe, stack, operations)));
    }

    @Override
    protected int operationCount() {
        return settings().operationCount.get();
    }

    @Override
    protected double defaultSpiritTicks() {
        return spiritTicks(null);
    }

    @Override
    public int chainBit() {
        return 1;
    }

    @Override
    protected int chainPriority() {
        return 2;
    }

    @Override
    protected String titleKey() {
        return "message.occultae.mill.title";
    }

    @Override
    protected void playEffects(ServerLevel server, int step) {
        // Particles fall on every tenth game tick. The crunch sound plays on steps 1, 41, 81 and
        // so on, with pitch randomised between 0.9 and 1.2.
        if (server.getGameTime() % 10 == 0) {
            server.sendParticles(ParticleTypes.CRIT,
                    worldPosition.getX() + 0.5, worldPosition.getY() + 0.55,
                    worldPosition.getZ() + 0.5, 3, 0.3, 0.2, 0.3, 0.02);
        }
        if (step % 40 == 1) {
            server.playSound(null, worldPosition, OccultismSounds.CRUNCHING.get(),
                    SoundSource.BLOCKS, 0.6F, 0.9F + server.getRandom().nextFloat() * 0.3F);
        }
    }
}
