package com.ralrotec.occultae.block;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;

import com.ralrotec.occultae.Config;
import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.OccultAE;
import com.ralrotec.occultae.ascension.Ascension;
import com.ralrotec.occultae.card.ThaumaturgicCardItem;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.chamber.ChamberTrack;
import com.ralrotec.occultae.menu.SummonerMenu;
import com.ralrotec.occultae.pattern.NetworkRitualInputs;
import com.ralrotec.occultae.pattern.Recipes;
import com.ralrotec.occultae.pattern.RitualCache;
import com.ralrotec.occultae.pattern.RitualPatternDetails;
import com.ralrotec.occultae.pattern.SummonRequestPattern;
import com.ralrotec.occultae.soul.OccultaeFakePlayer;
import com.ralrotec.occultae.soul.SoulCosts;
import com.ralrotec.occultae.soul.SoulKey;
import com.ralrotec.occultae.soul.SoulSummons;
import com.ralrotec.occultae.summoner.SummonRequestKey;
import com.ralrotec.occultae.summoner.SummonTarget;
import com.ralrotec.occultae.summoner.SummonerEntry;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The Summoner: summons entities from souls stored on the AE2 network or by finishing
 * Occultism summoning rituals with inputs taken from the network. Requests come from the
 * GUI, from AE2 crafting requests, from a redstone edge, or from a keep that maintains a
 * population. Finished summons are marked as owned by this block.
 */
public class SummonerBlockEntity extends AbstractGridBlockEntity implements MenuProvider, ICraftingProvider, IStorageProvider {

    /**
     * One queued summon request: a target, the amount still to make, who asked for it
     * (so a familiar claims its master) and whether it's a keep request.
     */
    private record Request(SummonTarget target, int remaining, @Nullable UUID player, boolean keep) {

        /**
         * Non-keep request; used for queued requests and for remainders.
         */
        Request(SummonTarget target, int remaining, @Nullable UUID player) {
            this(target, remaining, player, false);
        }

        void save(ValueOutput output) {
            target.save(output);
            output.putInt("remaining", this.remaining);
            output.storeNullable("player", UUIDUtil.CODEC, this.player);
            output.putBoolean("keep", this.keep);
        }

        /**
         * Returns null when the target can't be read. A missing remaining value loads as 0.
         */
        static @Nullable Request load(ValueInput input) {
            var target = SummonTarget.load(input);
            return target == null ? null : new Request(
                    target,
                    input.getIntOr("remaining", 0),
                    input.read("player", UUIDUtil.CODEC).orElse(null),
                    input.getBooleanOr("keep", false));
        }

        public @Nullable UUID player() {
            return this.player;
        }
    }

    /**
     * Upper bound for the count of a single request.
     */
    public static final int MAX_COUNT = 64;
    /** Number of thaumaturgic card slots. */
    public static final int UPGRADE_SLOTS = 2;
    /**
     * Consecutive failed keep starts allowed before the keep turns itself off.
     */
    private static final int KEEP_MAX_FAILURES = 3;
    /** Hard upper bound for the kept population; the actual limit rises with ascension. */
    public static final int KEEP_MAX = 32;

