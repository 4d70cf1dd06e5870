// Stand-in for AE2's IManagedGridNode: a block entity's handle on its node, configured first and created in the world later.
package appeng.api.networking;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public interface IManagedGridNode {
    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    IManagedGridNode setInWorldNode(boolean inWorld);

    IManagedGridNode setExposedOnSides(Set<Direction> sides);

    IManagedGridNode setVisualRepresentation(ItemLike visual);

    /** Services the grid finds on the node (crafting provider, storage provider...); add before {@link #create}. */
    <T> IManagedGridNode addService(Class<T> serviceClass, T service);

    void setOwningPlayer(Player player);

    /** Creates the node at the position and joins it to its neighbours' grid (or a new one). */
    void create(Level level, @Nullable BlockPos pos);

    void destroy();

    @Nullable
    IGridNode getNode();

    @Nullable
    IGrid getGrid();

    boolean isActive();

    void serialize(ValueOutput output);

    void deserialize(ValueInput input);
}
