// Stand-in for AE2's IStorageProvider: a node service that mounts storages into its grid.
package appeng.api.storage;

import appeng.api.networking.IManagedGridNode;
import appeng.me.Grid;
import appeng.me.GridNode;

public interface IStorageProvider {
    void mountInventories(IStorageMounts mounts);

    /** Makes the grid drop this node's mounts and ask for them again. */
    static void requestUpdate(IManagedGridNode managedNode) {
        if (managedNode.getNode() instanceof GridNode node && node.getGrid() instanceof Grid grid) {
            grid.storage().remount(node);
        }
    }
}
