package com.ralrotec.occultae.block;

import appeng.api.config.Actionable;
import appeng.api.config.FuzzyMode;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;

import com.ralrotec.occultae.Config;
import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.OccultAE;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.pattern.RitualPatternDetails;
import com.google.common.collect.ImmutableSet;
import com.klikli_dev.occultism.common.blockentity.DimensionalMineshaftBlockEntity;
import com.klikli_dev.occultism.common.item.spirit.MinerSpiritItem;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Guardião de Lâmpadas: mantém as Lâmpadas de Garimpo dos Poços de Mineração (Dimensional
 * Mineshafts) vizinhos.
 *
 * Instala lâmpadas do banco em Poços vazios e troca a lâmpada atual quando ela se desgasta ou
 * quando há uma de ranking melhor; a removida volta ao banco. A partir do Afrit, o Guardião
 * encomenda por crafting a versão consertada das lâmpadas gastas. A partir do Djinni, o modo
 * "Melhor" fica disponível; abaixo dele vale sempre "Mesmo tipo".
 */
public class LampWardenBlockEntity extends AbstractGridBlockEntity implements ICraftingRequester
{
    /** Estratégia de reposição; o seletor [ Melhor | Mesmo tipo ] só é liberado a partir do Djinni. */
    public enum Mode implements StringRepresentable
    {
        /** Sempre a lâmpada ranqueada de melhor nível disponível. */
        BEST("best"),
        /** Mantém o mesmo tipo acoplado (Noite→Noite, Caverna→Caverna…). */
        SAME("same");

        private final String id;
        Mode(String id) { this.id = id; }

        public Component displayName() { return Component.translatable("message.occultae.warden.mode." + this.id); }
        @Override public String getSerializedName() { return this.id; }
    }

    private Mode mode = Mode.BEST;
    /** O que estava em cada face do Poço no último toque — memória do tipo para o modo "Mesmo tipo". */
    private final Map<Direction, AEItemKey> lastLamp = new HashMap<>();
    /** Lâmpadas (na forma consertada) ainda a encomendar por crafting. */
    private final Set<AEItemKey> wanted = new LinkedHashSet<>();
    private final Set<ICraftingLink> craftingLinks = new HashSet<>();
    private final Map<AEItemKey, Future<ICraftingPlan>> pendingCalculations = new HashMap<>();
    private long swaps;

    public LampWardenBlockEntity(BlockPos pos, BlockState blockState)
    {
        // Registers this entity with the grid as a crafting requester, so jobs it submits can
        // report back and deliver their output through insertCraftedItems.
        super(ModRegistry.LAMP_WARDEN_BE.get(), pos, blockState, EnumSet.allOf(Direction.class), 2.0);
        this.mainNode.addService(ICraftingRequester.class, this);
    }

    public Mode mode() { return this.mode; }

    /** A estratégia efetiva — a partir do Djinni vale o modo escolhido; abaixo dele é sempre "Mesmo tipo". */
    public Mode effectiveMode()
    {
        // The tier comparison uses enum declaration order, so ChamberTier must list tiers from
        // lowest to highest.
        return this.ascension().ordinal() >= ChamberTier.DJINNI.ordinal() ? this.mode : Mode.SAME;
    }

    /** As encomendas de conserto exigem o Afrit. */
    public boolean repairsUnlocked()
    {
        return this.ascension().ordinal() >= ChamberTier.AFRIT.ordinal();
    }

    /* ==================== TELA DA CÂMARA ==================== */

    @Override
    public int screenData(int index)
    {
        return switch (index)
        {
            // Index 0 reports the effective mode, not the stored one, so below Djinni the screen
            // shows "Same type" even if BEST is saved.
            case 0 -> this.effectiveMode().ordinal();                                           // 0 Melhor, 1 Mesmo tipo
            case 1 -> this.ascension().ordinal() >= ChamberTier.DJINNI.ordinal() ? 1 : 0;       // seletor liberado a partir do Djinni
            default -> 0;
        };
    }

    @Override
    public boolean screenButton(Player player, int id)
    {
        // Only button 0 does anything, and only once the selector is unlocked; the click is
        // refused otherwise, so the stored mode cannot change below Djinni.
        if (id != 0 || this.screenData(1) == 0) return false;
        this.cycleMode();
        return true;
    }

