// Stand-in for Modonomicon's Multiblock: state matchers at positions relative to the multiblock's anchor.
package com.klikli_dev.modonomicon.api.multiblock;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

public class Multiblock {
    private final Map<BlockPos, StateMatcher> matchers;

    public Multiblock(Map<BlockPos, StateMatcher> matchers) {
        this.matchers = Map.copyOf(matchers);
    }

    /** Every position placed at the anchor with the rotation, and its matcher; the first of the pair is the anchor. */
    public Pair<BlockPos, Collection<SimulateResult>> simulate(Level level, BlockPos anchor, Rotation rotation,
                                                               boolean forView, boolean disableOffset) {
        List<SimulateResult> results = new ArrayList<>();
        matchers.forEach((relative, matcher) -> results.add(new SimulateResult(rotate(relative, rotation).offset(anchor), matcher)));
        return Pair.of(anchor, results);
    }

    private static BlockPos rotate(BlockPos pos, Rotation rotation) {
        return switch (rotation) {
            case NONE -> pos;
            case CLOCKWISE_90 -> new BlockPos(-pos.getZ(), pos.getY(), pos.getX());
            case CLOCKWISE_180 -> new BlockPos(-pos.getX(), pos.getY(), -pos.getZ());
            case COUNTERCLOCKWISE_90 -> new BlockPos(pos.getZ(), pos.getY(), -pos.getX());
        };
    }

    public record SimulateResult(BlockPos worldPosition, StateMatcher stateMatcher) {
    }
}
