// Stand-in for Minecraft's DamageSources: makes the damage sources of a level from its damage types.
package net.minecraft.world.damagesource;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Optional<Registry<DamageType>> damageTypes;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.lookup(Registries.DAMAGE_TYPE);
    }

    /** The registered type of that id, or an unregistered one when the level has no such type. */
    private Holder<DamageType> type(String name, String msgId) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return damageTypes.flatMap(registry -> registry.get(id).<Holder<DamageType>>map(reference -> reference))
                .orElseGet(() -> Holder.direct(new DamageType(msgId, 0.1F)));
    }

    public DamageSource fall() {
        return new DamageSource(type("fall", "fall"), null, null);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(type("player_attack", "player"), player, player.getMainHandItem());
    }
}
