// Stand-in for Minecraft's WeightedRandom: picks an entry with probability proportional to its weight.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;
import java.util.function.ToIntFunction;
import net.minecraft.util.RandomSource;

/**
 * A total weight above Integer.MAX_VALUE gives empty here, where Minecraft throws.
 */
public final class WeightedRandom {
    private WeightedRandom() {
    }

    public static <T> Optional<T> getRandomItem(RandomSource random, List<T> entries, ToIntFunction<T> weight) {
        long total = 0;
        for (T entry : entries) {
            total += Math.max(0, weight.applyAsInt(entry));
        }
        if (total <= 0 || total > Integer.MAX_VALUE) {
            return Optional.empty();
        }
        int roll = random.nextInt((int) total);
        for (T entry : entries) {
            roll -= Math.max(0, weight.applyAsInt(entry));
            if (roll < 0) {
                return Optional.of(entry);
            }
        }
        return Optional.empty();
    }
}
