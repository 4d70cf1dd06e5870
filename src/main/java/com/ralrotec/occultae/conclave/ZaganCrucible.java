package com.ralrotec.occultae.conclave;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import com.ralrotec.occultae.Config;
import com.ralrotec.occultae.block.ConclaveThroneBlockEntity;
import com.ralrotec.occultae.infusion.RitualInfusions;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.Tags;

/**
 * An insert-only {@link MEStorage} that works while the throne's pact with Zagan holds: raw materials and
 * ores put into it are queued on the throne as twice their smelting result.
 */
public final class ZaganCrucible implements MEStorage {

    public static final int PRIORITY = Integer.MAX_VALUE - 1;

    private final ConclaveThroneBlockEntity throne;
    private final ServerLevel level;
    /** Memoized smelting lookups, one per item kind. */
    private final Map<AEItemKey, ItemStack> results = new HashMap<>();

    public ZaganCrucible(ConclaveThroneBlockEntity throne, ServerLevel level) {
        this.throne = throne;
        this.level = level;
    }

    /** Whether a stack can be transmuted: raw materials and ores, by tag. */
    public static boolean transmutable(ItemStack stack) {
        return stack.is(Tags.Items.RAW_MATERIALS) || stack.is(Tags.Items.ORES);
    }

    /** The transmutation of one deposited item kind, memoized; empty result means nothing to offer. */
    public ItemStack result(AEItemKey key) {
        return results.computeIfAbsent(key, k -> {
            ItemStack stack = k.toStack();
            return transmutable(stack) ? RitualInfusions.smeltingResult(level, stack) : ItemStack.EMPTY;
        });
    }

    /** Accepts as many items as fit under {@code Config.CONCLAVE_ZAGAN_CAPACITY}, counting what the throne
     *  already has pending; each accepted item queues twice its smelting result. */
    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        // Rejects non-item keys, non-positive amounts, and any insert while the pact is not with
        // Zagan or does not hold.
        if (!(what instanceof AEItemKey item) || amount <= 0 || throne.pact() != Demon.ZAGAN || !throne.pactHolds()) {
            return 0;
        }
        ItemStack result = result(item);
        if (result.isEmpty()) {
            return 0;
        }
        // Each deposited item queues twice its smelting count. For example, a result of 1 ingot
        // gives perUnit 2.
        long perUnit = 2L * result.getCount();
        // Free space is clamped at 0 and then divided by perUnit, so a partial unit is refused.
        // For example, capacity 1000, pending 995 and perUnit 2 give room 2.
        long room = Math.max(0, Config.CONCLAVE_ZAGAN_CAPACITY.get() - throne.pendingAmount()) / perUnit;
        long accepted = Math.min(amount, room);
        // SIMULATE reports the same accepted count without queueing anything.
        if (accepted > 0 && mode == Actionable.MODULATE) {
            // The smelted result is queued, not the deposit. For example, 3 accepted items at
            // perUnit 2 queue 6.
            throne.queueTransmuted(AEItemKey.of(result), accepted * perUnit);
        }
        return accepted;
    }

    /** Nothing can be extracted. */
    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        // Extraction is never possible; the queued output lives on the throne.
        return 0;
    }

    /** Stores nothing, so reports nothing. */
    public void getAvailableStacks(KeyCounter out) {
    }

    public Component getDescription() {
        return Component.translatable("conclave.occultae.zagan_crucible");
    }
}
