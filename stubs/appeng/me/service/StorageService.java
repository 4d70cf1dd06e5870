// Stand-in for AE2's storage service: the grid inventory over the storages mounted by its nodes' storage providers (and by the host).
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;
import appeng.me.Grid;
import appeng.me.GridNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class StorageService implements IStorageService {
    private record Mount(MEStorage storage, int priority) {
    }

    private final Grid grid;
    private final Map<GridNode, List<Mount>> providerMounts = new LinkedHashMap<>();
    private final List<Mount> hostMounts = new ArrayList<>();
    private final MEStorage inventory = new NetworkInventory();

    public StorageService(Grid grid) {
        this.grid = grid;
    }

    /** Asks the node's storage provider, if it has one, to mount its storages. */
    public void mount(GridNode node) {
        IStorageProvider provider = node.getService(IStorageProvider.class);
        if (provider != null) {
            List<Mount> mounts = new ArrayList<>();
            provider.mountInventories((storage, priority) -> mounts.add(new Mount(storage, priority)));
            providerMounts.put(node, mounts);
        }
    }

    public void unmount(GridNode node) {
        providerMounts.remove(node);
    }

    public void remount(GridNode node) {
        unmount(node);
        mount(node);
    }

    public void mountHost(MEStorage storage, int priority) {
        hostMounts.add(new Mount(storage, priority));
    }

    public void absorb(StorageService other) {
        hostMounts.addAll(other.hostMounts);
        other.hostMounts.clear();
    }

    /** Highest priority first; equal priorities in mounting order. */
    private List<Mount> mounts() {
        List<Mount> all = new ArrayList<>(hostMounts);
        providerMounts.values().forEach(all::addAll);
        all.sort(Comparator.comparingInt(mount -> -mount.priority()));
        return all;
    }

    @Override
    public MEStorage getInventory() {
        return inventory;
    }

    @Override
    public KeyCounter getCachedInventory() {
        // A fresh counter is built on each call, so callers such as the crafting calculation may
        // change it; AE2 instead returns a counter it caches and refreshes each tick.
        KeyCounter counter = new KeyCounter();
        inventory.getAvailableStacks(counter);
        counter.removeZeros();
        return counter;
    }

    private final class NetworkInventory implements MEStorage {
        /** Crafting jobs waiting for the key take it first, then preferred storages, then the rest by priority. */
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (amount <= 0) {
                return 0;
            }
            long left = amount - grid.crafting().interceptInsert(what, amount, mode);
            List<Mount> mounts = mounts();
            List<Mount> order = new ArrayList<>();
            mounts.stream().filter(mount -> mount.storage().isPreferredStorageFor(what, source)).forEach(order::add);
            mounts.stream().filter(mount -> !order.contains(mount)).forEach(order::add);
            for (Mount mount : order) {
                if (left <= 0) {
                    break;
                }
                left -= mount.storage().insert(what, left, mode, source);
            }
            return amount - left;
        }

        /** Lowest priority first, so high-priority storages keep their contents longest. */
        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long left = amount;
            List<Mount> order = mounts().reversed();
            for (Mount mount : order) {
                if (left <= 0) {
                    break;
                }
                left -= mount.storage().extract(what, left, mode, source);
            }
            return amount - left;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            for (Mount mount : mounts()) {
                mount.storage().getAvailableStacks(out);
            }
        }

        @Override
        public Component getDescription() {
            return Component.translatable("gui.ae2.NetworkStorage");
        }
    }
}
