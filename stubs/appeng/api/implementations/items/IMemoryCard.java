// Stand-in for AE2's IMemoryCard: an item that copies machine settings.
package appeng.api.implementations.items;

import net.minecraft.world.entity.player.Player;

public interface IMemoryCard {
    /** Shows the message on the player's action bar. */
    default void notifyUser(Player player, MemoryCardMessages message) {
        player.sendOverlayMessage(message.text());
    }
}
