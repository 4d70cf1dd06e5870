package com.ralrotec.occultae.block;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.ralrotec.occultae.Config;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.pattern.DropPattern;
import com.ralrotec.occultae.soul.SoulCosts;
import com.ralrotec.occultae.soul.SoulKey;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Reliquary mob drops exposed as autocrafting patterns. Once the reliquary's
 * ascension reaches the configured tier, each mob type with souls in the
 * network (or with requested drops) has its drops estimated by sampled
 * virtual kills; every drop above the chance floor becomes a pattern that
 * promises an amount of the item for a number of souls.
 *
 * <p>A pushed pattern strikes once per soul right away; whatever is still
 * missing waits in a pending queue that is struck from each tick's budget.
 * Estimation uses the budget left over after those deliveries.
 */
public final class ReliquaryDropPatterns {

    /** One drop of one mob type, used for disabling single patterns. */
    public record DropId(EntityType<?> type, AEItemKey item) {}

    /** An amount of an item promised for {@code souls} strikes. */
    public record Promise(AEItemKey item, long amount, int souls) {}

    /**
     * estimated false with no drops means not sampled yet. estimated true with no drops means
     * sampled but nothing qualified.
     */
    public record DropView(EntityType<?> type, List<Promise> drops, boolean estimated) {}

    /** How long a mob type stays in the pattern list after it was last
     *  seen. */
    private static final long SOUL_MEMORY_TICKS = 6000L;
    /** Above this many estimates, those of types not recently seen are
     *  dropped. */
    private static final int MAX_ESTIMATES = 256;
    /** Pending deliveries at which the reliquary refuses more pushes. */
    private static final int MAX_PENDING = 16;
    /** Fewest soul counts tried when folding a fractional rate into a
     *  promise. */
    private static final int MAX_FRACTION_SOULS = 4;
    /** Bound of the pattern priority, both ways. */
    public static final int MAX_PRIORITY = 999;
    /** Strikes after which a pending delivery is given up. */
    static final int MAX_STRIKES = 64;

    /** The still undelivered part of a push and the strikes spent on it. */
    private static final class Delivery {
        final EntityType<?> type;
        final AEItemKey item;
        /**
         * Items still owed. Strikes lower it, and it never goes below zero.
         */
        long missing;
        // Strikes so far; the delivery gives up at MAX_STRIKES.
        int strikes;

        Delivery(EntityType<?> type, AEItemKey item, long missing, int strikes) {
            this.type = type;
            this.item = item;
            this.missing = missing;
            this.strikes = strikes;
        }
    }

    /** Kill statistics gathered so far for a mob type being estimated. */
    private static final class Estimation {
        final EntityType<?> type;
        /** Per drop: kills it appeared in, total count dropped. */
        final Map<AEItemKey, long[]> stats = new LinkedHashMap<>();
        /**
         * Virtual kills sampled so far for this type.
         */
        int done;

        Estimation(EntityType<?> type) {
            this.type = type;
        }
    }

    private final SoulReliquaryBlockEntity host;

    /** Computed promises per kill type; a type without entry has never been
     *  estimated. Saved with the block. */
    private final Map<EntityType<?>, List<Promise>> estimates = new LinkedHashMap<>();
    /** The slaying weapon the estimates were probed with; a changed weapon
     *  invalidates them. */
    private ItemStack estimateWeapon = ItemStack.EMPTY;
    /** Mob types with stored souls or requested drops, with the game time
     *  they were last seen. */
    private final Map<EntityType<?>, Long> soulsSeen = new HashMap<>();
    /**
     * A disabled drop keeps its estimate but yields no pattern.
     */
    private final Set<DropId> disabled = new LinkedHashSet<>();

    private final ArrayDeque<Delivery> pending = new ArrayDeque<>();
    /** Running estimation; server-only. */
    @Nullable
    private Estimation estimation;
    private List<IPatternDetails> patterns = List.of();
    private List<DropView> view = List.of();
    private boolean dirty = true;
    private long run;
    /** Pattern priority for autocrafting. Persisted. */
    private int priority;

