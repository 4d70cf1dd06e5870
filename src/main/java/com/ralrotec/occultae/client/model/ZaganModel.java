package com.ralrotec.occultae.client.model;

import com.ralrotec.occultae.conclave.Demon;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Modelo de Zagan: corpo pesado, mandíbula e asas de duas juntas.
 */
public final class ZaganModel extends DemonModel {

    private final ModelPart body = part("body");
    private final ModelPart head = part("head");
    private final ModelPart jaw = part("jaw");
    private final ModelPart wingLeft = part("wing_left");
    private final ModelPart wingRight = part("wing_right");
    private final ModelPart wingLeftTip = part("wing_left_tip");
    private final ModelPart wingRightTip = part("wing_right_tip");
    private final ModelPart legFrontLeft = part("leg_front_left");

    public ZaganModel(ModelPart root) {
        super(root, Demon.ZAGAN);
    }

    @Override
    protected void animate(float t, float headYaw) {
        float call = call(t);

        // corpo pesado, mal respirando
        float breathe = Mth.sin(t * 0.09F);
        // Rises and falls by 0.45 units.
        body.y += breathe * 0.45F;

        // asas batendo; o chamado as puxa de vez
        float flap = Mth.sin(t * 0.08F) * 0.2F - 0.5F * call;
        // At the peak of the call the −0.5 term outweighs the ±0.2 beat, so the wings pull in.
        wingLeft.zRot += flap;
        wingRight.zRot -= flap;
        // 0.6 of the parent wing's angle, added on top of it.
        wingLeftTip.zRot += flap * 0.6F;
        wingRightTip.zRot -= flap * 0.6F;

        // no chamado a cabeça deixa de seguir o olhar e abaixa, como numa investida
        head.yRot += headYaw * (1.0F - call);
        head.xRot += 0.45F * call + twitch(t, 19);
        // bate a pata no chamado
        legFrontLeft.xRot -= 0.5F * call * Mth.sin(t * 0.6F);
        // The clamp keeps the idle jaw from closing past its rest pose.
        jaw.xRot += 0.2F * Math.max(0.0F, Mth.sin(t * 0.06F)) + 0.3F * call;
    }
}
