// Stand-in for AE2's managed grid node: holds a node's settings and services until the node is created in the world.
package appeng.me;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public final class ManagedGridNode<T> implements IManagedGridNode {
    private static final String OWNER_KEY = "gridNodeOwner";

    final T owner;
    final IGridNodeListener<? super T> listener;
    final Set<GridFlags> flags = EnumSet.noneOf(GridFlags.class);
    final Set<Direction> exposedSides = EnumSet.allOf(Direction.class);
    final Map<Class<?>, Object> services = new LinkedHashMap<>();
    double idlePowerUsage;
    boolean inWorld;
    @Nullable
    private ItemLike visualRepresentation;
    @Nullable
    private UUID owningPlayer;
    @Nullable
    private GridNode node;

    public ManagedGridNode(T owner, IGridNodeListener<? super T> listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public IManagedGridNode setFlags(GridFlags... newFlags) {
        flags.clear();
        flags.addAll(Arrays.asList(newFlags));
        return this;
    }

    @Override
    public IManagedGridNode setIdlePowerUsage(double usagePerTick) {
        idlePowerUsage = usagePerTick;
        return this;
    }

    @Override
    public IManagedGridNode setInWorldNode(boolean inWorld) {
        this.inWorld = inWorld;
        return this;
    }

    @Override
    public IManagedGridNode setExposedOnSides(Set<Direction> sides) {
        exposedSides.clear();
        exposedSides.addAll(sides);
        return this;
    }

    @Override
    public IManagedGridNode setVisualRepresentation(ItemLike visual) {
        visualRepresentation = visual;
        return this;
    }

    @Nullable
    public ItemLike getVisualRepresentation() {
        return visualRepresentation;
    }

    @Override
    public <S> IManagedGridNode addService(Class<S> serviceClass, S service) {
        services.put(serviceClass, service);
        return this;
    }

    @Override
    public void setOwningPlayer(Player player) {
        // Only the player's UUID is kept here, whereas AE2 maps the player to a numeric id through
        // its player registry.
        owningPlayer = player.getUUID();
        if (node != null) {
            listener.onSaveChanges(owner, node);
        }
    }

    @Nullable
    public UUID getOwningPlayer() {
        return owningPlayer;
    }

    @Override
    public void create(Level level, @Nullable BlockPos pos) {
        if (node == null) {
            node = new GridNode(this, level, pos);
            node.join();
        }
    }

    @Override
    public void destroy() {
        if (node != null) {
            GridNode leaving = node;
            node = null;
            leaving.leave();
        }
    }

    @Nullable
    @Override
    public IGridNode getNode() {
        return node;
    }

    @Nullable
    @Override
    public IGrid getGrid() {
        return node == null ? null : node.getGrid();
    }

    @Override
    public boolean isActive() {
        return node != null && node.isActive();
    }

    void notifyGridChanged(GridNode changed) {
        listener.onGridChanged(owner, changed);
    }

    void notifyStateChanged(GridNode changed, IGridNodeListener.State state) {
        listener.onStateChanged(owner, changed, state);
    }

    @Override
    public void serialize(ValueOutput output) {
        if (owningPlayer != null) {
            output.putString(OWNER_KEY, owningPlayer.toString());
        }
    }

    @Override
    public void deserialize(ValueInput input) {
        String saved = input.getStringOr(OWNER_KEY, "");
        try {
            owningPlayer = saved.isEmpty() ? null : UUID.fromString(saved);
        } catch (IllegalArgumentException e) {
            owningPlayer = null;
        }
    }
}
