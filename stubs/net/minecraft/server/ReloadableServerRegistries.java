// Stand-in for Minecraft's ReloadableServerRegistries: the data-driven registries (loot tables) of a running server,
// registered by a run or read from data/<ns>/loot_table/ on the classpath.
package net.minecraft.server;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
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

        /** The table under the key, else the one in the classpath's data; an unknown key rolls nothing. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.computeIfAbsent(key, Holder::readLootTable);
        }

        private static LootTable readLootTable(ResourceKey<LootTable> key) {
            Identifier id = key.identifier();
            String file = "data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json";
            try (InputStream in = Holder.class.getClassLoader().getResourceAsStream(file)) {
                return in == null ? LootTable.EMPTY
                        : LootTable.fromJson(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
