// Stand-in for AE2's IPatternDetails: a decoded pattern (its definition item, inputs and outputs).
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.List;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public interface IPatternDetails {
    /** The encoded pattern item this was decoded from. */
    AEItemKey getDefinition();

    IInput[] getInputs();

    List<GenericStack> getOutputs();

    default GenericStack getPrimaryOutput() {
        return getOutputs().getFirst();
    }

    interface IInput {
        /** What the input accepts, each with the amount one craft uses. */
        GenericStack[] getPossibleInputs();

        /** How many times the possible input's amount one craft uses. */
        long getMultiplier();

        boolean isValid(AEKey input, Level level);

        /** What is left over after the input is used, or null. */
        @Nullable
        AEKey getRemainingKey(AEKey template);
    }
}