    void cycleMode()
    {
        this.mode = this.mode == Mode.BEST ? Mode.SAME : Mode.BEST;
        this.setChanged();
    }

    /** Lâmpadas já trocadas pelo guardião (para o status). */
    public long swaps() { return this.swaps; }

    @Override
    protected void tickWork(int tickCounter)
    {
        // Finished calculations are collected every tick, before the interval check, so a ready
        // plan is not held until the next pass.
        this.submitFinishedCalculations();

        // Tending runs only on ticks that are multiples of the interval; with an interval of 20 it
        // runs on ticks 0, 20, 40 and so on.
        if (tickCounter % Config.WARDEN_INTERVAL.get() != 0 || !this.mainNode.isActive() || this.level == null)
        {
            return;
        }

        for (Direction side : Direction.values())
        {
            if (this.level.getBlockEntity(this.worldPosition.relative(side)) instanceof DimensionalMineshaftBlockEntity shaft)
            {
                this.tend(side, shaft);
            }
        }

        // Encomendar reposições exige o Afrit.
        IGrid grid = this.mainNode.getGrid();
        // Requests come after tending, so lamps added to wanted in this pass are already
        // considered.
        if (grid != null && this.repairsUnlocked())
        {
            this.requestWanted(grid);
        }
    }

    /** Mantém a lâmpada do Poço segundo o modo: instala, troca a gasta ou promove uma melhor. */
    private void tend(Direction side, DimensionalMineshaftBlockEntity shaft)
    {
        IGrid grid = this.mainNode.getGrid();
        if (grid == null || this.level == null) return;

        ItemStack current = shaft.inputHandler.getStackInSlot(0);
        if (!current.isEmpty())
        {
            // The type is remembered in repaired form while a lamp is still present, so after it
            // is removed or runs out, the face still knows what to ask for.
            this.lastLamp.put(side, RitualPatternDetails.repairedKey(current, this.level));
        }

        boolean worn = !current.isEmpty() && isWorn(current);
        // A worn lamp is passed as null, so the candidate search falls back to the remembered type
        // of this face.
        Optional<AEItemKey> candidate = this.bestCandidate(grid, !current.isEmpty() && !worn ? current : null, side);

        if (current.isEmpty())
        {
            if (candidate.isPresent())
            {
                this.install(grid, shaft, candidate.get());
            }
            else if (this.lastLamp.containsKey(side))
            {
                this.wanted.add(this.lastLamp.get(side)); // sem lâmpada no banco, pede a última usada nesta face
            }
            return;
        }

        // Upgrading needs the current lamp to be in the ranking and a strictly lower rank on the
        // candidate. With ranking [a, b, c], current b (1) and candidate a (0), it swaps. In "Same
        // type" the candidate has the same item, so its rank is equal and no upgrade happens.
        boolean upgrade = !worn && candidate.isPresent() && rank(current.getItem()) != Integer.MAX_VALUE
                && rank(candidate.get().getItem()) < rank(current.getItem());

        if (!worn && !upgrade) return;

        // Removes the whole stack from slot 0 before anything is installed, so the insert below
        // lands in an empty slot.
        ItemStack removed = IItemHandler.of(shaft.inputHandler).extractItem(0, current.getCount(), false);
        this.queueReturn(removed); // a lâmpada removida volta ao banco
        this.flushReturnBuffer();
        this.swaps++;
        this.setChanged();

        // If there is no candidate, the shaft is left empty. The next pass then takes the empty
        // branch and asks for the last lamp again.
        candidate.ifPresent(key -> this.install(grid, shaft, key));
        if (worn) this.wanted.add(RitualPatternDetails.repairedKey(removed, this.level)); // pede a versão consertada
    }

    /** Instala uma lâmpada conhecida do banco no Poço (consome 1). */
    private void install(IGrid grid, DimensionalMineshaftBlockEntity shaft, AEItemKey key)
    {
        MEStorage storage = grid.getStorageService().getInventory();
        IActionSource source = IActionSource.ofMachine(this);
        // Exactly one lamp must come out, with power; otherwise nothing is installed and the next
        // pass tries again.
        if (StorageHelper.poweredExtraction(grid.getEnergyService(), storage, key, 1, source) != 1) return;

        ItemStack lamp = key.toStack();
        ItemStack rejected = IItemHandler.of(shaft.inputHandler).insertItem(0, lamp, false);
        // Whatever the shaft refuses is sent back to storage, so the lamp already extracted is not
        // lost.
        if (!rejected.isEmpty()) this.queueReturn(rejected);
    }

