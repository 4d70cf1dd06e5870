// Stand-in for AE2's InscriberBlockEntity: a grid-ticked machine; here it only counts the ticks it gets.
package appeng.blockentity.misc;

import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class InscriberBlockEntity extends AENetworkedBlockEntity implements IGridTickable {
    private long ticksWorked;

    public InscriberBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        getMainNode().addService(IGridTickable.class, this);
    }

    @Override
    public void tickingRequest(IGridNode node, int ticksSinceLastCall) {
        ticksWorked += ticksSinceLastCall;
    }

    public long ticksWorked() {
        return ticksWorked;
    }
}
