// Stand-in for AE2's PatternProviderLogicHost: a pattern provider (block or part) and the sides it pushes to.
package appeng.helpers.patternprovider;

import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public interface PatternProviderLogicHost {
    @Nullable
    BlockEntity getBlockEntity();

    Set<Direction> getTargets();
}
