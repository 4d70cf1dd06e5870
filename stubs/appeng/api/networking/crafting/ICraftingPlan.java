// Stand-in for AE2's ICraftingPlan: the result of a crafting calculation.
package appeng.api.networking.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import java.util.Map;

public interface ICraftingPlan {
    GenericStack finalOutput();

    /** True when inputs are missing: the plan only reports, it cannot be submitted. */
    boolean simulation();

    /** Items taken from storage when the job starts. */
    KeyCounter usedItems();

    KeyCounter missingItems();

    /** How many times each pattern runs. */
    Map<IPatternDetails, Long> patternTimes();
}
