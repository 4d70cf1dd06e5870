// Stand-in for Occultism's ThirdEyeEffect: the Third Eye mob effect (its vision is not modelled).
package com.klikli_dev.occultism.common.effect;

import net.minecraft.world.effect.MobEffect;

public class ThirdEyeEffect extends MobEffect {
    public ThirdEyeEffect() {
        super(0xFFC841);
    }
}
