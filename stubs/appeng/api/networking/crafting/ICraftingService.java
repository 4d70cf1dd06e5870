// Stand-in for AE2's ICraftingService: the grid's crafting CPUs, known patterns, calculations and jobs.
package appeng.api.networking.crafting;

import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.Supplier;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public interface ICraftingService {
    Set<ICraftingCPU> getCpus();

    /** Whether a running job still waits for this key. */
    boolean isRequesting(AEKey what);

    /** Whether a provider on the grid offers a pattern making this key. */
    boolean isCraftable(AEKey what);

    Future<ICraftingPlan> beginCraftingCalculation(Level level, Supplier<IActionSource> actionSource, AEKey what,
            long amount, CalculationStrategy strategy);

    /** Starts the plan on the given CPU, or on any free one when null. */
    ICraftingSubmitResult submitJob(ICraftingPlan plan, @Nullable ICraftingRequester requester,
            @Nullable ICraftingCPU target, boolean prioritizePower, IActionSource source);
}
