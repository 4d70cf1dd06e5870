/*
 * Supplies client-side tint colors for a fixed set of items. A table maps item suppliers to ARGB
 * colors, and register installs one color handler per entry; each supplier is resolved with get()
 * only at that point, so the items must already be registered.
 */
package com.ralrotec.occultae.client;

import com.ralrotec.occultae.ModRegistry;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

public final class AnimaItemColors {
    /**
     * Map.of rejects duplicate keys and nulls when the class loads; every color carries full alpha
     * in its top byte.
     */
    private static final Map<Supplier<? extends ItemLike>, Integer> TINTS = Map.of(
            ModRegistry.SPIRIT_QUARTZ, 0xFFB888FF,
            ModRegistry.ANIMA_ALLOY_INGOT, 0xFFB890FF,
            ModRegistry.ANIMA_PRESS, 0xFFC89CFF,
            ModRegistry.PRINTED_ANIMA_CIRCUIT, 0xFFFF94EC,
            ModRegistry.ANIMA_PROCESSOR, 0xFFFF94EC,
            ModRegistry.IESNIUM_ALLOY_INGOT, 0xFFC080FF);

    private AnimaItemColors() {
    }

    public static void register(RegisterColorHandlersEvent.Item event) {
        // Only the base layer is tinted; other layers render untinted.
        TINTS.forEach((item, tint) -> event.register((stack, index) -> index == 0 ? tint : 0xFFFFFFFF, item.get()));
    }
}
