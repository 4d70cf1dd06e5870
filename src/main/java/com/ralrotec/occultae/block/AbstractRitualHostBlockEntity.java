package com.ralrotec.occultae.block;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingProvider;

import com.ralrotec.occultae.Config;
import com.ralrotec.occultae.pattern.RitualCache;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Shared behaviour for the ME-attached ritual machines: each derives
 * {@link IPatternDetails} from Occultism ritual recipes and offers them to the
 * grid through its own node as an {@link ICraftingProvider}.
 */
public abstract class AbstractRitualHostBlockEntity extends AbstractGridBlockEntity implements ICraftingProvider {

    private List<IPatternDetails> patterns = List.of();
    /**
     * Starts dirty so the first tick derives patterns straight away.
     */
    private boolean patternsDirty = true;

    /** The last problem to report, if any. */
    @Nullable
    protected Component lastProblem;

    protected AbstractRitualHostBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
            Set<Direction> exposedSides, double idlePower) {
        super(type, pos, state, exposedSides, idlePower);
        // Registered before the node is created on the first tick, so the grid sees the provider
        // when the node joins.
        mainNode.addService(ICraftingProvider.class, this);
    }

    /** Derives the currently available pattern set from ritual recipes. */
    protected abstract List<IPatternDetails> computePatterns();

    /** Advances any in-progress ritual by one server tick. */
    protected abstract void tickRitual();

    @Override
    protected final void tickWork(int tickCounter) {
        // Rescans when marked dirty, and otherwise on every PATTERN_SCAN_INTERVAL-th tick; with an
        // interval of 100 that is ticks 100, 200 and so on.
        if (patternsDirty || tickCounter % Config.PATTERN_SCAN_INTERVAL.get() == 0) {
            patternsDirty = false;
            List<IPatternDetails> found = computePatterns();
            // The grid is notified only when the set actually changes. The copy keeps the
            // published set apart from the list that computePatterns returned.
            if (!found.equals(patterns)) {
                patterns = List.copyOf(found);
                ICraftingProvider.requestUpdate(mainNode);
            }
        }
        tickRitual();
    }

    /**
     * Bypasses the cached set and does not update it.
     */
    public List<IPatternDetails> computePatternsNow() {
        return computePatterns();
    }

    @Override
    public List<IPatternDetails> getAvailablePatterns() {
        return patterns;
    }

    /** Marks the pattern set as needing re-derivation on the next tick. */
    protected void markPatternsDirty() {
        patternsDirty = true;
    }

    /** Pattern for each chamber ritual recipe that the filter accepts. */
    protected List<IPatternDetails> ritualPatterns(Predicate<RitualRecipe> filter) {
        List<IPatternDetails> found = new ArrayList<>();
        // Before a level is attached there are no recipes to read, so the result is empty.
        if (level == null) {
            return found;
        }
        for (RecipeHolder<RitualRecipe> holder : RitualCache.chamberRecipes(level)) {
            if (filter.test(holder.value())) {
                RitualCache.pattern(holder, level).ifPresent(found::add);
            }
        }
        return found;
    }

    @Override
    protected void addNetworkStatus(List<Component> lines) {
        super.addNetworkStatus(lines);
        lines.add(Component.translatable("message.occultae.status.patterns", patterns.size()));
    }

}
