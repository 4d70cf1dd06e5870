// Stand-in for AE2's IStorageService: the grid's combined inventory over every mounted storage.
package appeng.api.networking.storage;

import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();

    /** A snapshot of everything the grid holds, read from the mounted storages. */
    KeyCounter getCachedInventory();
}
