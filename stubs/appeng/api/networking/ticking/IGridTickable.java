// Stand-in for AE2's IGridTickable: a node service the grid ticks (see Grid.tick).
package appeng.api.networking.ticking;

import appeng.api.networking.IGridNode;

public interface IGridTickable {
    void tickingRequest(IGridNode node, int ticksSinceLastCall);
}
