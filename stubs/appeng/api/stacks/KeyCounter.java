// Stand-in for AE2's KeyCounter: a mutable key -> long amount map, iterable as entries, with fuzzy lookup.
package appeng.api.stacks;

import appeng.api.config.FuzzyMode;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();

    public long get(AEKey key) {
        return amounts.getLong(key);
    }

    public void add(AEKey key, long amount) {
        amounts.addTo(key, amount);
    }

    /** Subtracts; the amount may go below zero (see {@link #removeZeros()}). */
    public void remove(AEKey key, long amount) {
        amounts.addTo(key, -amount);
    }

    public void set(AEKey key, long amount) {
        amounts.put(key, amount);
    }

    public void addAll(KeyCounter other) {
        for (Object2LongMap.Entry<AEKey> entry : other) {
            add(entry.getKey(), entry.getLongValue());
        }
    }

    public void removeAll(KeyCounter other) {
        for (Object2LongMap.Entry<AEKey> entry : other) {
            remove(entry.getKey(), entry.getLongValue());
        }
    }

    /** Drops every entry whose amount is exactly zero. */
    public void removeZeros() {
        amounts.object2LongEntrySet().removeIf(entry -> entry.getLongValue() == 0);
    }

    public void clear() {
        amounts.clear();
    }

    public int size() {
        return amounts.size();
    }

    public boolean isEmpty() {
        return amounts.isEmpty();
    }

    @Nullable
    public AEKey getFirstKey() {
        return amounts.isEmpty() ? null : amounts.firstKey();
    }

    /** Entries whose key has the same type and primary key (for items: the same item, any components). */
    public Collection<Object2LongMap.Entry<AEKey>> findFuzzy(AEKey key, FuzzyMode mode) {
        List<Object2LongMap.Entry<AEKey>> found = new ArrayList<>();
        for (Object2LongMap.Entry<AEKey> entry : this) {
            if (entry.getKey().getType() == key.getType()
                    && Objects.equals(entry.getKey().getPrimaryKey(), key.getPrimaryKey())) {
                found.add(entry);
            }
        }
        return found;
    }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() {
        // Not the fast iterator: every entry is its own object, so callers may keep them.
        return amounts.object2LongEntrySet().iterator();
    }

    @Override
    public String toString() {
        return amounts.toString();
    }
}
