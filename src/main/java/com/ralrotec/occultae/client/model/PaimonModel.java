package com.ralrotec.occultae.client.model;

import com.ralrotec.occultae.conclave.Demon;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Modelo de Paimon: cavaleiro com manto sobre um camelo, uma hoste girando e três
 * arautos pairando.
 */
public final class PaimonModel extends DemonModel {

    /**
     * Must match the bones herald_1 to herald_3.
     */
    private static final int HERALDS = 3;

    private final ModelPart neck;
    private final ModelPart camelHead;
    private final ModelPart rider;
    private final ModelPart riderHead;
    private final ModelPart armRight;
    private final ModelPart mantle;
    private final ModelPart host;
    private final ModelPart[] heralds = new ModelPart[HERALDS];
    private final ModelPart[] legs;

    public PaimonModel(ModelPart root) {
        super(root, Demon.PAIMON);
        this.neck = part("neck");
        this.camelHead = part("camel_head");
        this.rider = part("rider");
        this.riderHead = part("rider_head");
        this.armRight = part("arm_right");
        this.mantle = part("mantle");
        this.host = part("host");
        for (int i = 0; i < HERALDS; i++) {
            heralds[i] = part("herald_" + (i + 1));
        }
        // pares diagonais do camelo: esq-frente, dir-trás, dir-frente, esq-trás
        this.legs = new ModelPart[]{
                part("leg_front_left"), part("leg_back_right"),
                part("leg_front_right"), part("leg_back_left")
        };
    }

    @Override
    protected void animate(float t, float headYaw) {
        float call = call(t);

        // trote: os pares diagonais balançam em sentidos opostos
        float gait = Mth.sin(t * 0.15F) * 0.14F;
        // Indices 0 and 1 form one diagonal pair and 2 and 3 the other, so the array order sets
        // the gait.
        legs[0].xRot += gait;
        legs[1].xRot += gait;
        legs[2].xRot -= gait;
        legs[3].xRot -= gait;

        // pescoço e cabeça do camelo balançando em sentidos opostos (o pescoço ergue no chamado)
        neck.xRot += Mth.sin(t * 0.08F) * 0.06F - 0.55F * call;
        // Opposite to the neck. At the call the head drops 0.35 while the neck rises 0.55, so the
        // face stays closer to level.
        camelHead.xRot += -Mth.sin(t * 0.08F) * 0.04F + 0.35F * call;
        // Seeds 3 and 1 give the camel and the rider twitches with different timing.
        camelHead.zRot += twitch(t, 3);

        // o cavaleiro balança devagar na sela
        rider.zRot += Mth.sin(t * 0.05F) * 0.04F;

        // a cabeça do cavaleiro segue o olhar do mob, com um leve balanço
        riderHead.yRot += headYaw + Mth.sin(t * 0.03F) * 0.08F;
        // no chamado ergue a cabeça
        riderHead.xRot += -0.25F * call;
        riderHead.zRot += twitch(t, 1);
        // braço direito balança; no chamado se ergue
        armRight.xRot += Mth.sin(t * 0.1F) * 0.08F - 0.35F * call;

        // manto balança devagar
        mantle.xRot += Mth.sin(t * 0.07F) * 0.06F;

        // a hoste gira no próprio eixo; os arautos flutuam fora de fase pra não subir
        // juntos e se inclinam no chamado
        host.yRot = t * 0.03F;
        for (int i = 0; i < HERALDS; i++) {
            // Each herald is 2.1 rad behind the previous one and bobs ±1.5 units.
            heralds[i].y += Mth.sin(t * 0.09F + i * 2.1F) * 1.5F;
            // Pitch is negative upward, so at the call the heralds tilt back by up to 0.5 rad.
            heralds[i].xRot -= 0.5F * call;
        }
    }
}