    /* ==================== RANKING ==================== */

    /** Melhor lâmpada não gasta do banco para o Poço desta face, segundo o modo. */
    private Optional<AEItemKey> bestCandidate(IGrid grid, @Nullable ItemStack current, Direction side)
    {
        AEItemKey previous = this.lastLamp.get(side);
        Item sameType = current != null ? current.getItem() : previous != null ? previous.getItem() : null;
        Mode mode = this.effectiveMode();
        // "Same type" with no known type for this face falls back to the full ranking. The
        // comparator then ignores rank, so only the tie-breakers decide.
        List<Item> types = mode == Mode.SAME && sameType != null ? List.of(sameType) : rankedLampTypes();

        List<AEItemKey> candidates = new ArrayList<>();
        for (Item type : types)
        {
            for (Object2LongMap.Entry<AEKey> entry : lampsOfType(grid, type))
            {
                // Zero counts and worn stored lamps never become candidates.
                if (entry.getKey() instanceof AEItemKey key && entry.getLongValue() > 0 && !isWorn(key.getReadOnlyStack()))
                {
                    candidates.add(key);
                }
            }
        }

        // No modo Mesmo tipo o ranking é irrelevante; ordena por: ranking > a mesma lâmpada de
        // antes > mais níveis de encantamento > a menos danificada.
        return candidates.stream().min(Comparator
                .comparingInt((AEItemKey lamp) -> mode == Mode.SAME ? 0 : rank(lamp.getItem()))
                .thenComparing(lamp -> !isSameLamp(lamp, previous))
                .thenComparing(Comparator.comparingInt(LampWardenBlockEntity::enchantmentLevels).reversed())
                .thenComparingInt(lamp -> lamp.getReadOnlyStack().getDamageValue()));
    }

    /** Se o candidato, na forma consertada, é a lâmpada que estava antes nesta face. */
    private boolean isSameLamp(AEItemKey candidate, @Nullable AEItemKey previous)
    {
        return previous != null && this.level != null
                && RitualPatternDetails.repairedKey(candidate.getReadOnlyStack(), this.level).equals(previous);
    }

    /** Total de níveis de encantamento — desempate do ranking. */
    private static int enchantmentLevels(AEItemKey key)
    {
        // Adds up all enchantment levels. For example, levels 3 and 2 give 5.
        return key.getReadOnlyStack().getEnchantments().entrySet().stream().mapToInt(Object2IntMap.Entry::getIntValue).sum();
    }

    private static Collection<Object2LongMap.Entry<AEKey>> lampsOfType(IGrid grid, Item type)
    {
        // IGNORE_ALL matches every stored variant of the item, whatever its damage or components.
        return grid.getStorageService().getCachedInventory().findFuzzy(AEItemKey.of(type), FuzzyMode.IGNORE_ALL);
    }

    /** Tipos de lâmpada da config, na ordem de preferência, filtrados para os que existem e são de garimpo. */
    private static List<Item> rankedLampTypes()
    {
        // Entries that are not valid ids, are not registered, or are not miner spirits are left
        // out, in config order.
        return Config.WARDEN_RANKING.get().stream()
                .map(Identifier::tryParse)
                .filter(id -> id != null && BuiltInRegistries.ITEM.containsKey(id))
                .map(BuiltInRegistries.ITEM::getValue)
                .filter(item -> item instanceof MinerSpiritItem)
                .toList();
    }

