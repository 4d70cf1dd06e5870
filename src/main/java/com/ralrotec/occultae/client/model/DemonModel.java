package com.ralrotec.occultae.client.model;

import com.ralrotec.occultae.conclave.Demon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Base dos modelos de demônio montados a partir dos ossos do JSON: guarda as partes
 * por nome, define textura e brilho, e anima em comum correntes, olhos e runas.
 */
public abstract class DemonModel extends Model<DemonModel.Pose> {

    /** Tempo do quadro e yaw da cabeça. */
    public record Pose(float time, float headYaw) {}

    /** Período do chamado, em ticks (~12s). */
    public static final int CALL_PERIOD = 240;

    /**
     * Length of the call in ticks, about 1.5 s. It must stay below CALL_PERIOD or every tick
     * counts as a call.
     */
    protected static final int CALL_TICKS = 30;

    private final Map<String, ModelPart> parts = new HashMap<>();
    /** Ossos {@code chain_*}: dobras da corrente, balançando devagar. */
    private final List<ModelPart> chains = new ArrayList<>();
    /** Ossos {@code eyes_*}: cada um pisca na própria fase. */
    private final List<ModelPart> eyes = new ArrayList<>();
    /** Osso {@code runes} (opcional): gira e paira. */
    private final ModelPart runes;
    private final Identifier texture;
    private final Identifier glow;

    protected DemonModel(ModelPart root, Demon demon) {
        super(root, RenderTypes::entityCutout);
        // cada osso vem depois do pai; bone[1] é o nome do pai, ou null se for filho da raiz
        for (String[] bone : JsonModelLoader.bones(demon.id())) {
            ModelPart p = bone[1] == null
                    ? root.getChild(bone[0])
                    : parts.get(bone[1]).getChild(bone[0]);
            parts.put(bone[0], p);
            if (bone[0].startsWith("chain_")) {
                chains.add(p);
            } else if (bone[0].startsWith("eyes_")) {
                eyes.add(p);
            }
        }
        // Throws here during construction when the model has no "root" bone.
        part("root"); // ausência vira erro na carga, não no quadro
        // Stays null when the model has no "runes" bone; animateCommon checks for this.
        runes = parts.get("runes");
        this.texture = Identifier.fromNamespaceAndPath("occultae", "textures/entity/" + demon.id() + ".png");
        this.glow = Identifier.fromNamespaceAndPath("occultae", "textures/entity/" + demon.id() + "_glow.png");
    }

    public static ModelLayerLocation layer(Demon demon) {
        return new ModelLayerLocation(Identifier.fromNamespaceAndPath("occultae", demon.id()), "main");
    }

    public Identifier texture() {
        return texture;
    }

    /** Textura de brilho do demônio. */
    public Identifier glow() {
        return glow;
    }

    protected final ModelPart part(String bone) {
        ModelPart p = parts.get(bone);
        if (p == null) {
            throw new IllegalStateException("osso '" + bone + "' não existe no modelo");
        }
        return p;
    }

    /** Animação específica do demônio, aplicada depois da comum. */
    protected abstract void animate(float time, float headYaw);

    /** Envelope do chamado: meia-onda de seno nos primeiros {@code CALL_TICKS} de cada período. */
    protected static float call(float time) {
        // The float remainder keeps the sign of time; for time ≥ 0 the phase is in [0, 240).
        float phase = time % CALL_PERIOD;
        // Example: phase 15 gives sin(π/2) = 1, the peak, and 0 at phase 0 and at 30.
        return phase < CALL_TICKS ? Mth.sin(Mth.PI * phase / CALL_TICKS) : 0.0F;
    }

    /** Cutucão de ±0,35 rad por 5 ticks, com período e sentido próprios de cada semente. */
    protected static float twitch(float time, int seed) {
        // Example: seed 7 gives a cycle of 409 ticks, shifted by 497 ticks so seeds do not line
        // up.
        int cycle = 150 + seed * 37;
        float c = (time + seed * 71) % cycle;
        if (c >= 5) {
            return 0f;
        }
        // The parity of completed cycles flips the direction on every cycle.
        int dir = ((int) ((time + seed * 71) / cycle) % 2 == 0) ? 1 : -1;
        return dir * 0.35f;
    }

    @Override
    public void setupAnim(Pose pose) {
        // Subclasses use += on these values; without a reset each frame the angles would pile up
        // from frame to frame.
        resetPose();
        allParts().forEach(p -> {
            p.zScale = 1.0F;
            p.yScale = 1.0F;
            p.xScale = 1.0F;
            p.visible = true;
        });
        // Common first, so the demon-specific animation can add to or overwrite it.
        animateCommon(pose.time());
        animate(pose.time(), pose.headYaw());
    }

    /**
     * Animação comum a todo demônio: correntes balançam, olhos piscam e runas giram e
     * pairam, cada osso numa fase dada pelo seu índice.
     */
    private void animateCommon(float time) {
        // dobras da corrente, cada uma na própria fase pro balanço não sincronizar
        for (int i = 0; i < chains.size(); i++) {
            ModelPart c = chains.get(i);
            // 1.37 rad per index keeps neighbouring chain links out of step.
            float phase = i * 1.37F;
            c.xRot += Mth.sin(time * 0.06F + phase) * 0.1F;
            c.zRot += Mth.sin(time * 0.045F + phase * 1.7F) * 0.14F;
        }
        // cada olho some por 3 ticks no próprio período e fase
        for (int i = 0; i < eyes.size(); i++) {
            int blinkCycle = 90 + i * 23;
            // Hidden while the remainder is below 3. Example: eye 0 disappears for 3 of every 90
            // ticks, eye 1 for 3 of every 113.
            eyes.get(i).visible = ((time + i * 41) % blinkCycle) >= 3;
        }
        // runas giram e pairam
        if (runes != null) {
            // Assigned, which replaces the bone's base yaw.
            runes.yRot = time * 0.025F;
            runes.y += Mth.sin(time * 0.05F) * 1.5F;
        }
    }
}
