package com.ralrotec.occultae.client;

import com.ralrotec.occultae.block.ConclaveThroneBlockEntity;
import com.ralrotec.occultae.client.model.BelialModel;
import com.ralrotec.occultae.client.model.BuneModel;
import com.ralrotec.occultae.client.model.DemonModel;
import com.ralrotec.occultae.client.model.GlasyaLabolasModel;
import com.ralrotec.occultae.client.model.MarbasModel;
import com.ralrotec.occultae.client.model.PaimonModel;
import com.ralrotec.occultae.client.model.ZaganModel;
import com.ralrotec.occultae.conclave.Demon;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** The throne's presence: the summoned demon, slowly turning, or the sigil while it waits. */
public class ConclaveThroneRenderer implements BlockEntityRenderer<ConclaveThroneBlockEntity, ConclaveThroneRenderer.State> {
    /** One full body-turn: forty seconds. */
    private static final float TURN_TICKS = 20 * 40f;
    /** The head's rein: the nearest player is followed within this left or right. */
    private static final float HEAD_LIMIT = 1.2217305f;

    /** Hand-fitted per demon. */
    private static final Map<Demon, Float> SCALES = Map.of(
            Demon.PAIMON, 0.75f,
            Demon.BELIAL, 1f,
            Demon.BUNE, 0.85f,
            Demon.GLASYA_LABOLAS, 1f,
            Demon.MARBAS, 0.9f,
            Demon.ZAGAN, 0.9f);

    /** Everything one frame needs: the pose, or the sigil to hang. */
    public static final class State extends BlockEntityRenderState {
        /**
         * The state object is reused across frames, so extractRenderState resets demon and sigil
         * before filling them.
         */
        @Nullable Demon demon;
        float time;
        float body;
        float head;
        boolean sigilFloating;
        final ItemStackRenderState sigil = new ItemStackRenderState();
    }

    private final Map<Demon, DemonModel> models = new EnumMap<>(Demon.class);
    private final ItemModelResolver items;
    private final Map<ConclaveThroneBlockEntity, Float> headYaw = new WeakHashMap<>();

    public ConclaveThroneRenderer(BlockEntityRendererProvider.Context context) {
        models.put(Demon.PAIMON, new PaimonModel(context.bakeLayer(DemonModel.layer(Demon.PAIMON))));
        models.put(Demon.BELIAL, new BelialModel(context.bakeLayer(DemonModel.layer(Demon.BELIAL))));
        models.put(Demon.BUNE, new BuneModel(context.bakeLayer(DemonModel.layer(Demon.BUNE))));
        models.put(Demon.GLASYA_LABOLAS, new GlasyaLabolasModel(context.bakeLayer(DemonModel.layer(Demon.GLASYA_LABOLAS))));
        models.put(Demon.MARBAS, new MarbasModel(context.bakeLayer(DemonModel.layer(Demon.MARBAS))));
        models.put(Demon.ZAGAN, new ZaganModel(context.bakeLayer(DemonModel.layer(Demon.ZAGAN))));
        items = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ConclaveThroneBlockEntity throne, State state, float partialTicks,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(throne, state, partialTicks, cameraPosition, breakProgress);
        // These are cleared first, so a throne that has lost its demon or sigil draws nothing
        // stale.
        state.demon = null;
        state.sigil.clear();
        // With no level, the state stays cleared and nothing is drawn.
        if (throne.getLevel() == null) return;
        state.time = throne.getLevel().getGameTime() + partialTicks;

        // The live pact if there is one, the previewed sigil otherwise.
        var shown = throne.pact() != null ? throne.pact() : throne.preview();
        // A demon with no baked model falls back to showing the sigil.
        if (shown != null && models.containsKey(shown)) {
            state.demon = shown;
            // The body angle grows without bound: time / 800 × 2π. At tick 200 this is a quarter
            // turn (π/2).
            state.body = state.time / TURN_TICKS * Mth.TWO_PI;
            state.head = headYaw(throne, state.body);
        } else {
            // No demon to show: hang the sigil instead.
            var sigil = throne.sigil();
            // The sigil floats only when a pact exists but its demon has no model. Otherwise it
            // lies flat.
            state.sigilFloating = throne.pact() != null;
            items.updateForTopItem(state.sigil, sigil, ItemDisplayContext.FIXED, throne.getLevel(), null, 0);
        }
    }

