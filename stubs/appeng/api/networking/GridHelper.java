// Stand-in for AE2's GridHelper: makes managed nodes and defers block-entity work to the level's next tick.
package appeng.api.networking;

import appeng.hooks.ticking.TickHandler;
import appeng.me.ManagedGridNode;

import java.util.function.Consumer;

import net.minecraft.world.level.block.entity.BlockEntity;

public final class GridHelper {
    private GridHelper() {
    }

    public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<? super T> listener) {
        return new ManagedGridNode<T>(owner, listener);
    }

    /** Runs the callback when the block entity's level next ticks (see {@link TickHandler#onLevelTick}). */
    public static <T extends BlockEntity> void onFirstTick(T blockEntity, Consumer<? super T> callback) {
        TickHandler.schedule(blockEntity.getLevel(), () -> callback.accept(blockEntity));
    }
}
