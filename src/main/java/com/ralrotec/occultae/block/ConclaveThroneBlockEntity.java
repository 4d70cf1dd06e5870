package com.ralrotec.occultae.block;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.pathing.ChannelMode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.me.service.PathingService;

import com.ralrotec.occultae.Config;
import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.conclave.BuneVault;
import com.ralrotec.occultae.conclave.ConclaveAltar;
import com.ralrotec.occultae.conclave.Demon;
import com.ralrotec.occultae.conclave.MarbasWorkshop;
import com.ralrotec.occultae.conclave.SigilItem;
import com.ralrotec.occultae.conclave.ZaganCrucible;
import com.ralrotec.occultae.menu.ConclaveMenu;
import com.ralrotec.occultae.pattern.PaimonPattern;
import com.ralrotec.occultae.soul.SoulKey;
import com.ralrotec.occultae.soul.SoulPayments;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.wolf.WolfSoundVariants;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * The Conclave Throne: holds a sigil, checks the Conclave Altar of the
 * demon's Rank, takes the sacrifices from the network and binds the demon's
 * pact, whose Boon then serves the grid.
 */
public class ConclaveThroneBlockEntity extends AbstractGridBlockEntity implements MenuProvider, ICraftingProvider, IStorageProvider {
    /**
     * Ticks between periodic demon calls (12 s).
     */
    public static final int DEMON_CALL_PERIOD = 240;
    /**
     * Ticks between pact & Altar integrity checks.
     */
    private static final int CHECK_INTERVAL = 20;

    private ItemStack sigil = ItemStack.EMPTY;
    @Nullable
    private Demon pact;
    /**
     * Demon previewed on the screen.
     */
    @Nullable
    private Demon preview;
    /**
     * Absolute game-time gametick of the next tribute inspection.
     */
    private long nextTribute;
    /**
     * Bune's vault object id; non-null once Bune is (or has been) summoned.
     */
    @Nullable
    private UUID vaultId;
    /**
     * Paimon recipes cast by this Throne.
     */
    private long crafts;
    /**
     * Game time the pact began — used to find and evict overflow Covenants.
     */
    private long pactSince;
    /**
     * Last pactHolds() result, to notice when it changes.
     */
    private boolean lastHolds;
    @Nullable
    private Component lastProblem;
    /**
     * The marked soul of the current tribute cycle.
     */
    @Nullable
    private EntityType<?> whim;
    private final MarbasWorkshop workshop = new MarbasWorkshop();

    /**
     * Zagan's crucible; created on the first mount under Zagan.
     */
    @Nullable
    private ZaganCrucible crucible;
    /**
     * The grid on which Belial's pact has forced the channels, if any.
     */
    @Nullable
    private IGrid freedGrid;