    /** The head turns to the nearest player when they stand within its reach — in model space, mirrored. */
    private float headYaw(ConclaveThroneBlockEntity throne, float body) {
        var center = throne.getBlockPos().getCenter();
        float wanted = 0f;
        var player = throne.getLevel().getNearestPlayer(center.x, center.y, center.z, 32, false);
        if (player != null) {
            // Yaw toward it, taken out of the body's own turning.
            float toward = (float) Mth.atan2(-(player.getX() - center.x), -(player.getZ() - center.z));
            // The difference is wrapped to ±180°, so a player just across the ±π seam is not read
            // as nearly a full turn away.
            float relative = Mth.wrapDegrees((toward - body) * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD;
            // Beyond HEAD_LIMIT the head returns to centre; it is not clamped to the edge.
            wanted = Math.abs(relative) <= HEAD_LIMIT ? relative : 0f;
        }
        // Eased each frame: the head turns, it doesn't snap.
        float head = headYaw.getOrDefault(throne, wanted);
        // The head closes 10% of the gap each frame, so easing speed follows frame rate. For
        // example, going from 0 toward 1 rad gives 0.1, then 0.19.
        head += (wanted - head) * 0.1f;
        // The map is weak on its key, so entries for discarded block entities can be collected.
        headYaw.put(throne, head);
        return head;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.demon != null) {
            // Every demon in models must also be in SCALES. The unboxed lookup would otherwise
            // throw.
            submitDemon(state, models.get(state.demon), SCALES.get(state.demon), pose, collector);
            return;
        }
        if (state.sigil.isEmpty()) return;

        // The sigil: upright above the ring while summoned, turning and hovering; lying flat in the
        // ring otherwise.
        int light = state.lightCoords;
        pose.pushPose();
        if (state.sigilFloating) {
            // The sigil bobs ±0.1 blocks with a period of about 75 ticks and spins 2° per tick,
            // one turn per 180 ticks.
            pose.translate(0.5, 1.9 + Math.sin(state.time / 12f) * 0.1, 0.5);
            pose.mulPose(Axis.YP.rotationDegrees(state.time * 2f));
            pose.scale(1.4f, 1.4f, 1.4f);
            // It uses full-bright light while summoned, the same value as the demon's glow layer.
            light = 15728880;
        } else {
            pose.translate(0.5, 0.9, 0.5);
            // Tipped 90° about X, it lies flat in the ring.
            pose.mulPose(Axis.XP.rotationDegrees(90f));
            pose.scale(0.6f, 0.6f, 0.6f);
        }
        state.sigil.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, 0);
        pose.popPose();
    }

    /** The demon: its model turning with the body yaw, at the hand-fitted scale, with a full-bright glow layer. */
    private void submitDemon(State state, DemonModel model, float scale, PoseStack pose, SubmitNodeCollector collector) {
        pose.pushPose();
        pose.translate(0.5, 0.875, 0.5);
        // The order matters: turn about the block centre first, then scale, then flip and offset
        // into model space.
        pose.mulPose(Axis.YP.rotation(state.body));
        pose.scale(scale, scale, scale);
        pose.scale(-1f, -1f, 1f);            // entity models are built upside down
        pose.translate(0, -1.501, 0);        // the model's origin sits 1.5 blocks above its feet
        var poseSet = new DemonModel.Pose(state.time, -state.head); // model-space mirror of the live turn
        collector.submitModel(model, poseSet, pose, RenderTypes.entityCutout(model.texture()),
                state.lightCoords, OverlayTexture.NO_OVERLAY, 0, state.breakProgress);
        // The glow pass ignores world light and gets no break overlay.
        collector.submitModel(model, poseSet, pose, RenderTypes.eyes(model.glow()),
                15728880, OverlayTexture.NO_OVERLAY, 0, null);
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(ConclaveThroneBlockEntity throne) {
        // Room for the demon above and around the throne.
        return new AABB(throne.getBlockPos()).inflate(2, 0, 2).expandTowards(0, 3, 0);
    }

    public int getViewDistance() {
        return 96;
    }
}