    /**
     * Up to {@value #MAX_ANCHORS} anchors can be linked to one Summoner. Only the selected one is
     * used, and switching does not discard those previously linked.
     */
    public static final int MAX_ANCHORS = 16;
    /**
     * Pending requests, in arrival order. Grows with ascension ({@link #queueLimit}).
     */
    private final Deque<Request> queue = new ArrayDeque<>();
    /**
     * Last request received, kept to resend it on a rising redstone edge.
     */
    private @Nullable Request last;
    /**
     * Target of the summon in progress; null when idle.
     */
    private @Nullable SummonTarget current;
    /**
     * Who asked for the current summon — familiars claim their master from this.
     */
    private @Nullable UUID currentPlayer;
    /**
     * The activation item extracted from the network; returned whenever the ritual doesn't consume it.
     */
    private ItemStack currentActivation = ItemStack.EMPTY;
    /**
     * Keys of the materials taken from the network — returned when the summon is cancelled.
     */
    private List<GenericStack> currentRefunds = List.of();
    /**
     * Anchors linked to this Summoner.
     */
    private final List<BlockPos> linkedAnchors = new ArrayList<>();
    /**
     * Selected anchor for the next request/keep: null uses the Summoner itself.
     */
    private @Nullable BlockPos selectedAnchor;
    /**
     * Anchor fixed when the summon starts: keep using it even if the player switches it.
     */
    private @Nullable BlockPos currentAnchor;
    /**
     * Counts down to zero; at zero the summon completes.
     */
    private int remainingTicks;
    private int totalTicks;
    /**
     * Last redstone level, used to detect rising edges.
     */
    private boolean powered;
    private @Nullable SummonTarget keepTarget;
    /**
     * Zero means no keep is active.
     */
    private int keepCount;
    private @Nullable UUID keepPlayer;
    private int keepFailures;
    /**
     * Accepts only thaumaturgic cards, one per slot, and never the same card item in two slots.
     */
    private final ItemStackHandler upgrades = new ItemStackHandler(UPGRADE_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (!(stack.getItem() instanceof ThaumaturgicCardItem)) {
                return false;
            }
            for (int other = 0; other < this.getSlots(); other++) {
                if (other != slot && this.getStackInSlot(other).is(stack.getItem())) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        protected void onContentsChanged(int slot) {
            SummonerBlockEntity.this.setChanged();
        }
    };
    /**
     * Ticks until the next attempt after running out of power, to avoid retrying every tick.
     */
    private int powerRetry;
    /**
     * Shown in the status lines; cleared by a successful enqueue or start.
     */
    private @Nullable Component lastProblem;

    public SummonerBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.SUMMONER_BE.get(), pos, state, EnumSet.complementOf(EnumSet.of(Direction.UP)), 4.0);
        // Publishes request patterns as a crafting provider and mounts the marker sink as a
        // storage provider.
        this.mainNode.addService(ICraftingProvider.class, this);
        this.mainNode.addService(IStorageProvider.class, this);
    }

    // --- crafting provider ---

    /**
     * Cached request patterns; they depend on souls, recipes, and available pentacles, so
     * they are rebuilt every {@code PATTERN_SCAN_INTERVAL} ticks.
     */
    private List<IPatternDetails> requestPatterns = List.of();
    /**
     * Game tick until which new requests are ignored (anti-spam and retry backoff).
     */
    private long nextRequestCheck;
    private static final int REQUEST_RETRY_TICKS = 10;
    private boolean requestPatternsDirty = true;

    /**
     * One request target per summonable soul and per unlocked summoning ritual on the network.
     */
    private List<SummonTarget> requestTargets() {
        // With no grid or an inactive node there are no targets, so the published pattern list
        // becomes empty.
        var grid = this.mainNode.getGrid();
        if (grid == null || this.level == null || !this.mainNode.isActive()) {
            return List.of();
        }
        List<SummonTarget> targets = new ArrayList<>();
        for (var entry : grid.getStorageService().getCachedInventory()) {
            // Only souls with stock on the network that are not always spared.
            if (entry.getKey() instanceof SoulKey soul
                    && entry.getLongValue() > 0
                    && !SoulReliquaryBlockEntity.isAlwaysSpared(soul.entityType())) {
                targets.add(new SummonTarget(true, EntityType.getKey(soul.entityType())));
            }
        }
        var pentacles = networkPentacles(grid);
        int tier = ascension().ordinal();
        for (var holder : RitualCache.summonerRecipes(this.level)) {
            // A ritual needs its pentacle unlocked on the network and a spirit tier no higher than
            // this block's ascension. Familiars need a requesting player, which AE2 never is.
            if (pentacles.contains(holder.value().getPentacleId())
                    && ChamberTrack.spiritTier(holder.value().getPentacleId()).ordinal() <= tier
                    && !isFamiliar(holder.value())) {
                targets.add(new SummonTarget(false, holder.id().identifier()));
            }
        }
        // Souls sort before rituals (false before true on !soul), then by id string. A stable
        // order lets the equals check in refreshRequestPatterns ignore a scan whose contents did
        // not change.
        targets.sort(Comparator.comparing((SummonTarget t) -> !t.soul())
                .thenComparing(t -> t.id().toString()));
        return targets;
    }

    /** Rebuilds the cached request patterns from the current targets, notifying crafting if changed. */
    private void refreshRequestPatterns() {
        List<IPatternDetails> found = new ArrayList<>();
        for (SummonTarget target : this.requestTargets()) {
            found.add(SummonRequestPattern.create(target));
        }
        // The crafting service is only notified when the pattern list actually changes, not on
        // every scan. This relies on equality of the created patterns.
        if (!found.equals(this.requestPatterns)) {
            this.requestPatterns = List.copyOf(found);
            ICraftingProvider.requestUpdate(this.mainNode);
        }
    }

    @Override
    public List<IPatternDetails> getAvailablePatterns() {
        return this.requestPatterns;
    }

    @Override
    public boolean pushPattern(IPatternDetails details, KeyCounter[] inputs) {
        if (!(details instanceof SummonRequestPattern pattern) || this.isBusy() || !this.mainNode.isActive()) {
            return false;
        }
        if (this.level == null || this.level.getGameTime() < this.nextRequestCheck) {
            return false;
        }
        var now = this.level.getGameTime();
        var target = pattern.target();
        // Double-check at the moment of crafting: the scan cycle may not have run yet.
        var grid = this.mainNode.getGrid();
        if (grid == null) {
            return false;
        }
        // Sets the backoff before the checks, so every rejected push waits REQUEST_RETRY_TICKS
        // (10) game ticks. A successful push clears it again below.
        this.nextRequestCheck = now + REQUEST_RETRY_TICKS;
        if (target.soul()) {
            if (grid.getStorageService().getCachedInventory().get(SoulKey.of(BuiltInRegistries.ENTITY_TYPE.getValue(target.id()))) <= 0) {
                this.lastProblem = Component.translatable("message.occultae.summoner.no_soul", BuiltInRegistries.ENTITY_TYPE.getValue(target.id()).getDescription());
                return false;
            }
        } else {
            var recipe = this.recipe(target.id());
            // Every input must be present right now; a missing mask of zero means nothing is
            // missing.
            if (recipe.isEmpty() || NetworkRitualInputs.plan(grid, recipe.get(), this.level).missingMask() != 0) {
                return false;
            }
        }
        if (!this.request(target, 1, null)) {
            return false;
        }
        this.nextRequestCheck = 0;
        // Returns one unit of the pattern's output key as soon as the request is queued, not when
        // the summon finishes. Only SummonRequestKey markers are accepted by RequestSink, which
        // voids them.
        this.queueReturn(pattern.outputKey(), 1L);
        return true;
    }

    @Override
    public boolean isBusy() {
        return this.queue.size() >= this.queueLimit();
    }

    @Override
    public void mountInventories(IStorageMounts mounts) {
        // Mounted at the highest priority so the markers are offered to this sink.
        mounts.mount(RequestSink.INSTANCE, Integer.MAX_VALUE);
    }

    /**
     * Accepts and voids every summon request marker inserted into the network.
     */
    private static final class RequestSink implements MEStorage {
        static final RequestSink INSTANCE = new RequestSink();

        @Override
        public boolean isPreferredStorageFor(AEKey input, IActionSource source) {
            return input instanceof SummonRequestKey;
        }

        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            // Accepts the full amount in both modes and stores nothing; other keys are refused.
            return what instanceof SummonRequestKey
                    ? amount
                    : 0;
        }

        @Override
        public Component getDescription() {
            return Component.translatable("key_type.occultae.summon_request");
        }
    }

    // --- queue ---

    /**
     * Requests a summon; {@code false} if the target fails validation or the queue is full.
     */
    public boolean request(SummonTarget target, int count, @Nullable Player player) {
        return this.enqueue(target, count, player == null ? null : player.getUUID());
    }

    /**
     * Validation problems take precedence over a full queue. A success clears the last problem and
     * becomes the request resent on redstone.
     */
    private boolean enqueue(SummonTarget target, int count, @Nullable UUID player) {
        var problem = this.validate(target);
        if (problem == null && this.queue.size() >= this.queueLimit()) {
            problem = Component.translatable("message.occultae.summoner.queue_full");
        }
        if (problem != null) {
            this.lastProblem = problem;
            this.setChanged();
            return false;
        }
        // A count of 0 becomes 1 and 100 becomes 64.
        var request = new Request(target, Math.clamp(count, 1, MAX_COUNT), player);
        this.queue.addLast(request);
        this.last = request;
        this.lastProblem = null;
        this.setChanged();
        return true;
    }

    /**
     * Receives the redstone signal: a rising edge resends the last request.
     */
    public void setPowered(boolean powered) {
        // Acts only on a rising edge. The resend uses the count first asked for, because last
        // holds the record as it was enqueued and startNext re-queues remainders as new records.
        if (powered && !this.powered && this.last != null) {
            this.enqueue(this.last.target(), this.last.remaining(), this.last.player());
        }
        if (this.powered != powered) {
            this.powered = powered;
            this.setChanged();
        }
    }

    public int queueSize() {
        return this.queue.size();
    }

    public void clearQueue() {
        this.queue.clear();
        this.setChanged();
    }

    /**
     * Maximum queue size at the Summoner's ascension: each step doubles the limit, starting at four.
     */
    public int queueLimit() {
        // Doubles with each ascension step: 0, 1, 2 and 3 steps give 4, 8, 16 and 32.
        return 4 << Ascension.steps(ascension());
    }

    /**
     * The kept population grows with ascension and is capped at {@value #KEEP_MAX}.
     */
    public int keepLimit() {
        // Same doubling as the queue, but 4 steps would give 64, which is capped at 32.
        return Math.min(KEEP_MAX, 4 << Ascension.steps(ascension()));
    }

    public boolean anchorsUnlocked() {
        // Anchors require ascension at AFRIT or above, by tier order.
        return ascension().ordinal() >= ChamberTier.AFRIT.ordinal();
    }

    public List<BlockPos> availableAnchors() {
        if (this.level == null || !this.anchorsUnlocked()) {
            return List.of();
        }
        // Unloaded anchors are left out here but stay in linkedAnchors, so they come back once
        // loaded.
        return this.linkedAnchors.stream()
                .filter(pos -> this.level.isLoaded(pos) && this.level.getBlockState(pos).is(ModRegistry.SUMMON_ANCHOR.get()))
                .toList();
    }

    /**
     * Copy of all linked anchors, whether or not they are currently available.
     */
    public List<BlockPos> linkedAnchors() {
        return List.copyOf(this.linkedAnchors);
    }

    /**
     * Links the anchor and selects it for the next summons/keeps.
     */
    public boolean linkAnchor(BlockPos anchor) {
        if (this.level == null || this.level.isClientSide() || !this.anchorsUnlocked()
                || !this.level.getBlockState(anchor).is(ModRegistry.SUMMON_ANCHOR.get())) {
            return false;
        }
        // Relinking an anchor only reselects it. A new one is refused once 16 are linked.
        // Positions are stored immutable, so a mutable BlockPos argument can't change a stored
        // entry.
        if (!this.linkedAnchors.contains(anchor)) {
            if (this.linkedAnchors.size() >= MAX_ANCHORS) {
                return false;
            }
            this.linkedAnchors.add(anchor.immutable());
        }
        this.setSelectedAnchor(anchor.immutable());
        return true;
    }

    /**
     * Remove uma âncora guardada, e desfaz a seleção se esta apontava para ela.
     */
    public void unlinkAnchor(BlockPos anchor) {
        this.linkedAnchors.remove(anchor);
        if (anchor.equals(this.selectedAnchor)) {
            this.selectedAnchor = null;
        }
        this.lastProblem = null;
        this.setChanged();
    }

    /**
     * Drops anchors whose block is gone; positions that aren't loaded are kept, since they
     * can't be checked.
     */
    private void pruneAnchors() {
        // removeIf returns true only if something was removed, so the selection is checked and the
        // block marked changed only then.
        if (this.level != null && this.linkedAnchors.removeIf(pos ->
                this.level.isLoaded(pos) && !this.level.getBlockState(pos).is(ModRegistry.SUMMON_ANCHOR.get()))) {
            if (this.selectedAnchor != null && !this.linkedAnchors.contains(this.selectedAnchor)) {
                this.selectedAnchor = null;
            }
            this.setChanged();
        }
    }

    /**
     * Anchor selected for the next summons/keeps. Null uses the Summoner block itself.
     */
    public @Nullable BlockPos selectedAnchor() {
        return this.selectedAnchor;
    }

    public void setSelectedAnchor(@Nullable BlockPos anchor) {
        if (this.level == null || this.level.isClientSide()) {
            return;
        }
        this.selectedAnchor = anchor;
        this.lastProblem = null;
        this.setChanged();
    }

    public void cycleAnchor() {
        if (this.level == null || this.level.isClientSide()) {
            return;
        }
        var anchors = this.availableAnchors();
        int currentIndex = anchors.indexOf(this.selectedAnchor);
        // indexOf gives -1 for a null or unavailable selection, so the first anchor is chosen.
        // Stepping past the last one wraps to null, the Summoner itself. With no anchors, -1 >=
        // -1, so the result is null.
        this.selectedAnchor = currentIndex >= anchors.size() - 1 ? null : anchors.get(currentIndex + 1);
        this.lastProblem = null;
        this.setChanged();
    }

    /**
     * Obvious failures, for immediate feedback; the final check is revalidated when it begins.
     */
    private @Nullable Component validate(SummonTarget target) {
        if (this.level == null) {
            return Component.translatable("message.occultae.summoner.unknown");
        }
        // A selected anchor must be available right now, meaning linked, loaded and still an
        // anchor block.
        if (this.selectedAnchor != null && !this.availableAnchors().contains(this.selectedAnchor)) {
            return Component.translatable("message.occultae.summoner.anchor_unavailable");
        }
        if (target.soul()) {
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(target.id())) {
                return Component.translatable("message.occultae.summoner.unknown");
            }
            return SoulReliquaryBlockEntity.isAlwaysSpared(BuiltInRegistries.ENTITY_TYPE.getValue(target.id()))
                    ? Component.translatable("message.occultae.summoner.forbidden") : null;
        }
        var recipe = this.recipe(target.id());
        if (recipe.isEmpty() || !RitualPatternDetails.isSummonerRitual(recipe.get(), this.level)) {
            return Component.translatable("message.occultae.summoner.unknown");
        }
        var grid = this.mainNode.getGrid();
        if (grid == null || !networkPentacles(grid).contains(recipe.get().getPentacleId())) {
            return Component.translatable("message.occultae.summoner.no_pentacle");
        }
        var spirit = ChamberTrack.spiritTier(recipe.get().getPentacleId());
        if (spirit.ordinal() > this.ascension().ordinal()) {
            return Component.translatable("message.occultae.summoner.needs_seal", Ascension.tierName(spirit));
        }
        return null;
    }

    private Optional<RitualRecipe> recipe(Identifier id) {
        if (this.level == null) {
            return Optional.empty();
        }
        return Recipes.byKey(this.level, id).map(RecipeHolder::value)
                .filter(RitualRecipe.class::isInstance).map(RitualRecipe.class::cast);
    }

    // --- network: tracks and ingredients ---

    /**
     * Pentacles unlocked by ritual chambers on the network.
     */
    public static Set<Identifier> networkPentacles(IGrid grid) {
        // Union over all chambers on the grid; empty with no chambers.
        Set<Identifier> pentacles = new HashSet<>();
        for (var chamber : grid.getMachines(RitualChamberBlockEntity.class)) {
            pentacles.addAll(chamber.unlockedPentacles());
        }
        return pentacles;
    }

    // --- ticking and starting work ---

    @Override
    protected void tickWork(int tickCounter) {
        if (!(this.level instanceof ServerLevel server)) {
            return;
        }
        // Anchors are pruned only every 100 ticks and only while idle; a running job's anchor is
        // checked in complete instead.
        if (tickCounter % 100 == 0 && this.current == null) {
            this.pruneAnchors(); // uma âncora pode ter sido removida
        }
        // The dirty flag is set at construction, so patterns are built on the first server tick
        // and then every PATTERN_SCAN_INTERVAL ticks.
        if (this.requestPatternsDirty || tickCounter % Config.PATTERN_SCAN_INTERVAL.get() == 0) {
            this.requestPatternsDirty = false;
            this.refreshRequestPatterns();
        }
        if (this.current != null) {
            // Pre-decrements, so particles appear each time the remaining count hits a multiple of
            // 10. While a summon runs, nothing else in the tick happens.
            if (--this.remainingTicks % 10 == 0) {
                var top = this.worldPosition.above();
                server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, top.getX() + 0.5, top.getY() + 0.1,
                        top.getZ() + 0.5, 4, 0.35, 0.05, 0.35, 0.01);
            }
            if (this.remainingTicks <= 0) {
                this.complete(server);
            }
            return;
        }
        // At most one keep request is queued at a time, and none while a summon runs, because the
        // running branch above returns first. Each interval adds at most one summon toward the
        // target count.
        if (this.keepCount > 0 && tickCounter % Config.SUMMONER_KEEP_INTERVAL.get() == 0
                && this.mainNode.isActive()
                && this.queue.stream().noneMatch(Request::keep)
                && this.aliveCount() < this.keepCount) {
            // Rebuild the population one summon at a time until it is complete again.
            this.queue.addLast(new Request(this.keepTarget, 1, this.keepPlayer, true));
            this.setChanged();
        }
        if (this.queue.isEmpty() || !this.mainNode.isActive()) {
            return;
        }
        // After a power shortage the next attempt waits 20 ticks; otherwise the counter is already
        // at or below zero and the start happens at once.
        if (--this.powerRetry > 0) {
            return;
        }
        this.startNext();
    }

    private void startNext() {
        // Polled first and revalidated, since the network can change while a request waits.
        var request = this.queue.pollFirst();
        var grid = this.mainNode.getGrid();
        if (request == null || grid == null) {
            return;
        }
        var problem = this.validate(request.target());
        if (problem == null) {
            int cost = this.powerCost(request.target());
            // Power is only simulated here. It is taken after the start succeeds, so a start that
            // fails costs nothing. Without power the request goes back to the head, which keeps
            // the queue order.
            if (!hasPower(grid, cost)) {
                // Not an error: put the request back and wait.
                this.queue.addFirst(request);
                this.lastProblem = Component.translatable("message.occultae.summoner.no_power", cost);
                this.powerRetry = 20;
                this.setChanged();
                return;
            }
            problem = request.target().soul() ? this.startSoul(grid, request) : this.startRitual(grid, request);
            if (problem == null) {
                grid.getEnergyService().extractAEPower(cost, Actionable.MODULATE, PowerMultiplier.CONFIG);
            }
        }
        // A failed start drops the request with its whole remaining count; only the no-power case
        // above puts it back.
        if (problem != null) {
            this.lastProblem = problem;
            // Only keep requests count toward failures. Three in a row turn the keep off, and any
            // successful keep start resets the count.
            if (request.keep() && ++this.keepFailures >= KEEP_MAX_FAILURES) {
                this.keepCount = 0; // para repetidas falhas: sem isto, nunca desistiria
                this.lastProblem = Component.translatable("message.occultae.summoner.keep_stopped", problem);
            }
        } else {
            this.lastProblem = null;
            if (request.keep()) {
                this.keepFailures = 0;
            }
            // The rest goes back to the head so the batch continues before later requests. It
            // loses the keep flag, but keep requests are always queued with a count of one, so
            // none is ever re-queued here.
            if (request.remaining() > 1) {
                this.queue.addFirst(new Request(request.target(), request.remaining() - 1, request.player()));
            }
        }
        this.setChanged();
    }

    private @Nullable Component startSoul(IGrid grid, Request request) {
        var type = BuiltInRegistries.ENTITY_TYPE.getValue(request.target().id());
        long taken = grid.getStorageService().getInventory()
                .extract(SoulKey.of(type), 1, Actionable.MODULATE, IActionSource.ofMachine(this));
        if (taken < 1) {
            return Component.translatable("message.occultae.summoner.no_soul", type.getDescription());
        }
        this.begin(request, ItemStack.EMPTY, Config.SUMMONER_SOUL_TICKS.get(),
                List.of(new GenericStack(SoulKey.of(type), 1)));
        return null;
    }

    private @Nullable Component startRitual(IGrid grid, Request request) {
        // startNext has just validated this target, and validation requires the recipe to exist.
        var recipe = this.recipe(request.target().id()).orElseThrow();
        var plan = NetworkRitualInputs.plan(grid, recipe, this.level);
        if (!plan.ready()) {
            return Component.translatable("message.occultae.summoner.missing", this.displayName(request.target()));
        }
        // A familiar needs its requesting player online — fail before taking anything, so the inputs
        // are not consumed, returned and re-taken on every retry.
        if (isFamiliar(recipe) && this.onlinePlayer(request.player()) == null) {
            return Component.translatable("message.occultae.summoner.needs_player", this.displayName(request.target()));
        }
        // The network may have changed since planning, so extraction can still fail.
        var activation = NetworkRitualInputs.extract(grid, plan, IActionSource.ofMachine(this), stack -> this.queueReturn(stack.what(), stack.amount()));
        if (activation.isEmpty()) {
            return Component.translatable("message.occultae.summoner.missing", this.displayName(request.target()));
        }
        // One unit per planned key is recorded for a later cancel.
        var refunds = plan.keys().stream().map(key -> new GenericStack(key, 1)).toList();
        // Recipe duration times 20 times the multiplier, rounded up, at least one tick. For
        // example, 3 × 20 × 0.5 gives 30 ticks, and a multiplier of 0 gives 1.
        int ticks = Math.max(1, (int) Math.ceil(recipe.getDuration() * 20 * Config.SUMMONER_DURATION_MULTIPLIER.get()));
        this.begin(request, activation.get(), ticks, refunds);
        return null;
    }

    /**
     * AE power needed to start this job: soul jobs are priced by {@link SoulCosts}; rituals use the
     * configured cost times the track's spirit factor.
     */
    public int powerCost(SummonTarget target) {
        if (target.soul()) {
            // An unregistered entity id falls back to the flat per-soul cost.
            return BuiltInRegistries.ENTITY_TYPE.containsKey(target.id())
                    ? (int) Math.round(SoulCosts.summon(BuiltInRegistries.ENTITY_TYPE.getValue(target.id())))
                    : (int) Math.round(Config.SUMMONER_POWER_PER_SOUL.get());
        }
        // A recipe that can't be found is priced with a factor of 1.
        int factor = this.recipe(target.id()).map(r -> ChamberTrack.spiritFactor(r.getPentacleId())).orElse(1);
        return (int) Math.round(Config.SUMMONER_POWER_PER_RITUAL.get() * factor);
    }

    private static boolean hasPower(IGrid grid, int cost) {
        // A cost of zero or less always passes. The 0.01 margin absorbs floating-point shortfall
        // in the simulated extraction.
        return cost <= 0 || grid.getEnergyService().extractAEPower(cost, Actionable.SIMULATE, PowerMultiplier.CONFIG) >= cost - 0.01;
    }

    private static boolean isFamiliar(RitualRecipe recipe) {
        var type = recipe.getRitualType().getPath();
        return type.equals("summon_tamed") || type.equals("summon_with_chance_of_chicken_tamed");
    }

    private void begin(Request request, ItemStack activation, int ticks, List<GenericStack> refunds) {
        var card = this.bestCard();
        // MARID halves the time before any card applies, never below one tick; for example, 30
        // becomes 15 and 1 stays 1. The card then works on the halved value.
        int base = this.ascension() == ChamberTier.MARID ? Math.max(1, ticks / 2) : ticks;
        int duration = card == null ? base : card.apply(base);
        this.current = request.target();
        this.currentPlayer = request.player();
        this.currentActivation = activation;
        this.currentRefunds = List.copyOf(refunds);
        this.currentAnchor = this.selectedAnchor; // fica preso à invocação; trocar não a desvia
        this.remainingTicks = duration;
        this.totalTicks = duration;
    }

    // --- placas térmaturgicas ---

    public ItemStackHandler upgrades() {
        return this.upgrades;
    }

    /**
     * Most powerful installed card (speedup factor), or null for no card.
     */
    public @Nullable ThaumaturgicCardItem.Effect bestCard() {
        // Only the card with the highest speedup applies; installed cards do not combine.
        ThaumaturgicCardItem.Effect best = null;
        for (int slot = 0; slot < this.upgrades.getSlots(); slot++) {
            if (this.upgrades.getStackInSlot(slot).getItem() instanceof ThaumaturgicCardItem card
                    && (best == null || card.effect().speedup() > best.speedup())) {
                best = card.effect();
            }
        }
        return best;
    }

    /**
     * Installs one card into the first free slot that accepts it; otherwise it stays in the hand.
     */
    public boolean installCard(ItemStack stack, Player player) {
        for (int slot = 0; slot < this.upgrades.getSlots(); slot++) {
            // Takes the first empty slot that accepts the card, so a duplicate of an installed
            // card is refused.
            if (this.upgrades.getStackInSlot(slot).isEmpty() && this.upgrades.isItemValid(slot, stack)) {
                this.upgrades.setStackInSlot(slot, stack.copyWithCount(1));
                stack.shrink(1);
                player.sendOverlayMessage(Component.translatable("message.occultae.summoner.card_installed", this.upgrades.getStackInSlot(slot).getHoverName()));
                return true;
            }
        }
        player.sendOverlayMessage(Component.translatable("message.occultae.summoner.card_refused"));
        return false;
    }

    /**
     * Moves the card in the slot into the player's inventory, dropping it if there is no room.
     */
    public boolean removeCard(int slot, Player player) {
        if (slot < 0 || slot >= this.upgrades.getSlots() || this.upgrades.getStackInSlot(slot).isEmpty()) {
            return false;
        }
        var card = this.upgrades.extractItem(slot, 1, false);
        if (!player.getInventory().add(card)) {
            player.drop(card, false);
        }
        return true;
    }

    /**
     * Aborts the current summon and returns the inputs it took to the network.
     */
    public boolean cancelCurrent() {
        if (this.level == null || this.level.isClientSide() || this.current == null) {
            return false;
        }
        var cancelled = this.current;
        // When refunds were recorded, they are returned instead of the activation item.
        if (this.currentRefunds.isEmpty()) {
            if (cancelled.soul()) {
                this.queueReturn(SoulKey.of(BuiltInRegistries.ENTITY_TYPE.getValue(cancelled.id())), 1);
            } else if (!this.currentActivation.isEmpty()) {
                this.queueReturn(this.currentActivation);
            }
        } else {
            this.currentRefunds.forEach(stack -> this.queueReturn(stack.what(), stack.amount()));
        }
        this.current = null;
        this.currentPlayer = null;
        this.currentActivation = ItemStack.EMPTY;
        this.currentRefunds = List.of();
        this.currentAnchor = null;
        this.remainingTicks = 0;
        this.totalTicks = 0;
        this.lastProblem = Component.translatable("message.occultae.summoner.cancelled");
        this.setChanged();
        // Flushed only after the running state is cleared.
        this.flushReturnBuffer();
        return true;
    }

    private void complete(ServerLevel server) {
        var target = this.current;
        if (target == null) {
            return;
        }
        var anchor = this.currentAnchor;
        // The anchor is checked again at the end because it could be removed or unloaded while the
        // summon ran. cancelCurrent refunds the inputs, and this message replaces its "cancelled"
        // one.
        if (anchor != null && !this.availableAnchors().contains(anchor)) {
            this.cancelCurrent();
            this.lastProblem = Component.translatable("message.occultae.summoner.anchor_lost");
            this.setChanged();
            return;
        }
        if (anchor != null) {
            var summonType = target.soul()
                    ? BuiltInRegistries.ENTITY_TYPE.getValue(target.id())
                    : this.recipe(target.id()).map(RitualRecipe::getEntityToSummon).orElse(null);
            // Only anchors need clear space; spawning above the Summoner itself is never checked
            // for room.
            if (summonType != null && !hasSpawnSpace(server, summonType, anchor.above())) {
                this.cancelCurrent(); // lança os ingredientes de volta, como qualquer falha
                this.lastProblem = Component.translatable("message.occultae.summoner.anchor_blocked");
                this.setChanged();
                return;
            }
        }
        var activation = this.currentActivation;
        var player = this.currentPlayer;
        // Clears the running state before spawning anything, so an exception in the spawn or
        // ritual leaves the block idle and the same summon is never finished twice; the catch
        // below only hands items back.
        this.current = null;
        this.currentActivation = ItemStack.EMPTY;
        this.currentPlayer = null;
        this.currentRefunds = List.of();
        this.currentAnchor = null;
        this.setChanged();

        var spawn = anchor == null ? this.worldPosition.above() : anchor.above();
        var ritualBase = anchor == null ? this.worldPosition : anchor;
        boolean soulSpawned = false;
        try {
            if (target.soul()) {
                var spawned = spawnFromSoul(server, BuiltInRegistries.ENTITY_TYPE.getValue(target.id()), spawn, anchor != null);
                // Set before the null check so the catch can tell whether the body already exists;
                // only a soul whose body never appeared is refunded.
                soulSpawned = spawned != null;
                if (spawned == null) {
                    throw new IllegalStateException("spawn rejected for " + target.id());
                }
                // Owned by the block, so keeps can count it.
                SoulSummons.markOwner(spawned, this.worldPosition);
            } else {
                var recipe = this.recipe(target.id()).orElseThrow();
                var caster = this.onlinePlayer(player);
                // Every new non-player living entity around the spawn point after the ritual
                // is credited to the block.
                var around = new AABB(spawn).inflate(8.0);
                Set<UUID> before = new HashSet<>();
                server.getEntitiesOfClass(LivingEntity.class, around).forEach(e -> before.add(e.getUUID()));
                // Without an online caster, OccultAE's fake player performs the ritual.
                recipe.getRitual().finish(server, ritualBase, null, caster != null ? caster : OccultaeFakePlayer.get(server), activation);
                server.getEntitiesOfClass(LivingEntity.class, around,
                        e -> !before.contains(e.getUUID()) && !(e instanceof Player))
                        .forEach(e -> SoulSummons.markOwner(e, this.worldPosition));
                if (!activation.isEmpty()) {
                    // Whatever the ritual left of the activation item goes back to the network.
                    this.queueReturn(activation);
                }
            }
            server.playSound(null, spawn, SoundEvents.EVOKER_CAST_SPELL, SoundSource.BLOCKS, 0.8f, 1.1f);
        } catch (RuntimeException e) {
            OccultAE.LOGGER.warn("Invocação de {} falhou", target.id(), e);
            this.lastProblem = Component.translatable("message.occultae.summoner.failed", this.displayName(target));
            // A soul is refunded only when the body didn't spawn.
            if (target.soul() && !soulSpawned) {
                this.queueReturn(SoulKey.of(BuiltInRegistries.ENTITY_TYPE.getValue(target.id())), 1);
            } else if (!activation.isEmpty()) {
                this.queueReturn(activation);
            }
        }
        this.flushReturnBuffer();
    }


    /**
     * False if the spawn point can't hold this entity (or it can't be created) — checked with a
     * throwaway instance.
     */
    private static boolean hasSpawnSpace(ServerLevel server, EntityType<?> type, BlockPos spawn) {
        // Uses a throwaway entity that is discarded after the check. A type that can't be created
        // counts as blocked.
        var preview = type.create(server, EntitySpawnReason.LOAD);
        if (preview == null) {
            return false;
        }
        preview.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0f, 0f);
        boolean clear = server.noCollision(preview);
        preview.discard();
        return clear;
    }

    /**
     * Creates the entity at the spawn point, marks it as summoned and adds it to the level.
     * Returns {@code null} when clear space is required but blocked, or the level rejects it.
     */
    private static @Nullable Entity spawnFromSoul(ServerLevel server, EntityType<?> type, BlockPos spawn, boolean requireClearSpace) {
        var entity = type.create(server, EntitySpawnReason.MOB_SUMMONED);
        if (entity == null) {
            // The exception reaches complete's catch, which refunds the soul because none spawned.
            throw new IllegalStateException("não foi possível criar " + EntityType.getKey(type));
        }
        entity.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, server.getRandom().nextFloat() * 360f, 0f);
        // The entity is discarded before being added to the level when the anchor spot collides.
        if (requireClearSpace && !server.noCollision(entity)) {
            entity.discard();
            return null;
        }
        if (entity instanceof Mob mob) {
            // Runs the usual spawn finalization hooks.
            EventHooks.finalizeMobSpawn(mob, server, server.getCurrentDifficultyAt(spawn), EntitySpawnReason.MOB_SUMMONED, null);
        }
        SoulSummons.mark(entity);
        // A level refusal returns null, and complete turns that into a failure with a soul refund.
        if (!server.addFreshEntity(entity)) {
            return null;
        }
        // A failure to emit particles is logged and does not undo a spawn that already succeeded.
        try {
            server.sendParticles(ParticleTypes.SOUL, entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ(), 12, 0.3, 0.4, 0.3, 0.02);
        } catch (RuntimeException e) {
            OccultAE.LOGGER.debug("Could not emit soul particles for {}", EntityType.getKey(type), e);
        }
        return entity;
    }

    // --- keeps: try to keep a population alive ---

    /**
     * Arms — or replaces — a request for N living of the same target, re-summoned whenever the
     * count in the keep area drops.
     */
    public boolean setKeep(SummonTarget target, int count, @Nullable Player player) {
        var problem = this.validate(target);
        if (problem != null) {
            this.lastProblem = problem;
            this.setChanged();
            return false;
        }
        this.keepTarget = target;
        // Replaces any previous keep; the count is clamped to 1..keepLimit() and failures restart
        // from zero.
        this.keepCount = Math.clamp(count, 1, this.keepLimit());
        this.keepPlayer = player == null ? null : player.getUUID();
        this.keepFailures = 0;
        this.lastProblem = null;
        this.setChanged();
        return true;
    }

    public void stopKeep() {
        this.keepCount = 0;
        // Whatever it was about to summon belongs to the population being dismissed.
        this.queue.removeIf(Request::keep);
        this.setChanged();
    }

    public int keepCount() {
        return this.keepCount;
    }

    /**
     * Null when there is no active keep.
     */
    public @Nullable SummonTarget keepTarget() {
        // keepTarget survives stopKeep and is saved, but reads as null while the count is zero.
        return this.keepCount > 0 ? this.keepTarget : null;
    }

    /**
     * Area in which kept summons are counted.
     */
    public AABB keepArea() {
        int radius = Config.SUMMONER_KEEP_RADIUS.get();
        // Follows the selected anchor, not the one a running summon is bound to. With radius 8 the
        // box is 17 × 5 × 17 blocks around the block above the center.
        var center = this.selectedAnchor != null ? this.selectedAnchor : this.worldPosition;
        return new AABB(center.above()).inflate(radius, 2.0, radius);
    }

    /**
     * How many living entities owned by this block are in the keep area.
     */
    public int aliveCount() {
        if (this.level == null) {
            return 0;
        }
        // Ownership is keyed by this block's position, so only entities marked by this Summoner
        // count.
        return this.level.getEntitiesOfClass(LivingEntity.class, this.keepArea(),
                e -> e.isAlive() && SoulSummons.isOwnedBy(e, this.worldPosition)).size();
    }

    private @Nullable ServerPlayer onlinePlayer(@Nullable UUID id) {
        return id != null && this.level instanceof ServerLevel server
                ? server.getServer().getPlayerList().getPlayer(id)
                : null;
    }

    // --- status shown by the GUI ---

    /**
     * Everything that can be requested now: for a soul, amount available on the network;
     * for rituals, which inputs are missing.
     */
    public List<SummonerEntry> entries() {
        var grid = this.mainNode.getGrid();
        if (grid == null || this.level == null) {
            return List.of();
        }
        List<SummonerEntry> souls = new ArrayList<>();
        for (var entry : grid.getStorageService().getCachedInventory()) {
            // Unlike request patterns, spared soul types are listed here as well; validate rejects
            // them when requested.
            if (entry.getKey() instanceof SoulKey soul && entry.getLongValue() > 0) {
                var target = new SummonTarget(true, EntityType.getKey(soul.entityType()));
                souls.add(new SummonerEntry(target, entry.getLongValue(), 0, this.powerCost(target)));
            }
        }
        souls.sort(Comparator.comparing(e -> e.target().id().toString()));
        List<SummonerEntry> entries = new ArrayList<>(souls);
        var pentacles = networkPentacles(grid);
        int tier = this.ascension().ordinal();
        for (var holder : RitualCache.summonerRecipes(this.level)) {
            if (!pentacles.contains(holder.value().getPentacleId())
                    || ChamberTrack.spiritTier(holder.value().getPentacleId()).ordinal() > tier) {
                continue;
            }
            int missing = NetworkRitualInputs.plan(grid, holder.value(), this.level).missingMask();
            var target = new SummonTarget(false, Recipes.id(holder));
            entries.add(new SummonerEntry(target, 0, missing, this.powerCost(target)));
        }
        return entries;
    }

    public Component displayName(SummonTarget target) {
        if (target.soul()) {
            return BuiltInRegistries.ENTITY_TYPE.getValue(target.id()).getDescription();
        }
        // Falls back to the raw id when the recipe can't be found.
        return this.recipe(target.id()).map(r -> r.getResult().getHoverName()).orElse(Component.literal(target.id().toString()));
    }

    public @Nullable SummonTarget current() {
        return this.current;
    }

    /**
     * 0–100 progress of the current summon, or -1 when idle.
     */
    public int progressPercent() {
        // Example: total 200 with 50 remaining gives 75.
        return this.current == null || this.totalTicks <= 0 ? -1 : 100 * (this.totalTicks - this.remainingTicks) / this.totalTicks;
    }

    public int pendingCount() {
        // Sums the remaining counts of all queued requests, plus one for the running summon.
        return this.queue.stream().mapToInt(Request::remaining).sum() + (this.current != null ? 1 : 0);
    }

    public @Nullable Component lastProblem() {
        return this.lastProblem;
    }

    // --- container ---

    @Override
    public Component getDisplayName() {
        return this.machineName();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new SummonerMenu(containerId, inventory, this);
    }

    @Override
    List<Component> describeStatus() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("message.occultae.summoner.title"));
        lines.add(this.current != null
                ? Component.translatable("message.occultae.summoner.busy", this.displayName(this.current), this.progressPercent())
                : Component.translatable("message.occultae.summoner.idle"));
        lines.add(Component.translatable("message.occultae.summoner.queued", this.pendingCount()));
        this.addNetworkStatus(lines);
        if (this.lastProblem != null) {
            lines.add(this.lastProblem);
        }
        return lines;
    }

    // --- dropping the inventory ---

    @Override
    public List<ItemStack> getDropsOnRemoval() {
        // Cancelling first sends the inputs of a running summon back to the network before the
        // drops are built.
        if (this.current != null) {
            // Taken ingredients don't just vanish on demolition: everything in flight is returned.
            this.cancelCurrent();
        }
        List<ItemStack> drops = new ArrayList<>(super.getDropsOnRemoval());
        if (!this.currentActivation.isEmpty()) {
            drops.add(this.currentActivation.copy());
            this.currentActivation = ItemStack.EMPTY;
        }
        for (int slot = 0; slot < this.upgrades.getSlots(); slot++) {
            if (!this.upgrades.getStackInSlot(slot).isEmpty()) {
                drops.add(this.upgrades.getStackInSlot(slot).copy());
            }
        }
        return drops;
    }

    // --- persistence ---

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        this.upgrades.serialize(output.child("upgrades"));
        ValueOutput.ValueOutputList list = output.childrenList("queue");
        this.queue.forEach(request -> request.save(list.addChild()));
        if (this.last != null) {
            // Kept so a redstone edge after a restart can still resend.
            this.last.save(output.child("last"));
        }
        // Anchors and their selection survive restarts.
        output.store("linkedAnchors", BlockPos.CODEC.listOf(), List.copyOf(this.linkedAnchors));
        output.storeNullable("selectedAnchor", BlockPos.CODEC, this.selectedAnchor);

        // The running job is saved with its timers, anchor, activation and refunds so it resumes
        // after a reload.
        if (this.current != null) {
            ValueOutput running = output.child("current");
            this.current.save(running);
            running.putInt("remaining", this.remainingTicks);
            running.putInt("total", this.totalTicks);
            running.storeNullable("player", UUIDUtil.CODEC, this.currentPlayer);
            // Summon in progress at its anchor: anchors can disappear while offline.
            running.storeNullable("anchor", BlockPos.CODEC, this.currentAnchor);
            if (!this.currentActivation.isEmpty()) {
                running.store("activation", ItemStack.CODEC, this.currentActivation);
            }
            running.store("refunds", GenericStack.FAULT_TOLERANT_LIST_CODEC, this.currentRefunds);
        }
        output.putBoolean("powered", this.powered);
        // Saved even when the keep is off; a stored count of 0 loads as off.
        if (this.keepTarget != null) {
            ValueOutput keep = output.child("keep");
            this.keepTarget.save(keep);
            keep.putInt("count", this.keepCount);
            keep.putInt("failures", this.keepFailures);
            keep.storeNullable("player", UUIDUtil.CODEC, this.keepPlayer);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("upgrades").ifPresent(this.upgrades::deserialize);
        // Cleared first so loading into an existing entity doesn't duplicate requests.
        this.queue.clear();
        for (var entry : input.childrenListOrEmpty("queue")) {
            // Entries whose target can't be loaded are skipped.
            var request = Request.load(entry);
            if (request != null) {
                this.queue.addLast(request);
            }
        }
        this.last = input.child("last").map(Request::load).orElse(null);
        this.linkedAnchors.clear();
        input.read("linkedAnchors", BlockPos.CODEC.listOf()).ifPresent(this.linkedAnchors::addAll);
        this.selectedAnchor = input.read("selectedAnchor", BlockPos.CODEC).orElse(null);
        // Guarantees the selected anchor is always among the linked ones.
        if (this.selectedAnchor != null && !this.linkedAnchors.contains(this.selectedAnchor)) {
            this.linkedAnchors.add(this.selectedAnchor); // a âncora selecionada fica sempre entre as ligadas
        }
        // Reset before reading, so a missing current child loads as idle.
        this.current = null;
        this.currentActivation = ItemStack.EMPTY;
        this.currentRefunds = List.of();
        this.currentAnchor = null;
        input.child("current").ifPresent(running -> {
            this.current = SummonTarget.load(running);
            this.remainingTicks = running.getIntOr("remaining", 0);
            this.totalTicks = running.getIntOr("total", 0);
            this.currentPlayer = running.read("player", UUIDUtil.CODEC).orElse(null);
            this.currentAnchor = running.read("anchor", BlockPos.CODEC).orElse(null);
            this.currentActivation = running.read("activation", ItemStack.CODEC).orElse(ItemStack.EMPTY);
            this.currentRefunds = List.copyOf(running.read("refunds", GenericStack.FAULT_TOLERANT_LIST_CODEC).orElse(List.of()));
        });
        // The stored level is restored, so a block saved while powered needs a new rising edge to
        // resend.
        this.powered = input.getBooleanOr("powered", false);
        this.keepTarget = null;
        this.keepCount = 0;
        input.child("keep").ifPresent(keep -> {
            this.keepTarget = SummonTarget.load(keep);
            // An unreadable target loads the keep as off.
            this.keepCount = this.keepTarget == null ? 0 : keep.getIntOr("count", 0);
            this.keepFailures = keep.getIntOr("failures", 0);
            this.keepPlayer = keep.read("player", UUIDUtil.CODEC).orElse(null);
        });
    }
}
