// Stand-in for Minecraft's WolfSoundVariant: the sound set of a wolf, for adults and babies.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public record WolfSoundVariant(WolfSoundSet adultSounds, WolfSoundSet babySounds) {
    public record WolfSoundSet(Holder<SoundEvent> ambientSound, Holder<SoundEvent> growlSound) {
    }
}
