// Stand-in for AE2's InteractionUtil: player interaction helpers.
package appeng.util;

import net.minecraft.world.entity.player.Player;

public final class InteractionUtil {
    private InteractionUtil() {
    }

    /** Sneaking switches a tool to its alternate use. */
    public static boolean isInAlternateUseMode(Player player) {
        return player.isShiftKeyDown();
    }
}
