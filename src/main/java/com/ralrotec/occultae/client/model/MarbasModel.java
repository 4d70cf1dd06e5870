package com.ralrotec.occultae.client.model;

import com.ralrotec.occultae.conclave.Demon;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Modelo de Marbas: juba, cauda, mandíbula, duas engrenagens e uma perna de bronze.
 */
public final class MarbasModel extends DemonModel {

    private final ModelPart body = part("body");
    private final ModelPart head = part("head");
    private final ModelPart jaw = part("jaw");
    private final ModelPart mane = part("mane");
    private final ModelPart tail = part("tail");
    private final ModelPart gear = part("gear");
    private final ModelPart gearSmall = part("gear_small");
    private final ModelPart brassLeg = part("leg_front_right");

    public MarbasModel(ModelPart root) {
        super(root, Demon.MARBAS);
    }

    @Override
    protected void animate(float t, float headYaw) {
        float call = call(t);

        // o corpo respira; a juba incha junto e mais ainda no chamado
        float breathe = Mth.sin(t * 0.1F);
        body.y += breathe * 0.4F;
        // Peak size 1 + 0.05 + 0.08 = 1.13 when breathing and the call line up.
        mane.xScale = mane.yScale = 1.0F + breathe * 0.05F + 0.08F * call;

        // engrenagens em sentidos opostos; a menor gira 5/3 mais rápido, e o chamado
        // dá um tranco nas duas
        float spin = t * 0.06F + call * 2.5F;
        gear.zRot += spin;
        // Opposite sign and 5/3 speed, e.g. spin 0.6 turns the small gear −1.0.
        gearSmall.zRot -= spin * 5.0F / 3.0F;
        tail.yRot += Mth.sin(t * 0.2F) * 0.35F;
        tail.xRot += Mth.sin(t * 0.13F) * 0.1F;

        // perna de bronze rangendo: só avança, nunca recua
        float step = Mth.sin(t * 0.25F);
        // The clamp keeps the angle between 0 and 0.12, never behind the rest pose.
        brassLeg.xRot += 0.12F * Math.max(0.0F, step);

        head.yRot += headYaw;
        // Seed 7 gives this head its own twitch period.
        head.zRot += twitch(t, 7);
        // no chamado ergue a cabeça e escancara a mandíbula
        head.xRot -= 0.5F * call;
        jaw.xRot += 0.15F * Math.max(0.0F, Mth.sin(t * 0.05F)) + 0.8F * call;
    }
}
