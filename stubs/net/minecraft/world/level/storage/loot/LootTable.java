// Stand-in for Minecraft's LootTable: pools of weighted item entries rolled with the level's random; reads the data-pack JSON of block tables.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<Pool> pools;

    public LootTable(List<Pool> pools) {
        this.pools = List.copyOf(pools);
    }

    /** Each pool rolls its count of times; a roll picks one entry by weight and a count in its range. */
    public List<ItemStack> getRandomItems(LootParams params) {
        RandomSource random = params.getLevel().getRandom();
        List<ItemStack> items = new ArrayList<>();
        for (Pool pool : pools) {
            // Weights are used as given; Minecraft adds each entry's quality times the roll's
            // luck, which this stub never reads.
            int totalWeight = pool.entries().stream().mapToInt(Entry::weight).sum();
            // Rolls are a fixed count with no luck-based bonus rolls, unlike Minecraft's pools,
            // which take rolls from a number provider and add bonus rolls.
            for (int roll = 0; roll < pool.rolls() && totalWeight > 0; roll++) {
                int pick = random.nextInt(totalWeight);
                for (Entry entry : pool.entries()) {
                    pick -= entry.weight();
                    if (pick < 0) {
                        int count = entry.minCount() + random.nextInt(entry.maxCount() - entry.minCount() + 1);
                        if (count > 0) {
                            ItemStack stack = new ItemStack(entry.item(), count);
                            entry.functions().forEach(function -> function.apply(stack, params));
                            items.add(stack);
                        }
                        break;
                    }
                }
            }
        }
        return items;
    }

    public record Pool(int rolls, List<Entry> entries) {
    }

    public record Entry(ItemLike item, int weight, int minCount, int maxCount, List<Function> functions) {
        public Entry(ItemLike item, int weight, int minCount, int maxCount) {
            this(item, weight, minCount, maxCount, List.of());
        }
    }

    /** A loot function: changes the rolled stack in place. */
    @FunctionalInterface
    public interface Function {
        void apply(ItemStack stack, LootParams params);
    }

    /** A table in data-pack JSON: pools of minecraft:item entries, with copy_components (from the block entity) and copy_state. */
    public static LootTable fromJson(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        for (JsonElement poolJson : json.getAsJsonArray("pools")) {
            List<Entry> entries = new ArrayList<>();
            // Conditions on pools and entries, and functions set on a pool or the whole table, are
            // not read here, so every listed entry can drop; Minecraft tests conditions first.
            for (JsonElement entryJson : poolJson.getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject entry = entryJson.getAsJsonObject();
                if (!entry.get("type").getAsString().equals("minecraft:item")) {
                    throw new IllegalArgumentException("Unsupported loot entry: " + entry);
                }
                List<Function> functions = new ArrayList<>();
                if (entry.has("functions")) {
                    entry.getAsJsonArray("functions").forEach(function -> functions.add(function(function.getAsJsonObject())));
                }
                entries.add(new Entry(BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString())),
                        entry.has("weight") ? entry.get("weight").getAsInt() : 1, 1, 1, functions));
            }
            // A rolls value written as a number-provider object fails in getAsInt here, where
            // Minecraft accepts it.
            pools.add(new Pool(poolJson.getAsJsonObject().get("rolls").getAsInt(), entries));
        }
        return new LootTable(pools);
    }

    private static Function function(JsonObject json) {
        List<String> names = new ArrayList<>();
        // An exclude list is never read, though Minecraft's copy_components honours one.
        json.getAsJsonArray(json.has("include") ? "include" : "properties").forEach(name -> names.add(name.getAsString()));
        return switch (json.get("function").getAsString()) {
            case "minecraft:copy_components" -> {
                if (!json.get("source").getAsString().equals("block_entity")) {
                    throw new IllegalArgumentException("Unsupported component source: " + json);
                }
                yield (stack, params) -> {
                    BlockEntity blockEntity = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
                    if (blockEntity != null) {
                        DataComponentMap components = blockEntity.collectComponents();
                        names.forEach(name -> copy(components, BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(name)), stack));
                    }
                };
            }
            case "minecraft:copy_state" -> (stack, params) -> {
                BlockState state = params.getOptionalParameter(LootContextParams.BLOCK_STATE);
                if (state != null && state.getBlock() == BuiltInRegistries.BLOCK.getValue(Identifier.parse(json.get("block").getAsString()))) {
                    BlockItemStateProperties old = stack.get(DataComponents.BLOCK_STATE);
                    Map<String, String> values = new LinkedHashMap<>(old == null ? Map.of() : old.properties());
                    state.getProperties().stream().filter(property -> names.contains(property.getName()))
                            .forEach(property -> values.put(property.getName(), valueName(state, property)));
                    stack.set(DataComponents.BLOCK_STATE, new BlockItemStateProperties(values));
                }
            };
            default -> throw new IllegalArgumentException("Unsupported loot function: " + json);
        };
    }

    private static <T> void copy(DataComponentMap components, DataComponentType<T> type, ItemStack stack) {
        if (components.has(type)) {
            stack.set(type, components.get(type));
        }
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }
}