    /** Ascension tier required for drop patterns while not yet reached, or
     *  null. Refreshed by the scan and synced to the client. */
    @Nullable
    private ChamberTier lockedTier;

    ReliquaryDropPatterns(SoulReliquaryBlockEntity host) {
        this.host = host;
    }

    /** The next tick rescans. */
    void markDirty() {
        dirty = true;
    }

    List<IPatternDetails> patterns() {
        return patterns;
    }

    List<DropView> view() {
        return view;
    }

    long run() {
        return run;
    }

    int priority() {
        return priority;
    }

    int pendingCount() {
        return pending.size();
    }

    /** Ascension tier still required for drop patterns, or null when they
     *  are unlocked. */
    @Nullable
    ChamberTier lockedTier() {
        return lockedTier;
    }

    /** Whether a mob-type estimation is running. */
    boolean isEstimating() {
        return estimation != null;
    }

    boolean isDisabled(EntityType<?> type, AEItemKey item) {
        return disabled.contains(new DropId(type, item));
    }

    /** Promised drops for a kill type; empty when not estimated yet. */
    List<Promise> estimate(EntityType<?> type) {
        return estimates.getOrDefault(type, List.of());
    }

    void toggle(EntityType<?> type, AEItemKey item) {
        DropId id = new DropId(type, item);
        // remove returns false when absent, so the call flips the state.
        if (!disabled.remove(id)) disabled.add(id);
        changed(true);
    }

    /** Drops the estimates so they are sampled again. */
    void reestimate() {
        estimates.clear();
        estimation = null;
        changed(true);
    }

    void adjustPriority(int delta) {
        // Priority stays within plus or minus MAX_PRIORITY. Only an actual change asks the network
        // to re-read the provider.
        int next = Mth.clamp(priority + delta, -MAX_PRIORITY, MAX_PRIORITY);
        if (next != priority) {
            priority = next;
            ICraftingProvider.requestUpdate(host.mainNode);
            host.setChanged();
        }
    }

    private void changed(boolean recompute) {
        if (recompute) dirty = true;
        host.setChanged();
        host.syncToClient();
    }

    // Scan and fulfilment — server-only.

    void tick(ServerLevel server, int tickCounter) {
        if (dirty || tickCounter % Config.PATTERN_SCAN_INTERVAL.get() == 0) {
            dirty = false;
            refresh(server);
        }
        // Pending deliveries strike first; estimation gets what is left.
        int budget = Config.RELIQUARY_DROP_STRIKES_PER_TICK.get();
        // Deliveries are served before estimation, so a backlog of pushes can starve sampling.
        budget = deliver(server, budget);
        stepEstimation(server, budget);
    }

