// Stand-in for AE2's IGridConnectedBlockEntity: a block entity with a managed main node.
package appeng.me.helpers;

import appeng.api.networking.IManagedGridNode;

public interface IGridConnectedBlockEntity {
    IManagedGridNode getMainNode();
}
