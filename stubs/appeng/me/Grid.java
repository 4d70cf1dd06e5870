// Stand-in for AE2's grid: the nodes connected to each other and their shared energy, storage, crafting and channels.
package appeng.me;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.storage.MEStorage;
import appeng.hooks.ticking.TickHandler;
import appeng.me.service.CraftingService;
import appeng.me.service.EnergyService;
import appeng.me.service.PathingService;
import appeng.me.service.StorageService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.level.Level;

public final class Grid implements IGrid {
    private final Level level;
    private final Set<GridNode> nodes = new LinkedHashSet<>();
    private final EnergyService energy = new EnergyService(this);
    private final StorageService storage = new StorageService(this);
    private final CraftingService crafting = new CraftingService(this);
    private final PathingService pathing = new PathingService(this);

    Grid(Level level) {
        this.level = level;
        TickHandler.register(this);
    }

    void add(GridNode node) {
        nodes.add(node);
        node.grid = this;
        storage.mount(node);
        crafting.updateProvider(node);
        pathing.invalidate();
    }

    private void detach(GridNode node) {
        nodes.remove(node);
        node.grid = null;
        storage.unmount(node);
        crafting.removeProvider(node);
        pathing.invalidate();
    }

    /** The larger grid takes over the other's nodes, power, CPUs, jobs and host mounts. */
    static void merge(Grid a, Grid b) {
        if (a == b) {
            return;
        }
        Grid keep = a.nodes.size() >= b.nodes.size() ? a : b;
        Grid gone = keep == a ? b : a;
        TickHandler.unregister(gone);
        List<GridNode> moved = List.copyOf(gone.nodes);
        moved.forEach(gone::detach);
        moved.forEach(keep::add);
        keep.energy.absorb(gone.energy);
        keep.crafting.absorb(gone.crafting);
        keep.storage.absorb(gone.storage);
        keep.pathing.absorb(gone.pathing);
        moved.forEach(node -> node.managed.notifyGridChanged(node));
    }

    /** Removes the node; when that cuts the grid apart, the largest part keeps this grid and the others get new ones. */
    void remove(GridNode node) {
        detach(node);
        if (nodes.isEmpty()) {
            TickHandler.unregister(this);
            return;
        }
        List<Set<GridNode>> parts = parts();
        parts.sort(Comparator.comparingInt(part -> -part.size()));
        for (Set<GridNode> part : parts.subList(1, parts.size())) {
            Grid split = new Grid(level);
            for (GridNode moved : part) {
                detach(moved);
                split.add(moved);
            }
            part.forEach(moved -> moved.managed.notifyGridChanged(moved));
            split.updateStates();
        }
        updateStates();
    }

    private List<Set<GridNode>> parts() {
        List<Set<GridNode>> parts = new ArrayList<>();
        Set<GridNode> seen = new LinkedHashSet<>();
        for (GridNode start : nodes) {
            if (!seen.add(start)) {
                continue;
            }
            Set<GridNode> part = new LinkedHashSet<>();
            Deque<GridNode> open = new ArrayDeque<>(List.of(start));
            while (!open.isEmpty()) {
                GridNode node = open.poll();
                part.add(node);
                for (GridNode next : node.connections) {
                    if (seen.add(next)) {
                        open.add(next);
                    }
                }
            }
            parts.add(part);
        }
        return parts;
    }

    /** Tells each node's owner whether its power, channel or channels carried changed since it was last told. */
    public void updateStates() {
        for (GridNode node : List.copyOf(nodes)) {
            boolean powered = node.isPowered();
            boolean channel = node.meetsChannelRequirements();
            int used = node.getUsedChannels();
            if (powered != node.lastPowered) {
                node.lastPowered = powered;
                node.managed.notifyStateChanged(node, IGridNodeListener.State.POWER);
            }
            if (channel != node.lastChannel || used != node.lastUsedChannels) {
                node.lastChannel = channel;
                node.lastUsedChannels = used;
                node.managed.notifyStateChanged(node, IGridNodeListener.State.CHANNEL);
            }
        }
    }

    /** One grid tick: draws the nodes' idle power, then ticks the active nodes' IGridTickable services. */
    public void tick() {
        double idle = 0;
        for (GridNode node : nodes) {
            idle += node.managed.idlePowerUsage;
        }
        if (idle > 0) {
            energy.extractAEPower(idle, Actionable.MODULATE, PowerMultiplier.ONE);
        }
        // Each active tickable is called once per grid tick with one elapsed tick; AE2 instead
        // calls tickables at the rate each asks for and lets them sleep.
        for (GridNode node : List.copyOf(nodes)) {
            IGridTickable tickable = node.getService(IGridTickable.class);
            if (tickable != null && node.isActive()) {
                tickable.tickingRequest(node, 1);
            }
        }
        updateStates();
    }

    /** Host use: mounts a storage (a drive's cells, say) into the grid's inventory. */
    public void mountStorage(MEStorage storage, int priority) {
        this.storage.mountHost(storage, priority);
    }

    /** Host use: adds a crafting CPU with the given number of co-processors. */
    public ICraftingCPU addCpu(int coProcessors) {
        return crafting.addCpu(coProcessors);
    }

    /** Host use: pushes the running jobs' due patterns into their providers, as AE2 would. Returns the pushes made. */
    public int pushPatterns() {
        return crafting.pushPatterns();
    }

    public Level level() {
        return level;
    }

    public Set<GridNode> nodes() {
        return nodes;
    }

    public EnergyService energy() {
        return energy;
    }

    public StorageService storage() {
        return storage;
    }

    public CraftingService crafting() {
        return crafting;
    }

    public PathingService pathing() {
        return pathing;
    }

    @Override
    public Iterable<IGridNode> getNodes() {
        return List.<IGridNode>copyOf(nodes);
    }

    /**
     * Owners whose class is a subclass of the given class count too here; AE2 matches the owner's
     * exact class.
     */
    @Override
    public <T> Set<T> getMachines(Class<T> machineClass) {
        Set<T> machines = new LinkedHashSet<>();
        for (GridNode node : nodes) {
            if (machineClass.isInstance(node.getOwner())) {
                machines.add(machineClass.cast(node.getOwner()));
            }
        }
        return machines;
    }

    @Override
    public EnergyService getEnergyService() {
        return energy;
    }

    @Override
    public StorageService getStorageService() {
        return storage;
    }

    @Override
    public CraftingService getCraftingService() {
        return crafting;
    }

    @Override
    public PathingService getPathingService() {
        return pathing;
    }
}
