// Stand-in for AE2's grid node: a created node, connected to neighbouring in-world nodes and member of one grid.
package appeng.me;

import appeng.api.AECapabilities;
import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.pathing.ChannelMode;
import appeng.me.service.PathingService;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class GridNode implements IGridNode {
    final ManagedGridNode<?> managed;
    final Level level;
    @Nullable
    final BlockPos pos;
    final Set<GridNode> connections = new LinkedHashSet<>();
    @Nullable
    Grid grid;
    boolean lastPowered;
    boolean lastChannel;
    int lastUsedChannels;

    GridNode(ManagedGridNode<?> managed, Level level, @Nullable BlockPos pos) {
        this.managed = managed;
        this.level = level;
        this.pos = pos;
    }

    /** Starts a grid of its own, then connects to every neighbour node exposed towards it. */
    void join() {
        new Grid(level).add(this);
        if (managed.inWorld && pos != null) {
            for (Direction side : managed.exposedSides) {
                GridNode other = neighbour(side);
                if (other != null) {
                    connections.add(other);
                    other.connections.add(this);
                    Grid.merge(grid, other.grid);
                }
            }
        }
        grid.updateStates();
    }

    void leave() {
        for (GridNode other : connections) {
            other.connections.remove(this);
        }
        connections.clear();
        if (grid != null) {
            grid.remove(this);
        }
    }

    @Nullable
    private GridNode neighbour(Direction side) {
        IInWorldGridNodeHost host = AECapabilities.IN_WORLD_GRID_NODE_HOST.getCapability(level, pos.relative(side),
                null, null, side.getOpposite());
        if (host != null && host.getGridNode(side.getOpposite()) instanceof GridNode other && other != this
                && other.grid != null && other.managed.inWorld && other.managed.exposedSides.contains(side.getOpposite())) {
            return other;
        }
        return null;
    }

    public boolean hasFlag(GridFlags flag) {
        return managed.flags.contains(flag);
    }

    @Nullable
    public BlockPos getPos() {
        return pos;
    }

    @Nullable
    @Override
    public Grid getGrid() {
        return grid;
    }

    @Override
    public Object getOwner() {
        return managed.owner;
    }

    @Override
    public boolean isActive() {
        return isPowered() && meetsChannelRequirements();
    }

    @Override
    public boolean isPowered() {
        return grid != null && grid.energy().getStoredPower() > 0;
    }

    @Override
    public boolean meetsChannelRequirements() {
        return !hasFlag(GridFlags.REQUIRE_CHANNEL) || grid != null && grid.pathing().hasChannel(this);
    }

    /** A device uses its own channel; a cable carries every channel of its grid. */
    @Override
    public int getUsedChannels() {
        if (hasFlag(GridFlags.REQUIRE_CHANNEL)) {
            return meetsChannelRequirements() ? 1 : 0;
        }
        return grid == null ? 0 : Math.min(getMaxChannels(), grid.pathing().channelsInUse());
    }

    /**
     * Only the infinite mode changes capacity here; AE2 also multiplies cable capacity in its
     * higher channel modes.
     */
    @Override
    public int getMaxChannels() {
        if (hasFlag(GridFlags.REQUIRE_CHANNEL)) {
            return 1;
        }
        if (grid != null && grid.pathing().getChannelMode() == ChannelMode.INFINITE) {
            return Integer.MAX_VALUE;
        }
        return hasFlag(GridFlags.DENSE_CAPACITY) ? PathingService.DENSE_CHANNELS : PathingService.NORMAL_CHANNELS;
    }

    @Nullable
    @Override
    public <T> T getService(Class<T> serviceClass) {
        Object service = managed.services.get(serviceClass);
        return serviceClass.isInstance(service) ? serviceClass.cast(service) : null;
    }

    @Override
    public String toString() {
        return "GridNode[" + managed.owner + "]";
    }
}
