// Stand-in for AE2's PatternProviderBlockEntity: a networked pattern provider block pushing to every side.
package appeng.blockentity.crafting;

import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.helpers.patternprovider.PatternProviderLogicHost;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class PatternProviderBlockEntity extends AENetworkedBlockEntity implements PatternProviderLogicHost {
    public PatternProviderBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public BlockEntity getBlockEntity() {
        return this;
    }

    /**
     * Every side here; AE2 returns only the facing side unless the provider is omnidirectional.
     */
    @Override
    public Set<Direction> getTargets() {
        return EnumSet.allOf(Direction.class);
    }
}
