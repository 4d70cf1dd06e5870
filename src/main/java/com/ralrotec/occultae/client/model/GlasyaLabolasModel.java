package com.ralrotec.occultae.client.model;

import com.ralrotec.occultae.conclave.Demon;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Modelo de Glasya-Labolas: corpo, juba, cauda, mandíbula e asas de duas juntas.
 */
public final class GlasyaLabolasModel extends DemonModel {

    private final ModelPart body = part("body");
    private final ModelPart head = part("head");
    private final ModelPart jaw = part("jaw");
    private final ModelPart mane = part("mane");
    private final ModelPart tail = part("tail");
    private final ModelPart wingLeft = part("wing_left");
    private final ModelPart wingRight = part("wing_right");
    private final ModelPart wingLeftTip = part("wing_left_tip");
    private final ModelPart wingRightTip = part("wing_right_tip");

    public GlasyaLabolasModel(ModelPart root) {
        super(root, Demon.GLASYA_LABOLAS);
    }

    @Override
    protected void animate(float t, float headYaw) {
        float call = call(t);

        // o corpo respira devagar, a juba acompanha e a cauda abana
        float breathe = Mth.sin(t * 0.14F);
        // Rises and falls by 0.35 units on the same wave as the mane.
        body.y += breathe * 0.35F;
        // Height varies between 0.94 and 1.06.
        mane.yScale = 1.0F + breathe * 0.06F;
        tail.yRot += Mth.sin(t * 0.3F) * 0.3F;

        // asas batendo, recolhidas no chamado; as pontas com metade da amplitude
        float flap = Mth.sin(t * 0.12F) * 0.25F - 0.4F * call;
        wingLeft.zRot += flap;
        wingRight.zRot -= flap;
        // Half the angle, added on top of the parent wing's swing.
        wingLeftTip.zRot += flap * 0.5F;
        wingRightTip.zRot -= flap * 0.5F;

        // segue o olhar do mob
        head.yRot += headYaw;
        // Seed 13 gives this head its own twitch period.
        head.zRot += twitch(t, 13);
        // no chamado ergue a cabeça e abre a mandíbula
        head.xRot -= 0.7F * call;
        // The clamp keeps the idle jaw from closing past its rest pose.
        jaw.xRot += 0.25F * Math.max(0.0F, Mth.sin(t * 0.07F)) + 0.6F * call;
    }
}
