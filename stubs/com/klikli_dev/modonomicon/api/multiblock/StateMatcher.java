// Stand-in for Modonomicon's StateMatcher: what one multiblock position accepts and which state it shows.
package com.klikli_dev.modonomicon.api.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public final class StateMatcher {
    private final Type type;
    private final BlockState displayedState;
    private final TriPredicate<BlockGetter, BlockPos, BlockState> statePredicate;

    public StateMatcher(Identifier type, BlockState displayedState, TriPredicate<BlockGetter, BlockPos, BlockState> statePredicate) {
        this.type = new Type(type);
        this.displayedState = displayedState;
        this.statePredicate = statePredicate;
    }

    public Type type() {
        return type;
    }

    public BlockState getDisplayedState(long ticks) {
        return displayedState;
    }

    public TriPredicate<BlockGetter, BlockPos, BlockState> getStatePredicate() {
        return statePredicate;
    }

    /** The kind of matcher, e.g. modonomicon:block or modonomicon:display. */
    public record Type(Identifier id) {
    }
}