    private static int rank(Item item)
    {
        // The index comes from the raw config list, invalid entries included. Relative order is
        // still the same as in the filtered list. Items not listed get MAX_VALUE and sort last.
        int index = Config.WARDEN_RANKING.get().indexOf(BuiltInRegistries.ITEM.getKey(item).toString());
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    private static boolean isWorn(ItemStack lamp)
    {
        // Items that cannot be damaged are never worn. For example, damage 800 of 1000 is 0.8,
        // which is worn if the threshold is 0.75 or lower.
        return lamp.isDamageableItem()
                && (double) lamp.getDamageValue() / lamp.getMaxDamage() >= Config.WARDEN_WEAR_THRESHOLD.get();
    }

    /* ==================== ENCOMENDAS DE REPOSIÇÃO ==================== */

    /** Descarta da lista o que não falta mais e inicia o cálculo de crafting do que ainda falta. */
    private void requestWanted(IGrid grid)
    {
        if (this.level == null) return;
        Iterator<AEItemKey> it = this.wanted.iterator();
        while (it.hasNext())
        {
            AEItemKey key = it.next();
            // Entries drop out of the list as soon as enough lamps are ready, even if a
            // calculation for them is still pending.
            if (!this.stillNeeded(grid, key))
            {
                it.remove(); // já há lâmpadas prontas suficientes no banco
                this.setChanged();
                continue;
            }
            // Skips keys that already have a calculation or an active request, so the same lamp is
            // not ordered twice. Keys that cannot be crafted stay in the list and are checked
            // again on later passes.
            if (!this.pendingCalculations.containsKey(key)
                    && !grid.getCraftingService().isRequesting(key)
                    && grid.getCraftingService().isCraftable(key))
            {
                // Asks for a single lamp. REPORT_MISSING_ITEMS returns a simulation plan listing
                // what is short instead of a job.
                this.pendingCalculations.put(key, grid.getCraftingService().beginCraftingCalculation(
                        this.level, () -> IActionSource.ofMachine(this), key, 1, CalculationStrategy.REPORT_MISSING_ITEMS));
            }
        }
    }

    private boolean stillNeeded(IGrid grid, AEItemKey key)
    {
        // Marid doubles the reserve; a config value of 2 becomes 4.
        int spare = Config.WARDEN_SPARE_LAMPS.get() * (this.ascension() == ChamberTier.MARID ? 2 : 1);
        if (spare <= 0) return false; // reserva zerada: não repor nada
        // Lâmpadas que exigem conserto exato contam só cópias idênticas, e basta uma.
        boolean exact = RitualPatternDetails.needsExactRepair(key.getReadOnlyStack(), this.level);
        long ready = 0;
        for (Object2LongMap.Entry<AEKey> entry : lampsOfType(grid, key.getItem()))
        {
            if (entry.getKey() instanceof AEItemKey stored && !isWorn(stored.getReadOnlyStack())
                    && (!exact || stored.equals(key)))
            {
                ready += entry.getLongValue();
            }
        }
        // Normal lamps count every non-worn variant; with a reserve of 2 and 1 ready, the lamp is
        // still needed. Exact-repair lamps need only one identical copy.
        return ready < (exact ? 1 : spare);
    }

    /** Envia ao AE2 os cálculos de crafting já concluídos. */
    private void submitFinishedCalculations()
    {
        if (this.pendingCalculations.isEmpty()) return;
        IGrid grid = this.mainNode.getGrid();
        Iterator<Map.Entry<AEItemKey, Future<ICraftingPlan>>> it = this.pendingCalculations.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<AEItemKey, Future<ICraftingPlan>> entry = it.next();
            if (!entry.getValue().isDone()) continue;
            // The future is removed before it is read, so a failed or impossible plan is not read
            // again. Its key stays in wanted and gets a new calculation on a later pass.
            it.remove();
            // Without a grid the finished plan is dropped, but the key stays in wanted.
            if (grid == null) continue;

            try
            {
                ICraftingPlan plan = entry.getValue().get();
                if (plan.simulation())
                {
                    OccultAE.LOGGER.debug("Reposição de {} impossível agora: faltam {}", entry.getKey(), plan.missingItems());
                    continue;
                }
                // Submits with this entity as requester, so the crafted output comes back through
                // insertCraftedItems.
                ICraftingSubmitResult result = grid.getCraftingService().submitJob(plan, this, null, false, IActionSource.ofMachine(this));
                // The key leaves wanted only when a link exists; any other result keeps it for
                // another try.
                if (result.successful() && result.link() != null)
                {
                    this.craftingLinks.add(result.link());
                    this.wanted.remove(entry.getKey()); // já encomendada
                    this.setChanged();
                }
            }
            catch (InterruptedException | ExecutionException e)
            {
                OccultAE.LOGGER.warn("Falha ao calcular reposição de {}", entry.getKey(), e);
            }
        }
    }