    public ConclaveThroneBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.CONCLAVE_THRONE_BE.get(), pos, state,
                EnumSet.allOf(Direction.class), 8.0);
        // Registering both services lets the grid query this Throne for patterns and mounts.
        mainNode.addService(ICraftingProvider.class, this);
        mainNode.addService(IStorageProvider.class, this);
    }

    public ItemStack sigil() {
        return sigil;
    }

    @Nullable
    public Demon sigilDemon() {
        return sigil.getItem() instanceof SigilItem item ? item.demon() : null;
    }

    public boolean insertSigil(ItemStack stack) {
        // Only one sigil is held. split(1) takes a single item out of the caller's stack and
        // shrinks it.
        if (!sigil.isEmpty() || !(stack.getItem() instanceof SigilItem)) return false;
        sigil = stack.split(1);
        changed();
        return true;
    }

    public ItemStack takeSigil() {
        // The pact ends before the sigil leaves, since the pact depends on the inscribed sigil.
        if (pact != null) {
            endPact(Component.translatable("conclave.occultae.ended.sigil"));
        }
        var taken = sigil;
        sigil = ItemStack.EMPTY;
        changed();
        return taken;
    }

    @Nullable
    public Demon pact() {
        return pact;
    }

    @Nullable
    public Demon preview() {
        return preview;
    }

    public void setPreview(@Nullable Demon demon) {
        this.preview = demon;
        changed();
    }

    // ─── Snapshots for the screen and Jade ───────────────────────────────

    @Nullable
    public Component lastProblem() {
        return lastProblem;
    }

    public long crafts() {
        return crafts;
    }

    /**
     * The pact demon's marked soul this cycle (rolled fresh every interval).
     */
    @Nullable
    public EntityType<?> whim() {
        if (pact == null) return null;
        // Falls back to the theme's first soul when whim is null or no longer in the theme, for
        // example after a load that found no stored whim.
        return whim != null && pact.theme().contains(whim)
                ? whim : pact.theme().getFirst();
    }

    private void pickWhim(ServerLevel server) {
        whim = pact == null ? null
                : pact.theme().get(server.getRandom().nextInt(pact.theme().size()));
    }

    public MarbasWorkshop workshop() {
        return workshop;
    }

    public int ticksToTribute() {
        // Clamped to 0 once the tribute is overdue.
        return pact == null || level == null ? 0
                : (int) Math.max(0, nextTribute - level.getGameTime());
    }

    /**
     * True if a Throne on this grid holds a live pact with {@code demon}.
     */
    public static boolean isActive(@Nullable IGrid grid, Demon demon) {
        if (grid == null) return false;
        for (var throne : grid.getMachines(ConclaveThroneBlockEntity.class)) {
            // A pact counts only while its Throne is online, powered and meets its channel
            // requirements.
            if (throne.pact == demon && throne.pactHolds()) return true;
        }
        return false;
    }

    // ─── Pact lifecycle ──────────────────────────────────────────────────

    /**
     * True while the Throne's grid keeps this Throne online — the Covenant is powered.
     */
    public boolean pactHolds() {
        if (pact == null) return false;
        var node = mainNode.getNode();
        return node != null && node.meetsChannelRequirements() && node.isPowered();
    }

    /**
     * Deterministic arrival order between two Thrones on one grid: by pact
     * start time, with block position breaking same-tick ties — no neighbour
     * wins or loses by the iteration order of the grid's machine set.
     */
    private boolean cameAfter(ConclaveThroneBlockEntity other) {
        // True when other arrived earlier than this Throne. Example: other began at tick 100 and
        // this at 120, so this came after. If both began at tick 100, the lower packed block
        // position counts as earlier.
        return other.pactSince < pactSince
                || other.pactSince == pactSince
                && other.worldPosition.asLong() < worldPosition.asLong();
    }

    /**
     * Why this Covenant has no room on its grid, judged by arrival order — or
     * null if it belongs there.
     */
    @Nullable
    private Component crowding() {
        var grid = mainNode.getGrid();
        // No grid or no pact means there is nothing to crowd.
        if (grid == null || pact == null) return null;
        int kings = 0, lesser = 0;
        for (var other : grid.getMachines(ConclaveThroneBlockEntity.class)) {
            // Only Thrones that arrived earlier count against this one, so the later Covenant
            // yields and the earlier one stays. Two Thrones never both evict each other.
            if (other == this || other.pact == null || !cameAfter(other)) continue;
            if (other.pact == pact) {
                return Component.translatable("conclave.occultae.ended.duplicate", pact.displayName());
            }
            if (other.pact.rank().isKing()) kings++;
            else lesser++;
        }
        // Example: with CONCLAVE_MAX_KINGS at 1 and one earlier King on the grid, kings is 1,
        // which is at least 1, so this King is crowded out.
        boolean full = pact.rank().isKing()
                ? kings >= Config.CONCLAVE_MAX_KINGS.get()
                : lesser >= Config.CONCLAVE_MAX_LESSER.get();
        if (full) {
            return Component.translatable("conclave.occultae.ended.crowded");
        }
        return null;
    }

    /**
     * The Altar problem for the inscribed sigil's Rank, or null if it stands.
     */
    @Nullable
    public Component altarProblem() {
        var demon = sigilDemon();
        return demon == null || level == null ? null
                : ConclaveAltar.problem(level, worldPosition,
                ConclaveAltar.Size.of(demon.rank()));
    }

    /**
     * The sacrifices a Covenant with the inscribed demon demands, each with
     * the network's current stock — the reagent strip of the summon screen.
     */
    public List<Requirement> requirements() {
        var demon = sigilDemon();
        if (demon == null) return List.of();
        var grid = mainNode.getGrid();
        List<Requirement> list = new ArrayList<>();
        for (var soul : demon.souls().entrySet()) {
            var key = SoulKey.of(soul.getKey());
            list.add(new Requirement(new GenericStack(key, soul.getValue()),
                    stored(grid, key)));
        }
        for (var item : demon.items().entrySet()) {
            var key = AEItemKey.of(item.getKey());
            list.add(new Requirement(new GenericStack(key, item.getValue()),
                    stored(grid, key)));
        }
        return list;
    }

    private static long stored(@Nullable IGrid grid, AEKey key) {
        // This reads the grid's cached inventory, which can trail the true stock. Without a grid
        // the stock is 0.
        return grid == null ? 0 : grid.getStorageService().getCachedInventory().get(key);
    }

    /**
     * One line of a sacrifice: what the ritual wants, and what the network holds.
     */
    public record Requirement(GenericStack need, long have) {
        public boolean met() {
            return have >= need.amount();
        }
    }

    /**
     * Why a Covenant cannot be entered right now, or null if it can.
     */
    @Nullable
    public Component summonProblem() {
        var demon = sigilDemon();
        if (demon == null) return Component.translatable("conclave.occultae.problem.no_sigil");
        if (pact != null) {
            return Component.translatable("conclave.occultae.problem.already", pact.displayName());
        }
        var grid = mainNode.getGrid();
        // The checks run in a fixed order: sigil, existing pact, grid, Altar, duplicate, cap, then
        // sacrifices. The first failure wins.
        if (grid == null || !mainNode.isActive()) {
            return Component.translatable("message.occultae.status.offline");
        }
        var altar = altarProblem();
        if (altar != null) return altar;
        // Kings and lesser demons each have their own cap per grid.
        int kings = 0, lesser = 0;
        // Unlike crowding, every other pact on the grid counts here, whatever its arrival order.
        for (var other : grid.getMachines(ConclaveThroneBlockEntity.class)) {
            if (other == this || other.pact == null) continue;
            if (other.pact == demon) {
                return Component.translatable("conclave.occultae.problem.duplicate", demon.displayName());
            }
            if (other.pact.rank().isKing()) kings++;
            else lesser++;
        }
        if (demon.rank().isKing() ? kings >= Config.CONCLAVE_MAX_KINGS.get()
                : lesser >= Config.CONCLAVE_MAX_LESSER.get()) {
            return Component.translatable(demon.rank().isKing()
                    ? "conclave.occultae.problem.kings"
                    : "conclave.occultae.problem.lesser");
        }
        // This uses the cached inventory, which summon then withdraws from for real, so the two
        // can disagree.
        if (requirements().stream().anyMatch(r -> !r.met())) {
            return Component.translatable("conclave.occultae.problem.sacrifice");
        }
        return null;
    }

    /**
     * Enter the Covenant: take the sacrifices and bind the Boon.
     */
    public boolean summon() {
        var problem = summonProblem();
        var grid = mainNode.getGrid();
        // The grid and server checks guard the extraction. If they fail, the problem may be null,
        // and the last problem is cleared.
        if (problem != null || grid == null || !(level instanceof ServerLevel server)) {
            lastProblem = problem;
            setChanged();
            return false;
        }
        // Not null here, because summonProblem returns a problem when there is no sigil demon.
        var demon = sigilDemon();
        var storage = grid.getStorageService().getInventory();
        var source = IActionSource.ofMachine(this);
        // Every sacrifice is withdrawn in turn; the pact binds only if all of them are met.
        List<GenericStack> taken = new ArrayList<>();
        // Each withdrawal is recorded before it is checked, so a partly drawn sacrifice is
        // returned as well.
        for (var requirement : requirements()) {
            var need = requirement.need();
            long got = storage.extract(need.what(), need.amount(), Actionable.MODULATE, source);
            taken.add(new GenericStack(need.what(), got));
            if (got < need.amount()) {
                // A mix may have shifted between the reagent strip and here;
                // whatever was drawn goes back to the network.
                taken.forEach(t -> queueReturn(t.what(), t.amount()));
                flushReturnBuffer();
                lastProblem = Component.translatable("conclave.occultae.problem.sacrifice");
                setChanged();
                return false;
            }
        }
        // The pact is set before pickWhim because pickWhim reads pact. Without this order the
        // first whim would be null.
        pact = demon;
        lastProblem = null;
        pickWhim(server);
        // nextTribute is an absolute game time, so the first tribute is due one full interval
        // after binding.
        nextTribute = server.getGameTime() + Config.CONCLAVE_TRIBUTE_INTERVAL.get();
        pactSince = server.getGameTime();
        // Bune's vault is born with the pact.
        if (demon == Demon.BUNE && vaultId == null) {
            vaultId = UUID.randomUUID();
        }
        // This runs after the pact is set, so AE2's re-read of patterns and mounts sees the new
        // demon.
        pactChanged();
        server.playSound(null, worldPosition,
                demon.rank().isKing() ? SoundEvents.WITHER_SPAWN : SoundEvents.EVOKER_PREPARE_SUMMON,
                SoundSource.BLOCKS, 0.8f, 0.8f);
        server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, worldPosition.getX() + 0.5,
                worldPosition.getY() + 1.5, worldPosition.getZ() + 0.5, 80, 0.8, 0.8, 0.8, 0.05);
        return true;
    }

    /**
     * Break the Covenant. Sacrifices are not returned.
     */
    public void dismiss() {
        if (pact != null) {
            endPact(Component.translatable("conclave.occultae.ended.dismissed"));
        }
    }

    private void endPact(Component reason) {
        var ended = pact;
        // The pact is cleared before pactChanged. That way the re-read finds no patterns or
        // mounts, and updateChannels releases Belial's forced mode. ended is only used to decide
        // whether the effects play.
        pact = null;
        lastProblem = reason;
        pactChanged();
        if (ended != null && level instanceof ServerLevel server) {
            server.playSound(null, worldPosition, SoundEvents.EVOKER_CAST_SPELL,
                    SoundSource.BLOCKS, 0.8f, 0.5f);
            server.sendParticles(ParticleTypes.LARGE_SMOKE, worldPosition.getX() + 0.5,
                    worldPosition.getY() + 1.5, worldPosition.getZ() + 0.5, 30, 0.5, 0.5, 0.5, 0.02);
        }
    }

    private void pactChanged() {
        // Patterns and mounted storage changed: have AE2 re-read the providers.
        ICraftingProvider.requestUpdate(mainNode);
        IStorageProvider.requestUpdate(mainNode);
        updateChannels();
        changed();
    }

    private void changed() {
        setChanged();
        // Only the server pushes the block update to clients.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // ─── Tick work ───────────────────────────────────────────────────────

    @Override
    protected void tickWork(int tickCounter) {
        if (pact == null || !(level instanceof ServerLevel server)) return;

        // Integrity checks run every CHECK_INTERVAL ticks. Each endPact returns at once, because
        // pact is null from then on.
        if (tickCounter % CHECK_INTERVAL == 0) {
            if (sigilDemon() != pact) {
                endPact(Component.translatable("conclave.occultae.ended.sigil"));
                return;
            }
            if (ConclaveAltar.problem(level, worldPosition,
                    ConclaveAltar.Size.of(pact.rank())) != null) {
                endPact(Component.translatable("conclave.occultae.ended.altar"));
                return;
            }
            var crowded = crowding();
            if (crowded != null) {
                endPact(crowded);
                return;
            }
            // When the pact starts or stops holding, the providers and channels are refreshed.
            boolean holds = pactHolds();
            // Providers are re-read only when holding flips. Otherwise updateChannels still runs
            // every check, so a change of grid is picked up.
            if (holds != lastHolds) {
                lastHolds = holds;
                pactChanged();
            } else {
                updateChannels();
            }
            server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, worldPosition.getX() + 0.5,
                    worldPosition.getY() + 1.6, worldPosition.getZ() + 0.5, 3, 0.3, 0.3, 0.3, 0.01);
        }

        // This uses world game time rather than tickCounter, so every Throne calls on the same
        // ticks.
        if (server.getGameTime() % DEMON_CALL_PERIOD == 0) {
            callSound(server);
        }
        var grid = mainNode.getGrid();
        // Marbas's workshop runs only while the pact holds.
        if (pact == Demon.MARBAS && grid != null && pactHolds()) {
            workshop.tick(grid, server.getServer().getTickCount());
        } else {
            // Any tick without a held Marbas pact resets the workshop, so its state never carries
            // over a break.
            workshop.reset();
        }

        // Tribute is only demanded while the pact holds.
        if (server.getGameTime() >= nextTribute && pactHolds()) {
            collectTribute();
        }
    }

    private void callSound(ServerLevel server) {
        // This is reached only from tickWork, where pact is never null.
        switch (pact) {
            case PAIMON -> {
                server.playSound(null, worldPosition, SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 0.7f, 0.8f);
                server.playSound(null, worldPosition, SoundEvents.CAMEL_AMBIENT, SoundSource.HOSTILE, 1.0f, 0.7f);
            }
            case BUNE -> server.playSound(null, worldPosition, SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 0.35f, 1.3f);
            case BELIAL -> {
                server.playSound(null, worldPosition, SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.8f, 0.7f);
                server.playSound(null, worldPosition, SoundEvents.BLAZE_AMBIENT, SoundSource.HOSTILE, 0.6f, 0.6f);
            }
            case GLASYA_LABOLAS -> server.playSound(null, worldPosition,
                    SoundEvents.WOLF_SOUNDS.get(WolfSoundVariants.SoundSet.ANGRY)
                            .adultSounds().growlSound().value(), SoundSource.HOSTILE, 1.0f, 0.6f);
            case MARBAS -> {
                server.playSound(null, worldPosition, SoundEvents.POLAR_BEAR_WARNING, SoundSource.HOSTILE, 1.0f, 0.5f);
                server.playSound(null, worldPosition, SoundEvents.ANVIL_USE, SoundSource.HOSTILE, 0.4f, 0.7f);
            }
            case ZAGAN -> {
                server.playSound(null, worldPosition, SoundEvents.RAVAGER_AMBIENT, SoundSource.HOSTILE, 0.8f, 0.6f);
                server.playSound(null, worldPosition, SoundEvents.ARMOR_EQUIP_GOLD.value(), SoundSource.HOSTILE, 1.0f, 0.8f);
            }
            default -> {
            }
        }
    }

    /**
     * Collect the current whim's tribute, or perish. Soft grace: if the
     * exact soul is absent, double the tribute is demanded of any soul of the
     * demon's theme — otherwise the pact ends.
     */
    public boolean collectTribute() {
        var demon = pact;
        var wanted = whim();
        if (demon == null || wanted == null || !(level instanceof ServerLevel server)) {
            return false;
        }
        // The exact whim is tried first; the second attempt runs only if the first fails. Example:
        // with a tribute of 4, the demon takes 4 of the whim soul, or else 8 of any soul in its
        // theme.
        if (!payTribute(demon.tribute(), soul -> soul.entityType() == wanted)
                && !payTribute(2 * demon.tribute(),
                soul -> demon.theme().contains(soul.entityType()))) {
            endPact(Component.translatable("conclave.occultae.ended.tribute",
                    demon.tribute(), wanted.getDescription(), 2 * demon.tribute()));
            return false;
        }
        // A fresh whim is rolled after each paid tribute, and the timer restarts from now rather
        // than from the old due time.
        pickWhim(server);
        nextTribute = server.getGameTime() + Config.CONCLAVE_TRIBUTE_INTERVAL.get();
        setChanged();
        return true;
    }

    private boolean payTribute(int amount, Predicate<SoulKey> accepts) {
        var grid = mainNode.getGrid();
        return grid != null && SoulPayments.take(grid, amount,
                IActionSource.ofMachine(this), false, accepts);
    }

    // ─── ICraftingProvider — only Paimon's Court ─────────────────────────

    /**
     * Paimon's patterns, offered only server-side while his pact holds.
     */
    @Override
    public List<IPatternDetails> getAvailablePatterns() {
        // Patterns are offered only on the server, and only while Paimon's pact holds.
        if (pact != Demon.PAIMON || !pactHolds() || level == null || level.isClientSide()) return List.of();
        return PaimonPattern.all(level);
    }

    /**
     * The lowest priority, deliberately: ordinary providers are preferred,
     * and Paimon is the last resort.
     */
    @Override
    public int getPatternPriority() {
        return -1000;
    }

    @Override
    public boolean pushPattern(IPatternDetails details, KeyCounter[] inputHolder) {
        if (pact != Demon.PAIMON || !pactHolds() || !(details instanceof PaimonPattern pattern) || level == null) {
            return false;
        }
        var results = pattern.craft(inputHolder, level);
        // A null result means the craft was refused. The push is reported as not accepted, and
        // crafts is not counted.
        if (results == null) return false;
        // Results go through the return buffer, so anything the grid cannot take yet stays pending
        // instead of being lost.
        results.forEach(this::queueReturn);
        flushReturnBuffer();
        crafts++;
        setChanged();
        return true;
    }

    @Override
    public boolean isBusy() {
        // The recipe rite itself is instant; busy only when no Paimon pact holds.
        return pact != Demon.PAIMON || !pactHolds();
    }

    // ─── Belial — the charged channels ───────────────────────────────────

    /**
     * Force infinite channels on the grid while Belial's pact holds.
     */
    private void updateChannels() {
        // Belial's forced mode follows the grid the Throne is on. If the pact stops holding or the
        // Throne joins another grid, the old grid is cleared first and then the new one is forced.
        // freedGrid remembers which grid was forced, so the release always reaches that grid.
        IGrid wanted = pact == Demon.BELIAL && pactHolds() ? mainNode.getGrid() : null;
        if (freedGrid != null && freedGrid != wanted) {
            forceChannels(freedGrid, null);
            freedGrid = null;
        }
        if (wanted != null && freedGrid == null) {
            forceChannels(wanted, ChannelMode.INFINITE);
            freedGrid = wanted;
        }
    }

    private void releaseChannels() {
        if (freedGrid != null) {
            forceChannels(freedGrid, null);
            freedGrid = null;
        }
    }

    /**
     * A null mode clears the forced channel mode again.
     */
    private static void forceChannels(IGrid grid, @Nullable ChannelMode mode) {
        // Only AE2's own PathingService accepts a forced mode. Any other pathing service is left
        // alone.
        if (grid.getPathingService() instanceof PathingService pathing) {
            pathing.setForcedChannelMode(mode);
        }
    }

    @Override
    public void setRemoved() {
        // The forced channel mode is released before removal, or the grid would keep infinite
        // channels without a Belial pact.
        releaseChannels();
        super.setRemoved();
    }

    @Override
    public void onChunkUnloaded() {
        // Give the forced channel mode back before the Throne unloads.
        releaseChannels();
        super.onChunkUnloaded();
    }

    // ─── IStorageProvider — Bune's vault and Zagan's crucible ────────────

    @Override
    public void mountInventories(IStorageMounts mounts) {
        // Bune's vault mounts only once a vault id exists.
        if (pact == Demon.BUNE && pactHolds() && vaultId != null && level instanceof ServerLevel server) {
            mounts.mount(BuneVault.get(server.getServer(), vaultId));
        }
        // Zagan's crucible mounts at near-top priority.
        if (pact == Demon.ZAGAN && pactHolds() && level instanceof ServerLevel server) {
            // The crucible is created lazily and then kept, so later remounts reuse the same
            // object.
            if (crucible == null) crucible = new ZaganCrucible(this, server);
            // Mounted one below Integer.MAX_VALUE, so it ranks just under any mount at the very
            // top.
            mounts.mount(crucible, Integer.MAX_VALUE - 1);
        }
    }

    /**
     * What this Throne still holds back for the grid: the backlog that has
     * piled up while the grid had no room.
     */
    public long pendingAmount() {
        long total = 0;
        for (var pending : getPendingKeys()) total += pending.amount();
        return total;
    }

    // ─── Accessors for the Bune / Zagan logics ───────────────────────────

    /**
     * Hand a transmutation result to the network without losing it when
     * space runs out.
     */
    public void queueTransmuted(AEKey what, long amount) {
        queueReturn(what, amount);
    }

    @Nullable
    public UUID vaultId() {
        return vaultId;
    }

    // ─── Screens, Jade, drops ────────────────────────────────────────────

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new ConclaveMenu(containerId, inventory, this);
    }

    @Override
    List<Component> describeStatus() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("block.occultae.conclave_throne"));
        var demon = sigilDemon();
        if (pact != null) {
            lines.add(Component.translatable("conclave.occultae.status.pact", pact.displayName()));
            lines.add(pact.boon());
            lines.add(Component.translatable("conclave.occultae.status.tribute",
                    pact.tribute(), whim().getDescription(), ticksToTribute() / 20));
            lines.add(Component.translatable("conclave.occultae.status.tribute_theme",
                    2 * pact.tribute(),
                    ComponentUtils.formatList(pact.theme(), EntityType::getDescription)));
            if (pact == Demon.MARBAS) {
                lines.add(Component.translatable("conclave.occultae.status.workshop",
                        workshop.accelerated()));
            }
            if (pact == Demon.BUNE && vaultId != null && level instanceof ServerLevel server) {
                var vault = BuneVault.get(server.getServer(), vaultId);
                lines.add(Component.translatable("conclave.occultae.status.vault",
                        vault.types(), vault.totalAmount()));
            }
        } else if (demon != null) {
            lines.add(Component.translatable("conclave.occultae.status.sigil", demon.displayName()));
            var problem = summonProblem();
            lines.add(problem != null ? problem
                    : Component.translatable("conclave.occultae.status.ready"));
        } else {
            lines.add(Component.translatable("conclave.occultae.problem.no_sigil"));
        }
        // The reason a pact ended is shown only while no pact is bound.
        if (lastProblem != null && pact == null) lines.add(lastProblem);
        addNetworkStatus(lines);
        return lines;
    }

    /**
     * Status lines for the menu window; while a pact holds, the block name
     * and the pact line are left out.
     */
    public List<Component> windowStatus() {
        var lines = jadeStatus();
        // Line 0 is the block name, line 1 the pact.
        return pact != null && lines.size() >= 2
                ? List.copyOf(lines.subList(2, lines.size())) : lines;
    }

    @Override
    public List<ItemStack> getDropsOnRemoval() {
        List<ItemStack> drops = new ArrayList<>(super.getDropsOnRemoval());
        // A copy of the held sigil drops with the block.
        if (!sigil.isEmpty()) drops.add(sigil.copy());
        return drops;
    }

    /**
     * Bune's vault id rides on the Throne *item*: pick up and place keeps the
     * vault.
     */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // The vault id is written to the dropped item, so Bune's stored contents survive breaking
        // the Throne.
        if (vaultId != null) components.set(ModRegistry.BUNE_VAULT.get(), vaultId);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        var stored = components.get(ModRegistry.BUNE_VAULT.get());
        // An id on the placed item replaces any id this Throne had.
        if (stored != null) vaultId = stored;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        saveClientState(output);
        output.putLong("nextTribute", nextTribute);
        output.putLong("pactSince", pactSince);
        output.putLong("crafts", crafts);
        if (whim != null) output.putString("whim", EntityType.getKey(whim).toString());
        output.storeNullable("vault", UUIDUtil.CODEC, vaultId);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        loadClientState(input);
        nextTribute = input.getLongOr("nextTribute", 0L);
        pactSince = input.getLongOr("pactSince", 0L);
        crafts = input.getLongOr("crafts", 0L);
        // A missing or unknown id leaves whim null, and whim() then falls back to the theme's
        // first soul.
        whim = EntityType.byString(input.getStringOr("whim", "")).orElse(null);
        vaultId = input.read("vault", UUIDUtil.CODEC).orElse(null);
    }

    // ─── Client sync (sigil, pact and preview) ───────────────────────────

    private void saveClientState(ValueOutput output) {
        // The same fields feed the saved data, the chunk update tag and the block update packet.
        if (!sigil.isEmpty()) output.store("sigil", ItemStack.CODEC, sigil);
        if (pact != null) output.putString("pact", pact.id());
        if (preview != null) output.putString("preview", preview.id());
    }

    private void loadClientState(ValueInput input) {
        sigil = input.read("sigil", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        var pactId = input.getStringOr("pact", "");
        var previewId = input.getStringOr("preview", "");
        // Both fields are reset before the lookup. A tag without a pact or preview clears them on
        // the client, and an unknown id loads as null.
        pact = null;
        preview = null;
        for (var demon : Demon.values()) {
            if (demon.id().equals(pactId)) pact = demon;
            if (demon.id().equals(previewId)) preview = demon;
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Problems while writing the update tag are discarded.
        var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveClientState(output);
        return output.buildResult();
    }

    @Override
    public void handleUpdateTag(ValueInput input) {
        loadClientState(input);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag, so only the client state is sent.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection net, ValueInput input) {
        loadClientState(input);
    }
}
