package com.ralrotec.occultae.summoner;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Decides whether a recipe transfer to the Summoner can go ahead, and how many.
 */
public final class RecipeTransfer {
    private RecipeTransfer() {}

    /** Count requested on a max transfer instead of one. */
    public static final int SHIFT_COUNT = 10;

    public enum Status {
        OK,
        NOT_LISTED,
        NOT_READY
    }

    /** The target is null when the recipe isn't listed. */
    public record Outcome(Status status, @Nullable SummonTarget target, int count) {
        public @Nullable SummonTarget target() {
            return target;
        }
    }

    /**
     * Only ritual targets are matched, and the first entry with an equal target decides. A ready
     * entry gives count 1, or SHIFT_COUNT (10) on shift. A listed but unready one gives count 0.
     */
    public static Outcome decide(List<SummonerEntry> entries, Identifier recipeId, boolean shift) {
        SummonTarget wanted = new SummonTarget(false, recipeId);
        for (SummonerEntry entry : entries) {
            if (entry.target().equals(wanted)) {
                return entry.ready()
                    ? new Outcome(Status.OK, wanted, shift ? SHIFT_COUNT : 1)
                    : new Outcome(Status.NOT_READY, wanted, 0);
            }
        }
        // This is the only outcome with a null target.
        return new Outcome(Status.NOT_LISTED, null, 0);
    }
}
