// Stand-in for AE2's IGrid: a connected set of nodes and the services they share.
package appeng.api.networking;

import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.pathing.IPathingService;
import appeng.api.networking.storage.IStorageService;

import java.util.Set;

public interface IGrid {
    Iterable<IGridNode> getNodes();

    /** The owners of this grid's nodes that are instances of the class. */
    <T> Set<T> getMachines(Class<T> machineClass);

    IEnergyService getEnergyService();

    IStorageService getStorageService();

    ICraftingService getCraftingService();

    IPathingService getPathingService();
}
