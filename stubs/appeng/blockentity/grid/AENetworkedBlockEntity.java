// Stand-in for AE2's networked block entity base: a block entity with a main node, created on its first tick and destroyed on removal.
package appeng.blockentity.grid;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.me.helpers.IGridConnectedBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public abstract class AENetworkedBlockEntity extends BlockEntity implements IGridConnectedBlockEntity, IInWorldGridNodeHost {
    private final IManagedGridNode mainNode;

    protected AENetworkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        mainNode = GridHelper.createManagedNode(this, Listener.INSTANCE).setInWorldNode(true);
    }

    @Override
    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Nullable
    @Override
    public IGridNode getGridNode(Direction dir) {
        return mainNode.getNode();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide()) {
            GridHelper.onFirstTick(this, be -> {
                if (!be.isRemoved()) {
                    be.mainNode.create(be.level, be.worldPosition);
                }
            });
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        mainNode.destroy();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        mainNode.destroy();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        mainNode.serialize(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        mainNode.deserialize(input);
    }

    /**
     * Only saving is handled here; AE2's block-entity listener also passes the node's power and
     * channel state changes on to the block entity.
     */
    private enum Listener implements IGridNodeListener<AENetworkedBlockEntity> {
        INSTANCE;

        @Override
        public void onSaveChanges(AENetworkedBlockEntity be, IGridNode node) {
            be.setChanged();
        }
    }
}
