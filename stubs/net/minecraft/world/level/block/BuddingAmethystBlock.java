// Stand-in for Minecraft's BuddingAmethystBlock: only its rule for where a bud may start.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public final class BuddingAmethystBlock {
    private BuddingAmethystBlock() {
    }

    /** Buds start in air or in a full water source. */
    public static boolean canClusterGrowAtState(BlockState state) {
        return state.isAir() || state.is(Blocks.WATER) && state.getFluidState().isSource();
    }
}