    private void refresh(ServerLevel server) {
        IGrid grid = host.mainNode.getGrid();
        List<IPatternDetails> found = new ArrayList<>();
        List<DropView> newView = new ArrayList<>();
        // Drop patterns need the configured minimum ascension.
        ChamberTier needed = Config.RELIQUARY_DROP_PATTERNS_MIN_TIER.get();
        // The lock compares enum ordinals, so ChamberTier must be declared in ascending order.
        ChamberTier locked = host.ascension().ordinal() >= needed.ordinal() ? null : needed;
        if (locked != lockedTier) {
            lockedTier = locked;
            // Changing the lock in either direction drops any running estimation.
            estimation = null; // a locked reliquary does not estimate
            host.syncToClient();
        }
        // When there is no grid, the feature is off, or the tier is locked, found and newView stay
        // empty. Patterns and view are then cleared below.
        if (grid != null && Config.RELIQUARY_DROP_PATTERNS.get() && locked == null) {
            ItemStack killer = host.killerWeapon(server);
            // A changed weapon changes the yields: drop stale estimates.
            if (!ItemStack.matches(killer, estimateWeapon)) {
                estimates.clear();
                estimation = null;
                estimateWeapon = killer.copy();
                host.setChanged();
            }
            // Supply side: mob types with souls stored in the network.
            long now = server.getGameTime();
            for (Object2LongMap.Entry<AEKey> entry : grid.getStorageService().getCachedInventory()) {
                if (entry.getKey() instanceof SoulKey soul && entry.getLongValue() > 0
                        && !SoulReliquaryBlockEntity.isAlwaysSpared(soul.entityType()))
                    soulsSeen.put(soul.entityType(), now);
            }
            // Demand side: types whose drops are being requested stay listed
            // even without stored souls.
            for (var entry : estimates.entrySet()) if (entry.getValue().stream().anyMatch(p ->
                grid.getCraftingService().isRequesting(p.item()))) soulsSeen.put(entry.getKey(), now);
            // Types unseen for SOUL_MEMORY_TICKS (about five minutes at 20 ticks per second) leave
            // the list.
            soulsSeen.entrySet().removeIf(e -> now - e.getValue() > SOUL_MEMORY_TICKS);
            // Pruning starts only above MAX_ESTIMATES. It keeps the estimates of types still
            // remembered, including requested ones.
            if (estimates.size() > MAX_ESTIMATES) estimates.keySet().retainAll(soulsSeen.keySet());
            List<EntityType<?>> types = new ArrayList<>(soulsSeen.keySet());
            // Sorting by id gives a stable order, so an unchanged scan yields an equal view and no
            // needless sync.
            types.sort(Comparator.comparing(type -> EntityType.getKey(type).toString()));
            for (EntityType<?> type : types) {
                List<Promise> promises = estimates.get(type);
                // Null promises mean never estimated. An empty list means estimated with nothing
                // above the chance floor.
                newView.add(new DropView(type, promises == null ? List.of() : promises, promises != null));
                if (promises == null)
                    continue;
                for (Promise promise : promises) {
                    if (!disabled.contains(new DropId(type, promise.item())))
                        found.add(DropPattern.create(type, new GenericStack(promise.item(), promise.amount()), promise.souls()));
                }
            }
        }
        if (!found.equals(patterns)) {
            patterns = List.copyOf(found);
            ICraftingProvider.requestUpdate(host.mainNode);
        }
        if (!newView.equals(view)) {
            view = List.copyOf(newView);
            host.syncToClient();
        }
    }

    /** Samples virtual kills for the first unestimated mob type in the view
     *  with this tick's leftover strike budget, finishing once the
     *  configured sample count is reached. */
    private void stepEstimation(ServerLevel server, int budget) {
        if (budget <= 0) return;
        if (estimation == null) {
            // Types are taken in view order, which is sorted by id. The view holds only types seen
            // recently.
            EntityType<?> next = view.stream().filter(v -> !v.estimated()).map(DropView::type).findFirst().orElse(null);
            if (next == null) return;
            estimation = new Estimation(next);
        }
        int samples = Config.RELIQUARY_DROP_SAMPLES.get();
        // Sampling spans ticks. The Estimation object keeps its counts until the sample count is
        // reached, but it is not saved, so a reload restarts sampling of that type.
        while (budget-- > 0 && estimation.done < samples) {
            List<ItemStack> drops = host.virtualKill(server, estimation.type);
            if (drops == null) {
                // The mob can't be killed virtually: finish with no promises.
                finishEstimation(List.of());
                return;
            }
            Set<AEItemKey> seen = new HashSet<>();
            for (ItemStack drop : drops) {
                AEItemKey key = AEItemKey.of(drop);
                if (key == null) continue;
                long[] stat = estimation.stats.computeIfAbsent(key, k -> new long[2]);
                stat[1] += drop.getCount();
                // A drop split over several stacks in one kill counts once toward kills, while
                // every stack adds to the total count.
                if (seen.add(key)) stat[0]++;
            }
            estimation.done++;
        }
        if (estimation.done >= samples) finishEstimation(promises(estimation.stats, samples));
    }

