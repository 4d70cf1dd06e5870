package com.ralrotec.occultae.client.model;

import com.ralrotec.occultae.conclave.Demon;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Modelo de Bune: três cabeças (cão, homem e grifo) em pescoços próprios, cauda em
 * três segmentos e asas.
 */
public final class BuneModel extends DemonModel {

    /** Período do olhar fixo, em ticks (~10s). */
    private static final int STARE_PERIOD = 200;
    /** Duração do olhar (~2s), uma fatia do período maior. */
    private static final int STARE_TICKS = 40;

    /**
     * Field initializers run after the super constructor has filled the part map, so part()
     * already works here.
     */
    private final ModelPart[] necks = {part("neck_dog"), part("neck_man"), part("neck_griffin")};
    private final ModelPart[] heads = {part("head_dog"), part("head_man"), part("head_griffin")};
    private final ModelPart[] tail = {part("tail_1"), part("tail_2"), part("tail_3")};
    private final ModelPart wingLeft = part("wing_left");
    private final ModelPart wingRight = part("wing_right");
    private final ModelPart jawDog = part("jaw_dog");
    private final ModelPart jawGriffin = part("jaw_griffin");

    public BuneModel(ModelPart root) {
        super(root, Demon.BUNE);
    }

    @Override
    protected void animate(float t, float headYaw) {
        float call = call(t);

        // a cada período as três cabeças encaram juntas por ~2s, sem balançar; fora
        // disso, uma por vez ergue o pescoço (troca a cada segundo, com uma pausa
        // a cada volta)
        boolean staring = (t + STARE_PERIOD / 2) % STARE_PERIOD < STARE_TICKS;
        // One step per 20 ticks, cycling 0 to 3. Value 3 matches no neck, which gives the pause.
        int watcher = (int) (t / 20.0F) % 4;

        for (int i = 0; i < necks.length; i++) {
            float raise = (!staring && watcher == i) ? 0.3F : 0.0F;
            // erguem no chamado (pitch é negativo pra cima)
            float rise = -0.4F * call;
            float sway = staring ? 0.0F : Mth.sin(t * 0.07F + i * 2.1F) * 0.05F;
            necks[i].xRot += -raise + rise + sway;
            // a cabeça compensa parte do ângulo do pescoço
            heads[i].xRot += raise * 0.6F + 0.25F * call;

            // encarando, seguem o olhar por inteiro; senão só pela metade, mais um
            // balanço vagaroso
            heads[i].yRot += staring ? headYaw : headYaw * 0.5F + Mth.sin(t * 0.05F + i * 1.9F) * 0.25F;
            heads[i].zRot += twitch(t, 9 + i);
        }
        // mandíbulas do cão e do grifo abrem em ritmos próprios e no chamado
        jawDog.xRot += 0.35F * Math.max(0.0F, Mth.sin(t * 0.11F)) + 0.4F * call;
        jawGriffin.xRot += 0.3F * Math.max(0.0F, Mth.sin(t * 0.13F + 2.0F)) + 0.4F * call;

        // cauda abanando, cada segmento atrasado em relação ao anterior
        for (int i = 0; i < tail.length; i++) {
            // Each segment lags the previous one by 0.8 rad, so the swing travels down the tail.
            tail[i].yRot += Mth.sin(t * 0.09F - i * 0.8F) * 0.18F;
        }

        // asas lentas, recolhidas no chamado
        float flap = Mth.sin(t * 0.06F) * 0.15F - 0.3F * call;
        wingLeft.zRot += flap;
        wingRight.zRot -= flap;
    }
}
