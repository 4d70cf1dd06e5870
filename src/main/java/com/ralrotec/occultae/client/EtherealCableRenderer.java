/*
 * Draws the Third Eye's view of a cable with standalone block models tinted by the cable's status.
 * `register` must add the six piece models during model registration, or `getStandaloneModel` has
 * nothing to return and `draw` skips the piece. Each frame, `extractRenderState` copies the dense
 * flag, the two neighbour masks and the status into `State`. `submit` then uses only that copy: it
 * draws the centre piece and, for each side, an arm or a connection piece turned by `rotation` to
 * face that side. `shouldRender` hides everything while the Third Eye is off.
 */
package com.ralrotec.occultae.client;

import com.ralrotec.occultae.block.EtherealCableBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Draws the cable seen through the Third Eye: a centre piece, an arm toward each neighbouring cable
 * and a connection piece toward each neighbouring device.
 */
public class EtherealCableRenderer implements BlockEntityRenderer<EtherealCableBlockEntity,
        EtherealCableRenderer.State> {
    /**
     * Each key's path must match the path passed to `register` below, since the key resolves to
     * "occultae:" plus that path.
     */
    public static final StandaloneModelKey<QuadCollection> CENTER = key("block/ethereal_cable_center");
    public static final StandaloneModelKey<QuadCollection> ARM = key("block/ethereal_cable_arm");
    public static final StandaloneModelKey<QuadCollection> CONNECTION = key("block/ethereal_cable_connection");
    public static final StandaloneModelKey<QuadCollection> DENSE_CENTER =
            key("block/ethereal_cable_dense_center");
    public static final StandaloneModelKey<QuadCollection> DENSE_ARM =
            key("block/ethereal_cable_dense_arm");
    public static final StandaloneModelKey<QuadCollection> DENSE_CONNECTION =
            key("block/ethereal_cable_dense_connection");

    // Translucent tint per status, indexed by ordinal.
    private static final int[] COLORS = {0x99FF7373, 0x99D9CCFF, 0x99FFBF59};

    /** Everything one frame needs: the encoded neighbourhood and the layer's own health. */
    public static final class State extends BlockEntityRenderState {
        /**
         * Picks the dense variant of every piece.
         */
        boolean dense;
        /**
         * Bit (1 << direction ordinal) is set for each side with a neighbouring cable.
         */
        int cables;
        /**
         * Same bit layout, for sides with a neighbouring device.
         */
        int devices;
        /**
         * Defaults to ONLINE until the first extraction fills it.
         */
        EtherealCableBlockEntity.Status status = EtherealCableBlockEntity.Status.ONLINE;
    }

    @SuppressWarnings("unused") // the context is what the engine hands every renderer
    public EtherealCableRenderer(BlockEntityRendererProvider.Context context) {
    }

    private static StandaloneModelKey<QuadCollection> key(String path) {
        return new StandaloneModelKey<>(() -> "occultae:" + path);
    }

    /** Registers the cable pieces as standalone models. */
    public static void register(ModelEvent.RegisterStandalone event) {
        register(event, CENTER, "block/ethereal_cable_center");
        register(event, ARM, "block/ethereal_cable_arm");
        register(event, CONNECTION, "block/ethereal_cable_connection");
        register(event, DENSE_CENTER, "block/ethereal_cable_dense_center");
        register(event, DENSE_ARM, "block/ethereal_cable_dense_arm");
        register(event, DENSE_CONNECTION, "block/ethereal_cable_dense_connection");
    }

    private static void register(ModelEvent.RegisterStandalone event, StandaloneModelKey<QuadCollection> key, String path) {
        event.register(key, SimpleUnbakedStandaloneModel.quadCollection(
                Identifier.fromNamespaceAndPath("occultae", path)));
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(EtherealCableBlockEntity cable, State state, float partialTick,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(cable, state, partialTick, cameraPosition, breakProgress);
        // Copied here so that `submit` reads only the render state and never the block entity.
        state.dense = cable.isDense();
        state.cables = cable.cableMask();
        state.devices = cable.deviceMask();
        state.status = cable.status();
    }

    /** The layer is visible only while the Third Eye is active. */
    @Override
    public boolean shouldRender(EtherealCableBlockEntity cable, Vec3 cameraPos) {
        // The Third Eye check comes first; the engine's own visibility check must also pass.
        return ThirdEyeState.active() && BlockEntityRenderer.super.shouldRender(cable, cameraPos);
    }

    public int getViewDistance() {
        return 32;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        var models = Minecraft.getInstance().getModelManager();
        int color = COLORS[state.status.ordinal()];
        // NORTH gives the identity rotation, so the centre piece is drawn as modelled.
        draw(pose, collector,
                models.getStandaloneModel(state.dense ? DENSE_CENTER : CENTER), Direction.NORTH, color);
        for (var side : Direction.values()) {
            // Direction ordinals run DOWN, UP, NORTH, SOUTH, WEST, EAST, so NORTH is bit 4 and a
            // cable mask of 4 draws only a north arm.
            int bit = 1 << side.ordinal();
            // When a side has both bits, the cable bit wins and no connection piece is drawn
            // there.
            if ((state.cables & bit) != 0) {
                draw(pose, collector,
                        models.getStandaloneModel(state.dense ? DENSE_ARM : ARM), side, color);
            } else if ((state.devices & bit) != 0) {
                draw(pose, collector,
                        models.getStandaloneModel(state.dense ? DENSE_CONNECTION : CONNECTION),
                        side, color);
            }
        }
    }

    private static void draw(PoseStack pose, SubmitNodeCollector collector,
                             @Nullable QuadCollection model, Direction side, int color) {
        // Skips a piece whose model did not load instead of failing.
        if (model == null) return;
        pose.pushPose();
        // The rotation turns about the block's centre rather than its corner, so the piece stays
        // inside its own block.
        pose.translate(0.5, 0.5, 0.5);
        pose.mulPose(rotation(side));
        pose.translate(-0.5, -0.5, -0.5);
        collector.submitCustomGeometry(pose, RenderTypes.translucentMovingBlock(), (last, consumer) -> {
            // One instance shared by every quad in the call.
            var instance = new QuadInstance();
            instance.setColor(color);
            instance.setLightCoords(15728880);
            instance.setOverlayCoords(OverlayTexture.NO_OVERLAY);
            // Quads with no face are emitted first, then each face's quads; none are culled
            // against neighbours.
            for (var quad : model.getQuads(null)) {
                consumer.putBakedQuad(last, quad, instance);
            }
            for (var face : Direction.values()) {
                for (var quad : model.getQuads(face)) {
                    consumer.putBakedQuad(last, quad, instance);
                }
            }
        });
        pose.popPose();
    }

    /** The arm points north in its model; this turns it toward the faced side. */
    private static Quaternionf rotation(Direction side) {
        // UP and DOWN tip the north-pointing piece about the X axis, and the four horizontal sides
        // turn it about the Y axis.
        return switch (side) {
            case NORTH -> new Quaternionf();
            case SOUTH -> Axis.YP.rotationDegrees(180);
            case EAST -> Axis.YP.rotationDegrees(-90);
            case WEST -> Axis.YP.rotationDegrees(90);
            case UP -> Axis.XP.rotationDegrees(90);
            case DOWN -> Axis.XP.rotationDegrees(-90);
        };
    }
}
