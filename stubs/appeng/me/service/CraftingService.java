// Stand-in for AE2's crafting service: CPUs, the patterns of the grid's crafting providers, plan calculation and running jobs.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.config.FuzzyMode;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.me.Grid;
import appeng.me.GridNode;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Supplier;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class CraftingService implements ICraftingService {
    /** How deep a calculation follows inputs that must be crafted themselves. */
    private static final int MAX_DEPTH = 16;

    record Plan(GenericStack finalOutput, boolean simulation, KeyCounter usedItems, KeyCounter missingItems,
            Map<IPatternDetails, Long> patternTimes) implements ICraftingPlan {
    }

    record SubmitResult(@Nullable ICraftingLink link, @Nullable String problem) implements ICraftingSubmitResult {
        public boolean successful() {
            return problem == null;
        }
    }

    private record Provided(ICraftingProvider provider, List<IPatternDetails> patterns) {
    }

    static final class Cpu implements ICraftingCPU {
        private final int coProcessors;
        @Nullable
        Job job;

        Cpu(int coProcessors) {
            this.coProcessors = coProcessors;
        }

        public int getCoProcessors() {
            return coProcessors;
        }

        public boolean isBusy() {
            return job != null;
        }
    }

    /** A submitted plan on a CPU: the inputs it holds, the pushes still due and the outputs still expected. */
    final class Job {
        private final Cpu cpu;
        private final CraftingLink link;
        private final AEKey finalOutput;
        private final IActionSource source;
        private final Map<IPatternDetails, Long> pushesDue;
        private final KeyCounter waiting = new KeyCounter();
        private final KeyCounter held;

        Job(Cpu cpu, CraftingLink link, ICraftingPlan plan, KeyCounter held, IActionSource source) {
            this.cpu = cpu;
            this.link = link;
            this.finalOutput = plan.finalOutput().what();
            this.source = source;
            this.pushesDue = new LinkedHashMap<>(plan.patternTimes());
            this.held = held;
            plan.patternTimes().forEach((pattern, times) -> pattern.getOutputs()
                    .forEach(output -> waiting.add(output.what(), output.amount() * times)));
            link.job = this;
        }

        /** The final output goes to the requester (or on into storage without one); intermediates stay on the CPU. */
        long accept(AEKey what, long amount, Actionable mode) {
            long accepted;
            if (what.equals(finalOutput)) {
                accepted = link.requester == null ? 0 : link.requester.insertCraftedItems(link, what, amount, mode);
                if (link.requester == null && mode == Actionable.MODULATE) {
                    waiting.remove(what, amount);
                }
            } else {
                accepted = amount;
                if (mode == Actionable.MODULATE) {
                    held.add(what, amount);
                }
            }
            if (mode == Actionable.MODULATE) {
                waiting.remove(what, accepted);
                waiting.removeZeros();
                boolean complete = true;
                for (Object2LongMap.Entry<AEKey> entry : waiting) {
                    complete &= entry.getLongValue() <= 0;
                }
                if (complete) {
                    link.markDone();
                    end();
                }
            }
            return accepted;
        }

        void cancel() {
            end();
        }

        /** Frees the CPU, gives what it still holds back to storage and tells the requester. */
        private void end() {
            cpu.job = null;
            MEStorage inventory = grid.storage().getInventory();
            for (Object2LongMap.Entry<AEKey> entry : held) {
                if (entry.getLongValue() > 0) {
                    inventory.insert(entry.getKey(), entry.getLongValue(), Actionable.MODULATE, source);
                }
            }
            held.clear();
            if (link.requester != null) {
                link.requester.jobStateChange(link);
            }
        }

        /** One craft's inputs out of what the CPU holds, or null (and nothing taken) when it lacks one. */
        @Nullable
        KeyCounter[] takeInputs(IPatternDetails pattern) {
            IPatternDetails.IInput[] inputs = pattern.getInputs();
            KeyCounter[] holders = new KeyCounter[inputs.length];
            for (int i = 0; i < inputs.length; i++) {
                holders[i] = new KeyCounter();
                AEKey chosen = null;
                long need = 0;
                search:
                for (GenericStack possible : inputs[i].getPossibleInputs()) {
                    need = possible.amount() * inputs[i].getMultiplier();
                    for (Object2LongMap.Entry<AEKey> entry : held.findFuzzy(possible.what(), FuzzyMode.IGNORE_ALL)) {
                        if (entry.getLongValue() >= need && inputs[i].isValid(entry.getKey(), grid.level())) {
                            chosen = entry.getKey();
                            break search;
                        }
                    }
                }
                if (chosen == null) {
                    for (int j = 0; j < i; j++) {
                        held.addAll(holders[j]);
                    }
                    return null;
                }
                held.remove(chosen, need);
                holders[i].add(chosen, need);
            }
            held.removeZeros();
            return holders;
        }
    }

    private final Grid grid;
    private final Map<GridNode, Provided> providers = new LinkedHashMap<>();
    private final List<Cpu> cpus = new ArrayList<>();

    public CraftingService(Grid grid) {
        this.grid = grid;
    }

    /** Re-reads the node's crafting provider patterns (or forgets the node if it has no provider). */
    public void updateProvider(GridNode node) {
        ICraftingProvider provider = node.getService(ICraftingProvider.class);
        if (provider == null) {
            providers.remove(node);
        } else {
            providers.put(node, new Provided(provider, List.copyOf(provider.getAvailablePatterns())));
        }
    }

    public void removeProvider(GridNode node) {
        providers.remove(node);
    }

    public ICraftingCPU addCpu(int coProcessors) {
        Cpu cpu = new Cpu(coProcessors);
        cpus.add(cpu);
        return cpu;
    }

    public void absorb(CraftingService other) {
        cpus.addAll(other.cpus);
        other.cpus.clear();
    }

    @Override
    public Set<ICraftingCPU> getCpus() {
        return new LinkedHashSet<>(cpus);
    }

    /** Providers offering the pattern, highest priority first. */
    private List<Provided> providersFor(IPatternDetails pattern) {
        List<Provided> found = new ArrayList<>();
        for (Provided provided : providers.values()) {
            if (provided.patterns().contains(pattern)) {
                found.add(provided);
            }
        }
        found.sort(Comparator.comparingInt(provided -> -provided.provider().getPatternPriority()));
        return found;
    }

    /** Patterns making the key, from the highest-priority provider first. */
    private List<IPatternDetails> patternsFor(AEKey what) {
        List<Provided> sorted = new ArrayList<>(providers.values());
        sorted.sort(Comparator.comparingInt(provided -> -provided.provider().getPatternPriority()));
        List<IPatternDetails> found = new ArrayList<>();
        for (Provided provided : sorted) {
            for (IPatternDetails pattern : provided.patterns()) {
                if (pattern.getOutputs().stream().anyMatch(output -> output.what().equals(what))) {
                    found.add(pattern);
                }
            }
        }
        return found;
    }

    @Override
    public boolean isCraftable(AEKey what) {
        return !patternsFor(what).isEmpty();
    }

    @Override
    public boolean isRequesting(AEKey what) {
        return cpus.stream().anyMatch(cpu -> cpu.job != null && cpu.job.waiting.get(what) > 0);
    }

    /** Computed at once; the returned future is already done. */
    @Override
    public Future<ICraftingPlan> beginCraftingCalculation(Level level, Supplier<IActionSource> actionSource, AEKey what,
            long amount, CalculationStrategy strategy) {
        KeyCounter stock = grid.storage().getCachedInventory();
        KeyCounter used = new KeyCounter();
        KeyCounter missing = new KeyCounter();
        Map<IPatternDetails, Long> times = new LinkedHashMap<>();
        craft(level, what, amount, stock, used, missing, times, 0);
        used.removeZeros();
        missing.removeZeros();
        return CompletableFuture.completedFuture(
                new Plan(new GenericStack(what, amount), !missing.isEmpty(), used, missing, times));
    }

    /** Plans crafting the amount with the best pattern; each input comes from stock, or is crafted (or missing). */
    private void craft(Level level, AEKey what, long amount, KeyCounter stock, KeyCounter used, KeyCounter missing,
            Map<IPatternDetails, Long> times, int depth) {
        List<IPatternDetails> patterns = patternsFor(what);
        if (patterns.isEmpty() || depth > MAX_DEPTH) {
            missing.add(what, amount);
            return;
        }
        IPatternDetails pattern = patterns.getFirst();
        long perCraft = 0;
        for (GenericStack output : pattern.getOutputs()) {
            if (output.what().equals(what)) {
                perCraft += output.amount();
            }
        }
        long crafts = (amount + perCraft - 1) / perCraft;
        times.merge(pattern, crafts, Long::sum);
        for (IPatternDetails.IInput input : pattern.getInputs()) {
            GenericStack[] possible = input.getPossibleInputs();
            if (possible.length == 0) {
                continue;
            }
            if (!takeFromStock(level, input, crafts, stock, used)) {
                AEKey first = possible[0].what();
                long need = possible[0].amount() * input.getMultiplier() * crafts;
                long have = input.isValid(first, level) ? Math.max(0, Math.min(stock.get(first), need)) : 0;
                stock.remove(first, have);
                used.add(first, have);
                craft(level, first, need - have, stock, used, missing, times, depth + 1);
            }
        }
    }

    private static boolean takeFromStock(Level level, IPatternDetails.IInput input, long crafts, KeyCounter stock,
            KeyCounter used) {
        for (GenericStack possible : input.getPossibleInputs()) {
            long need = possible.amount() * input.getMultiplier() * crafts;
            for (Object2LongMap.Entry<AEKey> entry : stock.findFuzzy(possible.what(), FuzzyMode.IGNORE_ALL)) {
                if (entry.getLongValue() >= need && input.isValid(entry.getKey(), level)) {
                    AEKey chosen = entry.getKey();
                    stock.remove(chosen, need);
                    used.add(chosen, need);
                    return true;
                }
            }
        }
        return false;
    }

    /** Takes the plan's items out of storage onto a free CPU; fails for a simulation, with no free CPU or short items. */
    @Override
    public ICraftingSubmitResult submitJob(ICraftingPlan plan, @Nullable ICraftingRequester requester,
            @Nullable ICraftingCPU target, boolean prioritizePower, IActionSource source) {
        if (plan.simulation()) {
            return new SubmitResult(null, "missing_ingredients");
        }
        // The first idle CPU (or the target) is taken without checking its storage against the
        // plan's size, and prioritizePower is ignored; AE2 itself only picks a CPU with enough
        // storage and uses prioritizePower to choose among those.
        Cpu cpu = null;
        for (Cpu candidate : cpus) {
            if (!candidate.isBusy() && (target == null || target == candidate)) {
                cpu = candidate;
                break;
            }
        }
        if (cpu == null) {
            return new SubmitResult(null, "no_cpu_found");
        }
        MEStorage inventory = grid.storage().getInventory();
        for (Object2LongMap.Entry<AEKey> entry : plan.usedItems()) {
            if (inventory.extract(entry.getKey(), entry.getLongValue(), Actionable.SIMULATE, source) < entry.getLongValue()) {
                return new SubmitResult(null, "missing_ingredients");
            }
        }
        KeyCounter held = new KeyCounter();
        for (Object2LongMap.Entry<AEKey> entry : plan.usedItems()) {
            held.add(entry.getKey(), inventory.extract(entry.getKey(), entry.getLongValue(), Actionable.MODULATE, source));
        }
        CraftingLink link = new CraftingLink(UUID.randomUUID(), requester);
        cpu.job = new Job(cpu, link, plan, held, source);
        return new SubmitResult(link, null);
    }

    /** Offers an inserted key to the running jobs waiting for it; returns how much they took. */
    public long interceptInsert(AEKey what, long amount, Actionable mode) {
        long taken = 0;
        for (Cpu cpu : List.copyOf(cpus)) {
            Job job = cpu.job;
            long wanted = job == null ? 0 : Math.min(amount - taken, job.waiting.get(what));
            if (wanted > 0) {
                taken += job.accept(what, wanted, mode);
            }
        }
        return taken;
    }

    /** Pushes each running job's due patterns into providers that offer them and are not busy. */
    public int pushPatterns() {
        int pushes = 0;
        // Co-processor counts play no part here, so a job pushes as much as its inputs and idle
        // providers allow in one call, while AE2 limits each CPU's pushes per tick by its
        // co-processors.
        for (Cpu cpu : List.copyOf(cpus)) {
            Job job = cpu.job;
            if (job == null) {
                continue;
            }
            for (Map.Entry<IPatternDetails, Long> due : job.pushesDue.entrySet()) {
                for (Provided provided : providersFor(due.getKey())) {
                    while (due.getValue() > 0 && cpu.job == job && !provided.provider().isBusy()) {
                        KeyCounter[] inputs = job.takeInputs(due.getKey());
                        if (inputs == null) {
                            break;
                        }
                        due.setValue(due.getValue() - 1);
                        if (!provided.provider().pushPattern(due.getKey(), inputs)) {
                            due.setValue(due.getValue() + 1);
                            for (KeyCounter counter : inputs) {
                                job.held.addAll(counter);
                            }
                            break;
                        }
                        pushes++;
                    }
                }
            }
        }
        return pushes;
    }
}
