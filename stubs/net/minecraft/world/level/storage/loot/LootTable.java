// Stand-in for Minecraft's LootTable: pools of weighted item entries rolled with the level's random.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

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
            int totalWeight = pool.entries().stream().mapToInt(Entry::weight).sum();
            for (int roll = 0; roll < pool.rolls() && totalWeight > 0; roll++) {
                int pick = random.nextInt(totalWeight);
                for (Entry entry : pool.entries()) {
                    pick -= entry.weight();
                    if (pick < 0) {
                        int count = entry.minCount() + random.nextInt(entry.maxCount() - entry.minCount() + 1);
                        if (count > 0) {
                            items.add(new ItemStack(entry.item(), count));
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

    public record Entry(ItemLike item, int weight, int minCount, int maxCount) {
    }
}
