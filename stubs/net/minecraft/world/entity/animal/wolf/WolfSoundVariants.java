// Stand-in for Minecraft's WolfSoundVariants: the named wolf sound sets.
package net.minecraft.world.entity.animal.wolf;

public final class WolfSoundVariants {
    private WolfSoundVariants() {
    }

    public enum SoundSet {
        CLASSIC,
        ANGRY
    }
}
