// Stand-in for AE2's PathingService: hands out channels. A grid here has no controller, so it carries 8 channels, 32 with a dense-capacity node on it, unlimited in INFINITE mode; devices get them in joining order.
package appeng.me.service;

import appeng.api.networking.GridFlags;
import appeng.api.networking.pathing.ChannelMode;
import appeng.api.networking.pathing.IPathingService;
import appeng.me.Grid;
import appeng.me.GridNode;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class PathingService implements IPathingService {
    public static final int NORMAL_CHANNELS = 8;
    public static final int DENSE_CHANNELS = 32;

    private final Grid grid;
    @Nullable
    private ChannelMode forcedChannelMode;
    @Nullable
    private Set<GridNode> withChannel;

    public PathingService(Grid grid) {
        this.grid = grid;
    }

    /** Null goes back to the default mode. */
    public void setForcedChannelMode(@Nullable ChannelMode mode) {
        forcedChannelMode = mode;
        invalidate();
        grid.updateStates();
    }

    @Override
    public ChannelMode getChannelMode() {
        return forcedChannelMode != null ? forcedChannelMode : ChannelMode.DEFAULT;
    }

    public void invalidate() {
        withChannel = null;
    }

    public boolean hasChannel(GridNode node) {
        return assigned().contains(node);
    }

    public int channelsInUse() {
        return assigned().size();
    }

    private Set<GridNode> assigned() {
        if (withChannel == null) {
            int capacity = NORMAL_CHANNELS;
            for (GridNode node : grid.nodes()) {
                if (node.hasFlag(GridFlags.DENSE_CAPACITY)) {
                    capacity = DENSE_CHANNELS;
                }
            }
            if (getChannelMode() == ChannelMode.INFINITE) {
                capacity = Integer.MAX_VALUE;
            }
            withChannel = new HashSet<>();
            for (GridNode node : grid.nodes()) {
                if (node.hasFlag(GridFlags.REQUIRE_CHANNEL) && withChannel.size() < capacity) {
                    withChannel.add(node);
                }
            }
        }
        return withChannel;
    }

    /** A forced mode survives a merge when the keeping grid has none. */
    public void absorb(PathingService other) {
        if (forcedChannelMode == null) {
            forcedChannelMode = other.forcedChannelMode;
        }
        invalidate();
    }
}