    /** Drops seen in at least the minimum share of kills, each folded into
     *  a promise. */
    private static List<Promise> promises(Map<AEItemKey, long[]> stats, int samples) {
        // Example: 100 samples at a 0.05 chance floor need the drop in at least 5 kills.
        double minKills = samples * Config.RELIQUARY_DROP_MIN_CHANCE.get();
        List<Promise> promises = new ArrayList<>();
        for (var entry : stats.entrySet()) {
            if (entry.getValue()[0] < minKills) continue;
            // The rate is total count per kill, scaled. For example, 150 items over 100 kills with
            // factor 0.8 gives 1.2, which promises 1 item per soul.
            double rate = ((double) entry.getValue()[1] / samples) * Config.RELIQUARY_DROP_PROMISE_FACTOR.get();
            Promise promise = promise(entry.getKey(), rate);
            if (promise != null) promises.add(promise);
        }
        return promises;
    }

    /** Folds an average rate per kill into a promise: rates of one or more
     *  promise their whole part for one soul, otherwise the soul count
     *  whose floored yield per soul is best (ties resolve to fewer souls). */
    @Nullable
    static Promise promise(AEItemKey item, double rate) {
        // Rates of one or more floor to a per-soul whole, so 2.7 promises 2 items for 1 soul and
        // the fraction is never promised.
        if (rate >= 1) return new Promise(item, (long) Math.floor(rate), 1);
        if (rate <= 0) return null;
        // At least 4 soul counts are tried, and enough that one item is reachable: rate 0.01 tries
        // up to 100 souls.
        int maxSouls = Math.max(MAX_FRACTION_SOULS, (int) Math.ceil(1 / rate));
        Promise best = null;
        double bestRatio = 0;
        for (int souls = 1; souls <= maxSouls; souls++) {
            // The small epsilon keeps a product that lands just below a whole number from flooring
            // one too low.
            long amount = (long) Math.floor(rate * souls + 1e-9);
            // Only a strictly better ratio replaces the best, so ties keep the fewer souls. Rate
            // 0.6 gives 1 for 2 souls (0.5); 4 souls give 2 (also 0.5) and do not win. Rate 0.3
            // gives 1 for 4 souls.
            if (amount >= 1 && (double) amount / souls > bestRatio + 1e-9) {
                best = new Promise(item, amount, souls);
                bestRatio = (double) amount / souls;
            }
        }
        return best;
    }

    /**
     * Setting dirty makes the next tick refresh before stepEstimation. Without it, the stale view
     * would still show this type as unestimated and it would be sampled again.
     */
    private void finishEstimation(List<Promise> promises) {
        if (estimation != null) {
            estimates.put(estimation.type, promises);
            estimation = null;
        }
        // An empty result still marks the type as estimated.
        changed(true);
    }

    boolean isBusy() {
        // Busy when the node is down, when the host holds more than 32 pending keys, or when
        // MAX_PENDING deliveries wait.
        return !host.isNodeActive() || host.getPendingKeys().size() > 32 || pending.size() >= MAX_PENDING;
    }

    // Fulfilment:

    boolean push(IPatternDetails details) {
        // Returning false reports the push as not accepted.
        if (!(details instanceof DropPattern drop) || !(host.getLevel() instanceof ServerLevel server))
            return false;
        // Power for every soul is paid up front. If that fails, nothing is struck and the push is
        // refused.
        if (isBusy() || !host.consumePower(SoulCosts.strike(drop.entityType()) * drop.souls()))
            return false;
        Delivery delivery = new Delivery(drop.entityType(), drop.outputKey(), drop.promised(), 0);
        // These first strikes count toward MAX_STRIKES as well.
        for (int soul = 0; soul < drop.souls(); soul++) strike(server, delivery);
        // Only the shortfall is queued. A push that is fully met right away never enters pending.
        if (delivery.missing > 0)
            pending.add(delivery);
        // Counts accepted pushes. It is saved with the block.
        run++;
        host.setChanged();
        BlockPos above = host.getBlockPos().above();
        server.sendParticles(ParticleTypes.SOUL, above.getX() + 0.5, above.getY() + 0.5, above.getZ() + 0.5,
                6, 0.25, 0.3, 0.25, 0.02);
        return true;
    }

