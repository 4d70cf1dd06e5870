// Stand-in for AE2's IGridNode: one member of a grid, owned by a block entity or part.
package appeng.api.networking;

import org.jetbrains.annotations.Nullable;

public interface IGridNode {
    @Nullable
    IGrid getGrid();

    Object getOwner();

    /** Powered and, when it needs one, holding a channel. */
    boolean isActive();

    boolean isPowered();

    boolean meetsChannelRequirements();

    int getUsedChannels();

    int getMaxChannels();

    @Nullable
    <T> T getService(Class<T> serviceClass);
}
