// Stand-in for Minecraft's ReloadableServerRegistries: the data-driven registries (loot tables) of a running server.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        /** Adds a loot table, as loading a data pack would. */
        public void registerLootTable(ResourceKey<LootTable> key, LootTable table) {
            lootTables.put(key, table);
        }

        /** The table under the key; an unknown key rolls nothing. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }
    }
}
