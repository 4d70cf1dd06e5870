// Stand-in for AE2's MolecularAssemblerBlockEntity: a grid-ticked machine; here it only counts the ticks it gets (see AENetworkedInvBlockEntity).
package appeng.blockentity.crafting;

import appeng.blockentity.grid.AENetworkedInvBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class MolecularAssemblerBlockEntity extends AENetworkedInvBlockEntity {
    public MolecularAssemblerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
