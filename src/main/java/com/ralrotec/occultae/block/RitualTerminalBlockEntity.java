/*
 * Collects a fresh snapshot of every ritual chamber and summoner that its AE2 grid reports, and
 * turns them into position-sorted entries for the terminal menu. The menu can also cancel a
 * summoner's current job through this block entity. Nothing is cached: each call to entries()
 * queries the grid again. The status summary calls entries() only to count the machines.
 */
package com.ralrotec.occultae.block;

import appeng.api.networking.IGrid;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.menu.RitualTerminalMenu;
import com.ralrotec.occultae.summoner.SummonTarget;
import com.ralrotec.occultae.terminal.RitualTerminalEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class RitualTerminalBlockEntity extends AbstractGridBlockEntity implements MenuProvider {

    /**
     * Connects on every side except the one the block faces. If the state has no FACING property,
     * it connects on all six directions instead.
     */
    public RitualTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.RITUAL_TERMINAL_BE.get(), pos, state,
                state.hasProperty(RitualTerminalBlock.FACING)
                        ? EnumSet.complementOf(EnumSet.of(state.getValue(RitualTerminalBlock.FACING)))
                        : Set.of(Direction.values()),
                1.0);
    }

    @Override
    protected void tickWork(int tickCounter) {
    }

    /**
     * Returns an empty list while the node has no grid or the level is unset. Chambers are added
     * first, then summoners, and the list is sorted by position at the end, so the menu sees a
     * stable order. The returned list is an unmodifiable copy.
     */
    public List<RitualTerminalEntry> entries() {
        IGrid grid = mainNode.getGrid();
        if (grid == null || level == null) return List.of();
        List<RitualTerminalEntry> out = new ArrayList<>();
        for (RitualChamberBlockEntity chamber : grid.getMachines(RitualChamberBlockEntity.class)) {
            int running = chamber.runningCount();
            // The remaining time is shown in seconds, rounded up. For example, 21 ticks gives (21
            // + 19) / 20 = 2, and 20 ticks gives 1.
            Component status = running == 0
                    ? Component.translatable("gui.occultae.terminal.chamber_idle", running, chamber.ritualCapacity())
                    : Component.translatable("gui.occultae.terminal.chamber_status", running, chamber.ritualCapacity(),
                            (chamber.remainingTicks() + 19) / 20);
            out.add(new RitualTerminalEntry(
                    chamber.getBlockPos(),
                    chamber.getBlockState().getBlock().getName(),
                    status,
                    -1,
                    false,
                    Optional.ofNullable(chamber.lastProblem)
            ));
        }
        for (SummonerBlockEntity summoner : grid.getMachines(SummonerBlockEntity.class)) {
            SummonTarget current = summoner.current();
            Component status = current == null
                    ? Component.translatable("gui.occultae.terminal.summoner_idle", summoner.pendingCount())
                    : Component.translatable("gui.occultae.terminal.summoner_active",
                            summoner.displayName(current),
                            summoner.progressPercent(),
                            summoner.pendingCount());
            out.add(new RitualTerminalEntry(
                    summoner.getBlockPos(),
                    summoner.getDisplayName(),
                    status,
                    current == null ? -1 : summoner.progressPercent(),
                    current != null,
                    Optional.ofNullable(summoner.lastProblem())
            ));
        }
        out.sort(Comparator.comparing(RitualTerminalEntry::pos));
        return List.copyOf(out);
    }

    /**
     * Returns false when there is no grid, when no summoner stands at pos, or when that summoner
     * is not one of this grid's machines. This keeps a terminal from cancelling jobs on another
     * network.
     */
    public boolean cancelSummonerAt(BlockPos pos) {
        IGrid grid = mainNode.getGrid();
        if (grid == null || !(level.getBlockEntity(pos) instanceof SummonerBlockEntity summoner)) return false;
        if (!grid.getMachines(SummonerBlockEntity.class).contains(summoner)) return false;
        return summoner.cancelCurrent();
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new RitualTerminalMenu(id, inv, this);
    }

    @Override
    List<Component> describeStatus() {
        List<RitualTerminalEntry> entries = entries();
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("message.occultae.terminal.title"));
        lines.add(Component.translatable("message.occultae.terminal.machine_count", entries.size()));
        addNetworkStatus(lines);
        return lines;
    }
}
