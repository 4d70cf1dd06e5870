// Stand-in for AE2's CableBusBlockEntity: a cable bus holding a centre cable and parts on its sides.
package appeng.blockentity.networking;

import appeng.api.parts.IPart;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class CableBusBlockEntity extends BlockEntity {
    /** Keyed by side; the null key is the centre cable. */
    private final Map<Direction, IPart> parts = new HashMap<>();

    public CableBusBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The part on that side, or the centre cable for a null side. */
    @Nullable
    public IPart getPart(@Nullable Direction side) {
        return parts.get(side);
    }

    public void setPart(@Nullable Direction side, @Nullable IPart part) {
        if (part == null) {
            parts.remove(side);
        } else {
            parts.put(side, part);
        }
        setChanged();
    }
}
