package com.ralrotec.occultae.pattern;

import appeng.api.config.Actionable;
import appeng.api.config.FuzzyMode;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Resolvedor de insumos de ritual sobre o armazenamento da rede, com reserva
 * por item para que dois insumos nunca contem com a mesma unidade.
 */
public final class NetworkRitualInputs {
    /** Bit da máscara de faltantes reservado ao catalisador ausente. */
    public static final int CATALYST_BIT = 30;

    private NetworkRitualInputs() {}

    /**
     * Uma atribuição insumo ↔ item da rede; uma chave null marca um insumo
     * sem item disponível.
     */
    public record Plan(List<AEKey> keys, boolean catalystPresent) {
        public boolean ready() {
            return catalystPresent && keys.stream().allMatch(Objects::nonNull);
        }

        /**
         * Máscara de faltantes: insumo ausente = o bit da sua posição,
         * catalisador ausente = {@link #CATALYST_BIT}.
         */
        public int missingMask() {
            // An absent catalyst sets bit 30 even when every input is present.
            int mask = catalystPresent ? 0 : 1 << CATALYST_BIT;

            // Only positions 0 to 29 get a bit, which leaves bit 30 to the catalyst. For example,
            // missing inputs 0 and 2 with no catalyst give 0b101 | 1 << 30.
            for (int slot = 0; slot < keys.size() && slot < CATALYST_BIT; slot++) {
                if (keys.get(slot) == null) {
                    mask |= 1 << slot;
                }
            }

            return mask;
        }
    }

    /**
     * Plano por contagem líquida: cada item escolhido fica reservado e não
     * serve a outro insumo do mesmo craft.
     */
    public static Plan plan(IGrid grid, RitualRecipe recipe, Level level) {
        KeyCounter stored = grid.getStorageService().getCachedInventory();
        KeyCounter claimed = new KeyCounter();
        List<AEKey> keys = new ArrayList<>();

        for (IPatternDetails.IInput input : RitualPatternDetails.ritualInputs(recipe, level)) {
            // Claims are counted per key. A second input wanting the same item only gets it when
            // the network holds at least two.
            AEKey chosen = choose(input, stored, claimed, level);
            if (chosen != null) {
                claimed.add(chosen, 1);
            }

            keys.add(chosen);
        }

        // Recipes that need no item use count as having their catalyst.
        boolean catalyst = !recipe.requiresItemUse() || hasCatalyst(recipe, stored);
        return new Plan(keys, catalyst);
    }

    /**
     * A primeira escolha com sobra após as reservas: a possibilidade exata
     * primeiro; do contrário as chaves armazenadas que casam de forma
     * aproximada, validadas uma a uma pelo insumo.
     */
    @Nullable
    private static AEKey choose(IPatternDetails.IInput input, KeyCounter stored, KeyCounter claimed, Level level) {
        // Each possibility is tried exactly and then through its fuzzy matches before the next
        // possibility is considered. So a fuzzy variant of an earlier possibility wins over an
        // exact later one.
        for (GenericStack possible : input.getPossibleInputs()) {
            if (free(stored, claimed, possible.what()) > 0 && input.isValid(possible.what(), level)) {
                return possible.what();
            }

            // IGNORE_ALL also finds the same item with other components, so every match is still
            // checked with isValid.
            for (Object2LongMap.Entry<AEKey> match : stored.findFuzzy(possible.what(), FuzzyMode.IGNORE_ALL)) {
                if (free(stored, claimed, match.getKey()) > 0 && input.isValid(match.getKey(), level)) {
                    return match.getKey();
                }
            }
        }

        return null;
    }

    private static long free(KeyCounter stored, KeyCounter claimed, AEKey key) {
        // Example: 3 stored and 2 claimed leave 1 free. Zero or less means the key can't serve
        // another input.
        return stored.get(key) - claimed.get(key);
    }

    /** Verifica se a rede guarda algum item que satisfaz o item de uso da receita. */
    private static boolean hasCatalyst(RitualRecipe recipe, KeyCounter stored) {
        for (ItemStack option : Recipes.stacks(recipe.getItemToUse())) {
            // The stored variant is tested against the full ingredient, so it can count even when
            // its components differ from the listed option.
            for (Object2LongMap.Entry<AEKey> candidate : stored.findFuzzy(AEItemKey.of(option), FuzzyMode.IGNORE_ALL)) {
                if (candidate.getLongValue() > 0
                        && candidate.getKey() instanceof AEItemKey item
                        && recipe.getItemToUse().test(item.getReadOnlyStack())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Materializa o plano na rede.
     *
     * <p>Simula tudo antes de modular; se faltar, aborta sem perda. Se a
     * extração real vier menor, devolve à rede o que já foi tirado e entrega a
     * {@code recovery} o que não couber de volta.
     *
     * @return o stack do primeiro insumo (EMPTY quando não é item)
     */
    public static Optional<ItemStack> extract(
        IGrid grid,
        Plan plan,
        IActionSource source,
        Consumer<GenericStack> recovery
    ) {
        // This reads the live inventory while plan read the cached one. The simulation pass below
        // is what catches any difference between them.
        return extract(grid.getStorageService().getInventory(), plan, source, recovery);
    }

    public static Optional<ItemStack> extract(
        MEStorage inventory,
        Plan plan,
        IActionSource source,
        Consumer<GenericStack> recovery
    ) {
        if (!plan.ready()) {
            return Optional.empty();
        }

        // Units are summed per key first. Two inputs on one key simulate a single extraction of 2,
        // where two separate simulations of 1 would each pass on one stored unit.
        KeyCounter required = new KeyCounter();
        plan.keys().forEach(key -> required.add(key, 1));

        for (Object2LongMap.Entry<AEKey> need : required) {
            long available = inventory.extract(need.getKey(), need.getLongValue(), Actionable.SIMULATE, source);
            if (available < need.getLongValue()) {
                return Optional.empty();
            }
        }

        KeyCounter taken = new KeyCounter();
        // Nothing leaves the network until every key has passed the simulation.
        for (Object2LongMap.Entry<AEKey> need : required) {
            long amount = inventory.extract(need.getKey(), need.getLongValue(), Actionable.MODULATE, source);
            if (amount > 0) {
                // The partial amount of the failing key is recorded too, so the rollback returns
                // it along with the rest.
                taken.add(need.getKey(), amount);
            }

            if (amount < need.getLongValue()) {
                // Extração parcial: desfaz pra rede e aborta.
                for (Object2LongMap.Entry<AEKey> give : taken) {
                    long restored = inventory.insert(give.getKey(), give.getLongValue(), Actionable.MODULATE, source);
                    if (restored < give.getLongValue()) {
                        // Whatever insert refuses goes to recovery, so no unit is lost.
                        recovery.accept(new GenericStack(give.getKey(), give.getLongValue() - restored));
                    }
                }

                return Optional.empty();
            }
        }

        // A first key that isn't an item still signals success, with EMPTY instead of an empty
        // Optional.
        return Optional.of(plan.keys().getFirst() instanceof AEItemKey item ? item.toStack() : ItemStack.EMPTY);
    }
}