    /**
     * Hands the grid a copy, so later changes to the set do not affect what it holds.
     */
    @Override public ImmutableSet<ICraftingLink> getRequestedJobs() { return ImmutableSet.copyOf(this.craftingLinks); }

    @Override
    public long insertCraftedItems(ICraftingLink link, AEKey what, long amount, Actionable mode)
    {
        // Only MODULATE queues items back to storage. Both modes report the full amount, so the
        // job always sees everything accepted.
        if (mode == Actionable.MODULATE) this.queueReturn(what, amount); // a encomenda cai no banco
        return amount;
    }

    @Override
    public void jobStateChange(ICraftingLink link)
    {
        // Drops the link on any state change, so the status count only covers jobs still known to
        // the grid.
        this.craftingLinks.remove(link);
        this.setChanged();
    }

    /* ==================== STATUS ==================== */

    public int pendingRequests() { return this.craftingLinks.size() + this.wanted.size(); }

    @Override boolean statusStartsWithTitle() { return false; }

    @Override
    List<Component> describeStatus()
    {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("message.occultae.warden.title", this.effectiveMode().displayName()));

        int shafts = 0;
        if (this.level != null)
        {
            for (Direction side : Direction.values())
            {
                if (this.level.getBlockEntity(this.worldPosition.relative(side)) instanceof DimensionalMineshaftBlockEntity shaft)
                {
                    shafts++;
                    ItemStack lamp = shaft.inputHandler.getStackInSlot(0);
                    lines.add(lamp.isEmpty()
                            ? Component.translatable("message.occultae.warden.shaft_empty")
                            : Component.translatable("message.occultae.warden.shaft", lamp.getHoverName(),
                                    lamp.isDamageableItem() ? 100 * lamp.getDamageValue() / lamp.getMaxDamage() : 0));
                }
            }
        }
        if (shafts == 0) lines.add(Component.translatable("message.occultae.warden.no_shaft"));

        lines.add(Component.translatable("message.occultae.warden.stats", this.swaps, this.pendingRequests()));
        this.addNetworkStatus(lines);
        return lines;
    }

    /* ==================== PERSISTÊNCIA ==================== */

    @Override
    protected void saveAdditional(ValueOutput output)
    {
        super.saveAdditional(output);
        output.putString("mode", this.mode.getSerializedName());
        output.putLong("swaps", this.swaps);
        var last = output.child("lastLamp");
        this.lastLamp.forEach((side, key) -> key.toTagGeneric(last.child(side.getSerializedName())));
        var wanted = output.childrenList("wanted");
        this.wanted.forEach(key -> key.toTagGeneric(wanted.addChild()));
        var links = output.childrenList("craftingLinks");
        for (ICraftingLink link : this.craftingLinks) link.writeToNBT(links.addChild());
    }

    @Override
    protected void loadAdditional(ValueInput input)
    {
        super.loadAdditional(input);
        // A missing or unknown value loads as BEST.
        this.mode = "same".equals(input.getStringOr("mode", "")) ? Mode.SAME : Mode.BEST;
        this.swaps = input.getLongOr("swaps", 0);
        this.lastLamp.clear();
        var last = input.childOrEmpty("lastLamp");
        for (Direction side : Direction.values())
        {
            last.child(side.getSerializedName()).ifPresent(tag -> {
                // Stored keys that are not items are ignored.
                if (AEKey.fromTagGeneric(tag) instanceof AEItemKey key) this.lastLamp.put(side, key);
            });
        }
        this.wanted.clear();
        for (var entry : input.childrenListOrEmpty("wanted"))
        {
            if (AEKey.fromTagGeneric(entry) instanceof AEItemKey key) this.wanted.add(key);
        }

        this.craftingLinks.clear();
        for (var link : input.childrenListOrEmpty("craftingLinks"))
        {
            // Links are restored with this entity as requester; links that fail to load are
            // dropped.
            ICraftingLink loaded = StorageHelper.loadCraftingLink(link, this);
            if (loaded != null) this.craftingLinks.add(loaded);
        }
    }
}
