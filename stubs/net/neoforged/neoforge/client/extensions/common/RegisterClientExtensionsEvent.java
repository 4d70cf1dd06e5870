// Stand-in for NeoForge's RegisterClientExtensionsEvent: registers client-side extensions of game objects.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    static final Map<MobEffect, IClientMobEffectExtensions> MOB_EFFECTS = new HashMap<>();

    public boolean isMobEffectRegistered(MobEffect effect) {
        return MOB_EFFECTS.containsKey(effect);
    }

    public void registerMobEffect(IClientMobEffectExtensions extensions, MobEffect... effects) {
        for (MobEffect effect : effects) {
            if (MOB_EFFECTS.putIfAbsent(effect, extensions) != null) {
                throw new IllegalStateException("Client extensions already registered for " + effect);
            }
        }
    }
}
