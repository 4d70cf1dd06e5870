package com.ralrotec.occultae.soul;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Spends souls stored as {@link SoulKey} stacks in an AE2 grid.
 * {@link #take(IGrid, long, IActionSource, boolean)} spends any stored soul;
 * {@link #take(IGrid, long, IActionSource, boolean, Predicate)} only spends
 * the soul types the predicate accepts.
 */
public final class SoulPayments {

    private SoulPayments() {
    }

    /** Takes {@code amount} souls of any type; all or nothing. */
    public static boolean take(IGrid grid, long amount, IActionSource source,
            boolean powered) {
        return take(grid, amount, source, powered, soul -> true);
    }

    /**
     * Simulate-then-commit across stored soul stacks the caller accepts,
     * largest first. Returns false and leaves the grid as it was when it
     * cannot cover {@code amount}. {@code powered} charges grid energy for
     * the extraction.
     */
    public static boolean take(IGrid grid, long amount, IActionSource source,
            boolean powered, Predicate<SoulKey> accepts) {
        // Zero or negative amounts succeed without touching the grid.
        if (amount <= 0) {
            return true;
        }
        MEStorage storage = grid.getStorageService().getInventory();
        List<Object2LongMap.Entry<AEKey>> souls = new ArrayList<>();
        // The cached inventory only picks candidates. The simulate pass below decides the real
        // amounts.
        for (var entry : grid.getStorageService().getCachedInventory()) {
            if (entry.getKey() instanceof SoulKey soul
                    && accepts.test(soul)
                    && entry.getLongValue() > 0) {
                souls.add(entry);
            }
        }
        // Largest first spends the fewest types. Needing 10 from stacks of 7, 5 and 3 plans 7 from
        // the first and 3 from the second.
        souls.sort(Comparator.<Object2LongMap.Entry<AEKey>>comparingLong(
                Object2LongMap.Entry::getLongValue).reversed());

        // Phase 1: simulate, building the exact extraction plan.
        Map<AEKey, Long> plan = new LinkedHashMap<>();
        long planned = 0;
        for (var entry : souls) {
            if (planned >= amount) {
                break;
            }
            // never asks for more than is still needed, so planned never exceeds amount.
            long want = Math.min(amount - planned, entry.getLongValue());
            long can = extract(grid, storage, entry.getKey(), want, source,
                    powered, Actionable.SIMULATE);
            if (can > 0) {
                plan.put(entry.getKey(), can);
                planned += can;
            }
        }
        // Nothing has been extracted yet, so failing here leaves the grid unchanged.
        if (planned < amount) {
            return false;
        }
        // Phase 2: commit, re-inserting everything taken on any shortfall.
        Map<AEKey, Long> taken = new LinkedHashMap<>();
        long total = 0;
        for (var step : plan.entrySet()) {
            // A real extraction may yield less than its simulation did, hence the shortfall check
            // below.
            long got = extract(grid, storage, step.getKey(), step.getValue(),
                    source, powered, Actionable.MODULATE);
            if (got > 0) {
                taken.merge(step.getKey(), got, Long::sum);
                total += got;
            }
        }
        if (total >= amount) {
            return true;
        }
        // Each key gets back exactly what was taken from it.
        taken.forEach((key, returned) ->
                storage.insert(key, returned, Actionable.MODULATE, source));
        return false;
    }

    private static long extract(IGrid grid, MEStorage storage, AEKey key,
            long amount, IActionSource source, boolean powered, Actionable mode) {
        return powered
                ? StorageHelper.poweredExtraction(grid.getEnergyService(), storage,
                        key, amount, source, mode)
                : storage.extract(key, amount, mode, source);
    }
}
