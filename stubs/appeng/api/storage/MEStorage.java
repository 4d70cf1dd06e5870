// Stand-in for AE2's MEStorage: something keys can be inserted into and extracted from.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import net.minecraft.network.chat.Component;

public interface MEStorage {
    /** A preferred storage is offered an insert before every other storage of the grid. */
    default boolean isPreferredStorageFor(AEKey what, IActionSource source) {
        return false;
    }

    /** Returns the amount inserted (or that would be, when simulating). */
    default long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        return 0;
    }

    /** Returns the amount extracted (or that would be, when simulating). */
    default long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        return 0;
    }

    /** Adds what this storage holds to the counter. */
    default void getAvailableStacks(KeyCounter out) {
    }

    Component getDescription();
}
