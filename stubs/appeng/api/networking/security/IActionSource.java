// Stand-in for AE2's IActionSource: who is inserting or extracting (a player, a machine).
package appeng.api.networking.security;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

public interface IActionSource {
    Optional<Player> player();

    Optional<IActionHost> machine();

    static IActionSource ofMachine(IActionHost machine) {
        return new ActionSource(null, machine);
    }

    static IActionSource ofPlayer(Player player) {
        return new ActionSource(player, null);
    }
}
