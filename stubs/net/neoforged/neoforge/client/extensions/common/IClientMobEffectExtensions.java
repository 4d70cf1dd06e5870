// Stand-in for NeoForge's IClientMobEffectExtensions: client-side display rules of a mob effect.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

public interface IClientMobEffectExtensions {
    IClientMobEffectExtensions DEFAULT = new IClientMobEffectExtensions() {
    };

    default boolean isVisibleInInventory(MobEffectInstance instance) {
        return true;
    }

    default boolean isVisibleInGui(MobEffectInstance instance) {
        return true;
    }

    /** The extensions registered for the effect, or DEFAULT. */
    static IClientMobEffectExtensions of(MobEffect effect) {
        return RegisterClientExtensionsEvent.MOB_EFFECTS.getOrDefault(effect, DEFAULT);
    }
}
