/*
 * Runs Occultism spirit trades in a spirit machine. The held spirit's job string selects one of
 * four trader settings in Occultism's server config; a job that matches none makes the spirit
 * unsuitable, and then no trades are offered. For an input stack, every spirit-trade recipe that
 * matches one item of it and the job id is collected. jobFor turns their weighted results into a
 * Job whose builder rolls one weighted pick per operation, with timing taken from the settings'
 * operation timer rather than from any recipe.
 */
package com.ralrotec.occultae.block;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.pattern.Recipes;
import com.klikli_dev.occultism.Occultism;
import com.klikli_dev.occultism.config.OccultismServerConfig;
import com.klikli_dev.occultism.crafting.recipe.SpiritTradeRecipe;
import com.klikli_dev.occultism.crafting.recipe.TraderRecipeInput;
import com.klikli_dev.occultism.crafting.recipe.result.WeightedRecipeResult;
import com.klikli_dev.occultism.registry.OccultismRecipes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.random.WeightedRandom;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class SpiritTraderBlockEntity extends SpiritMachineBlockEntity {

    public SpiritTraderBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.SPIRIT_TRADER_BE.get(), pos, state);
    }

    /** Trades are keyed to the held spirit's job; empty when no spirit is held. */
    public String traderId() {
        return spirit() == null ? "" : spirit().job();
    }

    @Nullable
    private OccultismServerConfig.SpiritJobSettings.TraderSpiritSettings settings() {
        OccultismServerConfig.SpiritJobSettings jobs = Occultism.SERVER_CONFIG.spiritJobs;
        String id = traderId();
        // Tests run in order and the first match wins: a job ending in trader_otherstone, then one
        // ending in trader_otherrock, then any job containing sapling, then one ending in gambler,
        // which uses the gem settings. With no spirit the id is "", which matches none of these
        // and gives null.
        if (id.endsWith("trader_otherstone")) {
            return jobs.traderOtherstone;
        }
        if (id.endsWith("trader_otherrock")) {
            return jobs.traderOtherrock;
        }
        if (id.contains("sapling")) {
            return jobs.traderSapling;
        }
        if (id.endsWith("gambler")) {
            return jobs.traderGem;
        }
        return null;
    }

    public List<RecipeHolder<SpiritTradeRecipe>> tradesFor(ItemStack stack) {
        // Null settings mean the job is not a known trader, so no trades are returned even if
        // recipes exist for it. Matching uses a one-item copy, so the input's stack size does not
        // matter.
        if (stack.isEmpty() || level == null || settings() == null) {
            return List.of();
        }
        TraderRecipeInput input = new TraderRecipeInput(stack.copyWithCount(1), traderId());
        // Every recipe of the trade type is tested, and all matches are kept; together they form
        // the pool that roll picks from.
        return Recipes.byType(level, OccultismRecipes.SPIRIT_TRADE_TYPE.get()).stream()
                .filter(holder -> holder.value().matches(input, level))
                .toList();
    }

    public boolean canTrade(ItemStack stack) {
        return !tradesFor(stack).isEmpty();
    }

    // --- rolling ---------------------------------------------------------------------------

    /** Roll the results with the recipes' own weights, {@code operations} times, grouping
     *  like results into one stack each. */
    private List<ItemStack> roll(List<WeightedRecipeResult> results, int operations) {
        // Example: results A (2 items, weight 3) and B (1 item, weight 1) with 4 operations, where
        // A is picked three times and B once, give [A×6, B×1]. A pass that picks nothing or an
        // empty stack adds nothing, so the list can be shorter than the number of operations, or
        // empty.
        List<ItemStack> rolled = new ArrayList<>();
        for (int i = 0; i < operations; i++) {
            Optional<WeightedRecipeResult> pick = WeightedRandom.getRandomItem(
                    level.getRandom(), results, WeightedRecipeResult::weight);
            if (pick.isEmpty() || pick.get().getStack().isEmpty()) {
                continue;
            }
            // The pick is copied, so growing a merged stack never changes the stack the recipe
            // returned.
            ItemStack stack = pick.get().getStack().copy();
            boolean merged = false;
            for (ItemStack existing : rolled) {
                if (ItemStack.isSameItemSameComponents(existing, stack)) {
                    existing.grow(stack.getCount());
                    merged = true;
                    break;
                }
            }
            if (!merged) {
                rolled.add(stack);
            }
        }
        return rolled;
    }

    @Override
    protected @Nullable SpiritMachineBlockEntity.Job jobFor(ItemStack stack) {
        List<RecipeHolder<SpiritTradeRecipe>> trades = tradesFor(stack);
        // A null here means the spirit's job has no trader settings.
        OccultismServerConfig.SpiritJobSettings.TraderSpiritSettings settings = settings();
        if (trades.isEmpty() || settings == null) {
            return null;
        }
        List<WeightedRecipeResult> results = trades.stream()
                .map(holder -> holder.value().getWeightedResult())
                .toList();
        // The timer value is used as the spirit-tick time for every trade, whatever recipe
        // matched.
        return new SpiritMachineBlockEntity.Job(settings.operationTimer.get(),
                operations -> roll(results, operations));
    }

    @Override
    protected boolean spiritSuits() {
        // Suitability rests only on the job mapping to trader settings, not on which recipes
        // exist.
        return settings() != null;
    }

    @Override
    protected int operationCount() {
        OccultismServerConfig.SpiritJobSettings.TraderSpiritSettings settings = settings();
        // Falls back to 1 operation when the job has no trader settings.
        return settings == null ? 1 : settings.operationCount.get();
    }

    @Override
    protected double defaultSpiritTicks() {
        OccultismServerConfig.SpiritJobSettings.TraderSpiritSettings settings = settings();
        // Falls back to 200 spirit ticks when the job has no trader settings.
        return settings == null ? 200 : settings.operationTimer.get();
    }

    @Override
    public int chainBit() {
        return 8;
    }

    @Override
    protected int chainPriority() {
        return 3;
    }

    @Override
    protected String titleKey() {
        return "message.occultae.trader.title";
    }

    @Override
    protected void playEffects(ServerLevel server, int step) {
        // Same timing as the mill: particles on every tenth game tick, and a trade sound on steps
        // 1, 41, 81 and so on.
        if (server.getGameTime() % 10 == 0) {
            server.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    worldPosition.getX() + 0.5, worldPosition.getY() + 0.6,
                    worldPosition.getZ() + 0.5, 2, 0.25, 0.2, 0.25, 0.01);
        }
        if (step % 40 == 1) {
            server.playSound(null, worldPosition, SoundEvents.VILLAGER_TRADE,
                    SoundSource.BLOCKS, 0.7F, 1.0F);
        }
    }
}