    /** Strikes for pending deliveries while budget and power last. */
    private int deliver(ServerLevel server, int budget) {
        while (budget > 0 && !pending.isEmpty()) {
            // Only the head is struck. Later deliveries wait until it completes or gives up.
            Delivery delivery = pending.peek();
            // The cap is checked before paying power, so giving up costs nothing and uses no
            // budget. Several expired deliveries can therefore clear in one tick.
            if (delivery.strikes >= MAX_STRIKES) {
                // Hard cap: hand the missing amount back rather than
                // strike forever.
                host.queueReturn(delivery.item, delivery.missing);
                pending.poll();
                host.setChanged();
                continue;
            }
            // Follow-up strikes cost the strike price times the host's
            // extra strike factor.
            if (!host.consumePower(SoulCosts.strike(delivery.type) * host.extraStrikeCostFactor()))
                break;
            strike(server, delivery);
            budget--;
            if (delivery.missing <= 0)
                pending.poll();
            host.setChanged();
        }
        return budget;
    }

    /** One virtual kill toward a delivery: matching drops fill the missing
     *  amount, everything else is kept only when byproducts are enabled. */
    private void strike(ServerLevel server, Delivery delivery) {
        List<ItemStack> drops = host.virtualKill(server, delivery.type);
        if (drops == null) {
            // No kill possible: the delivery gives up on its next turn.
            delivery.strikes = MAX_STRIKES;
            return;
        }
        delivery.strikes++;
        boolean keepRest = Config.RELIQUARY_DROP_KEEP_BYPRODUCTS.get();
        for (ItemStack stack : drops) {
            int surplus = stack.getCount();
            // The matching item fills at most the missing amount. Any excess counts as a
            // byproduct. For example, with 3 missing and a stack of 5, 3 go to the delivery and 2
            // are kept only if byproducts are enabled.
            if (delivery.item.matches(stack) && delivery.missing > 0) {
                long taken = Math.min(delivery.missing, stack.getCount());
                host.queueReturn(delivery.item, taken);
                delivery.missing -= taken;
                // The cast holds because taken never exceeds the stack count.
                surplus -= (int) taken;
            }
            if (keepRest && surplus > 0)
                host.queueReturn(stack.copyWithCount(surplus));
        }
    }

    // Persistence:

    void save(ValueOutput output) {
        output.putLong("dropPatternsRun", run);
        output.putInt("dropPriority", priority);
        // OPTIONAL_CODEC also stores the empty stack.
        output.store("estimateWeapon", ItemStack.OPTIONAL_CODEC, estimateWeapon);
        var estimateList = output.childrenList("dropEstimates");
        for (var entry : estimates.entrySet()) {
            ValueOutput estimate = estimateList.addChild();
            estimate.putString("mob", EntityType.getKey(entry.getKey()).toString());
            writePromises(estimate.childrenList("drops"), entry.getValue());
        }
        writeDisabled(output);
        var deliveries = output.childrenList("dropPending");
        for (Delivery delivery : pending) {
            ValueOutput entry = deliveries.addChild();
            entry.putString("mob", EntityType.getKey(delivery.type).toString());
            GenericStack.writeTag(entry.child("item"), new GenericStack(delivery.item, delivery.missing));
            entry.putInt("strikes", delivery.strikes);
        }
    }

