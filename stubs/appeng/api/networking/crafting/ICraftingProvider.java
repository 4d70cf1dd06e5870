// Stand-in for AE2's ICraftingProvider: a node service offering patterns and accepting pushed inputs.
package appeng.api.networking.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IManagedGridNode;
import appeng.api.stacks.KeyCounter;
import appeng.me.Grid;
import appeng.me.GridNode;

import java.util.List;

public interface ICraftingProvider {
    List<IPatternDetails> getAvailablePatterns();

    /** Higher priorities are chosen first. */
    default int getPatternPriority() {
        return 0;
    }

    boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder);

    boolean isBusy();

    /** Makes the grid re-read this node's patterns. */
    static void requestUpdate(IManagedGridNode managedNode) {
        if (managedNode.getNode() instanceof GridNode node && node.getGrid() instanceof Grid grid) {
            grid.crafting().updateProvider(node);
        }
    }
}
