package com.ralrotec.occultae.client.model;

import com.ralrotec.occultae.conclave.Demon;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Modelo de Belial: carro com rodas girando, dez chamas e dois anjos com halos e
 * asas de duas juntas.
 */
public final class BelialModel extends DemonModel {

    /**
     * Must match the bones flame_1 to flame_10 in the model; a missing number makes the
     * constructor throw.
     */
    private static final int FLAMES = 10;

    private final ModelPart chariot;
    private final ModelPart[] wheels;
    private final ModelPart[] flames = new ModelPart[FLAMES];
    private final ModelPart[] heads;
    private final ModelPart[] halos;
    private final ModelPart[] wingsLeft;
    private final ModelPart[] wingsRight;
    private final ModelPart[] upperWingsLeft;
    private final ModelPart[] upperWingsRight;

    public BelialModel(ModelPart root) {
        super(root, Demon.BELIAL);
        this.chariot = part("chariot");
        this.wheels = new ModelPart[]{part("wheel_left"), part("wheel_right")};
        for (int i = 0; i < FLAMES; i++) {
            flames[i] = part("flame_" + (i + 1));
        }
        // índice 0 = anjo da esquerda, 1 = anjo da direita
        this.heads = new ModelPart[]{part("angel_left_head"), part("angel_right_head")};
        this.halos = new ModelPart[]{part("angel_left_halo"), part("angel_right_halo")};
        this.wingsLeft = new ModelPart[]{part("angel_left_wing_l"), part("angel_right_wing_l")};
        this.wingsRight = new ModelPart[]{part("angel_left_wing_r"), part("angel_right_wing_r")};
        this.upperWingsLeft = new ModelPart[]{part("angel_left_wing_l2"), part("angel_right_wing_l2")};
        this.upperWingsRight = new ModelPart[]{part("angel_left_wing_r2"), part("angel_right_wing_r2")};
    }

    @Override
    protected void animate(float t, float headYaw) {
        float call = call(t);

        // o carro inteiro sobe e desce devagar
        chariot.y += Mth.sin(t * 0.06F) * 1.2F;

        // rodas girando continuamente
        for (ModelPart w : wheels) {
            // Assigned rather than added, so the base rotation is replaced and the angle keeps
            // growing with time.
            w.xRot = t * 0.15F;
        }

        // chamas tremulando, cada uma fora de fase com a vizinha; o chamado estica todas
        for (int i = 0; i < FLAMES; i++) {
            // Ranges over about 0.4 to 1.2. The per-index phase of 1.7 rad keeps neighbouring
            // flames from peaking together.
            float flicker = 0.8F + 0.3F * Mth.sin(t * 0.5F + i * 1.7F) + 0.1F * Mth.sin(t * 1.3F + i);
            // esticam pra cima em vez de crescer pros lados
            flames[i].yScale = flicker * (1.0F + 0.6F * call);
            // Flames narrow as they grow: flicker 1.2 gives 0.93 and 0.4 gives 1.01.
            flames[i].xScale = flames[i].zScale = 1.05F - 0.1F * flicker;
        }

        // halos girando devagar, um e outro em sentidos contrários
        for (int i = 0; i < halos.length; i++) {
            // Adds to the reset base angle, so the turn grows without limit; the left halo turns
            // 0.05 rad per tick and the right one −0.04.
            halos[i].yRot += t * (i == 0 ? 0.05F : -0.04F);
        }

        // asas de cada anjo: batida lenta nas de baixo (abrem no chamado), tremor nas de
        // cima; espelhadas (+/-)
        float flap = Mth.sin(t * 0.08F) * 0.12F + 0.35F * call;
        float twitch = Mth.sin(t * 0.21F) * 0.15F;
        // Fixed at 2 because every wing array holds exactly one part per angel.
        for (int i = 0; i < 2; i++) {
            wingsLeft[i].yRot += flap;
            wingsRight[i].yRot -= flap;
            upperWingsLeft[i].zRot -= twitch;
            upperWingsRight[i].zRot += twitch;
        }

        // cabeças seguem o olhar do mob e inclinam devagar; no chamado levantam
        // (pitch pra cima)
        float sway = Mth.sin(t * 0.02F) * 0.28F;
        for (int i = 0; i < heads.length; i++) {
            heads[i].yRot += headYaw;
            // Seeds 5 and 6 give each head its own twitch period and phase.
            heads[i].zRot += sway + twitch(t, 5 + i);
            // Pitch is negative upward.
            heads[i].xRot -= 0.2F * call;
        }
    }
}
