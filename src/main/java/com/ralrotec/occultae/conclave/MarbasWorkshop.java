package com.ralrotec.occultae.conclave;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.blockentity.crafting.MolecularAssemblerBlockEntity;
import appeng.blockentity.misc.InscriberBlockEntity;
import appeng.helpers.patternprovider.PatternProviderLogicHost;
import appeng.me.helpers.IGridConnectedBlockEntity;

import com.ralrotec.occultae.block.ConclaveThroneBlockEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Marbas speeds up the machines that the grid's pattern providers face: each such block entity gets one
 * extra tick per server tick.
 *
 * <p>Targets are the blocks on every target side of every pattern provider on the grid. Pattern providers,
 * the Conclave Throne and blocks tagged {@link #IGNORES} are never accelerated. Molecular assemblers and
 * inscribers tick against their grid node; everything else gets a direct call to its block state's ticker.
 */
public final class MarbasWorkshop {

    /** Machines that must never be accelerated. */
    public static final TagKey<Block> IGNORES = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("occultae", "marbas_ignores"));

    /** Target re-scan cadence, in workshop ticks. */
    private static final int RESCAN = 20;

    /** One accelerated block entity: a level and a position, so targets in different levels stay apart. */
    private record Target(ServerLevel level, BlockPos pos) {}

    /** Targets already accelerated this server tick, shared by all workshops so none is ticked twice. */
    private static final Set<Target> DONE = new HashSet<>();
    /** The server tick {@link #DONE} belongs to. */
    private static int doneTick = -1;

    private final List<Target> targets = new ArrayList<>();
    private int sinceScan = RESCAN; // scan on the first tick
    private int accelerated;

    /** How many block entities were accelerated on the last pass. */
    public int accelerated() {
        return accelerated;
    }

    /** One workshop pass: re-scan on cadence, then give each target not yet done this server tick an extra tick. */
    public void tick(IGrid grid, int serverTick) {
        // Pre-increment: sinceScan starts at RESCAN, so the first tick scans at once. After that,
        // a scan runs every 20 workshop ticks.
        if (++sinceScan >= RESCAN) {
            sinceScan = 0;
            scan(grid);
        }
        // DONE is cleared only when the server tick changes. This relies on every workshop passing
        // the same serverTick value during one server tick.
        if (serverTick != doneTick) {
            DONE.clear();
            doneTick = serverTick;
        }
        accelerated = 0;
        for (Target target : targets) {
            // The target is claimed before accelerate runs, so a target that fails to tick is also
            // skipped by other workshops for the rest of this server tick.
            if (DONE.add(target) && accelerate(target)) {
                accelerated++;
            }
        }
    }

    /** Drops all targets and forces a re-scan on the next tick. */
    public void reset() {
        targets.clear();
        sinceScan = RESCAN;
        accelerated = 0;
    }

    /** Collects the positions every pattern provider on the grid faces, without duplicates. */
    private void scan(IGrid grid) {
        targets.clear();
        Set<Target> seen = new HashSet<>();
        for (IGridNode node : grid.getNodes()) {
            if (node.getOwner() instanceof PatternProviderLogicHost host) {
                BlockEntity provider = host.getBlockEntity();
                // A provider without a block entity, or outside a ServerLevel, contributes no
                // targets.
                if (provider == null || !(provider.getLevel() instanceof ServerLevel level)) continue;
                for (Direction side : host.getTargets()) {
                    // Targets are keyed by level and position, so the same position in two levels
                    // stays two targets.
                    Target target = new Target(level, provider.getBlockPos().relative(side));
                    if (seen.add(target)) {
                        targets.add(target);
                    }
                }
            }
        }
    }

    /** Gives the target one extra tick; true only if a machine was actually ticked. */
    private static boolean accelerate(Target target) {
        ServerLevel level = target.level();
        BlockPos pos = target.pos();
        // Nothing is ticked where the level itself would not tick blocks.
        if (!level.isLoaded(pos) || !level.shouldTickBlocksAt(pos)) return false;
        BlockEntity machine = level.getBlockEntity(pos);
        if (machine == null || machine.isRemoved()) return false;
        // Providers and the throne are excluded whatever their tags are.
        if (machine instanceof PatternProviderLogicHost || machine instanceof ConclaveThroneBlockEntity) return false;
        if (machine.getBlockState().is(IGNORES)) return false;
        return tickAgain(level, machine);
    }

    /** Runs the machine's own tick once more. Assemblers and inscribers tick against their active grid node;
     *  the rest get a direct ticker call, only when their block state has one. */
    private static <T extends BlockEntity> boolean tickAgain(ServerLevel level, T machine) {
        if (machine instanceof MolecularAssemblerBlockEntity || machine instanceof InscriberBlockEntity) {
            // These casts rely on both machine classes being IGridConnectedBlockEntity and
            // IGridTickable. Without an active node, they get no extra tick.
            IGridNode node = ((IGridConnectedBlockEntity) machine).getMainNode().getNode();
            if (node == null || !node.isActive()) return false;
            ((IGridTickable) machine).tickingRequest(node, 1);
            return true;
        }
        BlockState state = machine.getBlockState();
        // The ticker is looked up with the machine's own type. A null ticker means no tick and no
        // count.
        BlockEntityTicker<T> ticker = state.getTicker(level, (BlockEntityType<T>) machine.getType());
        if (ticker == null) return false;
        ticker.tick(level, machine.getBlockPos(), state, machine);
        return true;
    }
}
