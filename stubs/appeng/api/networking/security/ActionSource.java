// Stand-in for AE2's action sources: the player and/or machine behind an action.
package appeng.api.networking.security;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

record ActionSource(Player playerOrNull, IActionHost machineOrNull) implements IActionSource {
    public Optional<Player> player() {
        return Optional.ofNullable(playerOrNull);
    }

    public Optional<IActionHost> machine() {
        return Optional.ofNullable(machineOrNull);
    }
}