    void load(ValueInput input) {
        run = input.getLongOr("dropPatternsRun", 0L);
        priority = input.getIntOr("dropPriority", 0);
        estimateWeapon = input.read("estimateWeapon", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        estimates.clear();
        for (ValueInput estimate : input.childrenListOrEmpty("dropEstimates")) {
            // Ids no longer in the registry are skipped, dropping their entries.
            EntityType<?> type = entityType(estimate.getStringOr("mob", ""));
            if (type != null) estimates.put(type, readPromises(estimate.childrenListOrEmpty("drops")));
        }
        readDisabled(input);
        pending.clear();
        for (ValueInput entry : input.childrenListOrEmpty("dropPending")) {
            EntityType<?> type = entityType(entry.getStringOr("mob", ""));
            // The saved amount is the still missing part, not the original promise.
            GenericStack item = entry.child("item").map(GenericStack::readTag).orElse(null);
            if (type != null && item != null && item.what() instanceof AEItemKey key)
                pending.add(new Delivery(type, key, item.amount(), entry.getIntOr("strikes", 0)));
        }
        // The next tick rescans and rebuilds the view.
        dirty = true;
    }

    void writeView(ValueOutput output) {
        ValueOutput.ValueOutputList list = output.childrenList("dropView");
        for (DropView entry : view) {
            ValueOutput saved = list.addChild();
            saved.putString("mob", EntityType.getKey(entry.type()).toString());
            saved.putBoolean("estimated", entry.estimated());
            writePromises(saved.childrenList("drops"), entry.drops());
        }
        writeDisabled(output);
        if (lockedTier != null) output.putString("dropLockedTier", lockedTier.id());
    }

    void readView(ValueInput input) {
        List<DropView> read = new ArrayList<>();
        for (ValueInput entry : input.childrenListOrEmpty("dropView")) {
            EntityType<?> type = entityType(entry.getStringOr("mob", ""));
            if (type != null)
                read.add(new DropView(type, readPromises(entry.childrenListOrEmpty("drops")),
                        entry.getBooleanOr("estimated", false)));
        }
        view = List.copyOf(read);
        readDisabled(input);
        // An absent or unknown tier id reads as unlocked.
        lockedTier = null;
        String locked = input.getStringOr("dropLockedTier", "");
        for (ChamberTier tier : ChamberTier.values())
            if (tier.id().equals(locked)) lockedTier = tier;
    }

    private static void writePromises(ValueOutput.ValueOutputList list, List<Promise> promises) {
        for (Promise promise : promises) {
            ValueOutput saved = list.addChild();
            GenericStack.writeTag(saved, new GenericStack(promise.item(), promise.amount()));
            saved.putInt("occultae_souls", promise.souls());
        }
    }

    private static List<Promise> readPromises(ValueInput.ValueInputList list) {
        List<Promise> promises = new ArrayList<>();
        for (ValueInput entry : list) {
            GenericStack stack = GenericStack.readTag(entry);
            if (stack != null && stack.what() instanceof AEItemKey key)
                promises.add(new Promise(key, stack.amount(), Math.max(1, entry.getIntOr("occultae_souls", 0))));
        }
        return List.copyOf(promises);
    }

    private void writeDisabled(ValueOutput output) {
        ValueOutput.ValueOutputList list = output.childrenList("dropDisabled");
        for (DropId id : disabled) {
            ValueOutput entry = list.addChild();
            entry.putString("mob", EntityType.getKey(id.type()).toString());
            // Only the item identity matters here, so the amount is fixed at 1.
            GenericStack.writeTag(entry.child("item"), new GenericStack(id.item(), 1));
        }
    }

    private void readDisabled(ValueInput input) {
        disabled.clear();
        for (ValueInput entry : input.childrenListOrEmpty("dropDisabled")) {
            EntityType<?> type = entityType(entry.getStringOr("mob", ""));
            GenericStack item = entry.child("item").map(GenericStack::readTag).orElse(null);
            if (type != null && item != null && item.what() instanceof AEItemKey key)
                disabled.add(new DropId(type, key));
        }
    }

    @Nullable
    static EntityType<?> entityType(String id) {
        Identifier mob = Identifier.tryParse(id);
        // The containsKey check is needed because getValue on the defaulted entity registry would
        // return its default type for an unknown id instead of null.
        return mob != null && BuiltInRegistries.ENTITY_TYPE.containsKey(mob) ? BuiltInRegistries.ENTITY_TYPE.getValue(mob) : null;
    }
}
