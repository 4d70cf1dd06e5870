// Stand-in for Occultism's OccultismSounds: Occultism's sound events, registered with occultism: ids.
package com.klikli_dev.occultism.registry;

import com.klikli_dev.occultism.Occultism;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class OccultismSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, Occultism.MODID);

    public static final DeferredHolder<SoundEvent, SoundEvent> START_RITUAL = sound("start_ritual");
    public static final DeferredHolder<SoundEvent, SoundEvent> POOF = sound("poof");
    public static final DeferredHolder<SoundEvent, SoundEvent> CRUNCHING = sound("crunching");

    private OccultismSounds() {}

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(Occultism.MODID, name)));
    }
}
