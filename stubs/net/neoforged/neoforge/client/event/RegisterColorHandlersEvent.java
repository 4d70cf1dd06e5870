// Stand-in for NeoForge's RegisterColorHandlersEvent: client registration of tint sources.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    /** Tint sources per block, indexed by tint index. */
    public static class BlockTintSources extends RegisterColorHandlersEvent {
        private final Map<Block, List<BlockTintSource>> sources = new LinkedHashMap<>();

        public void register(List<BlockTintSource> tintSources, Block... blocks) {
            for (Block block : blocks) {
                sources.put(block, List.copyOf(tintSources));
            }
        }

        public Map<Block, List<BlockTintSource>> getSources() {
            return Collections.unmodifiableMap(sources);
        }
    }
}
