// Stand-in for AE2's AENetworkedInvBlockEntity, the base of the molecular assembler and the inscriber: here a grid-ticked machine that only counts the ticks it gets.
package appeng.blockentity.grid;

import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AENetworkedInvBlockEntity extends AENetworkedBlockEntity implements IGridTickable {
    private long ticksWorked;

    protected AENetworkedInvBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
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
