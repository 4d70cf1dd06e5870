// Stand-in for Minecraft's SubmitNodeCollector: what renderers submit a frame's drawing to. The
// stand-in draws nothing: a submitted model is posed from its state and custom geometry is run
// against a vertex consumer that discards it; items and entities (the stand-in has no models for them) come as they are.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public interface SubmitNodeCollector {
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    default void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer) {
        renderer.render(pose.last(), (last, quad, instance) -> {
        });
    }

    default <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType renderType,
            int lightCoords, int overlayCoords, int tintColor,
            ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        model.setupAnim(state);
    }

    default void submitItem(PoseStack pose, ItemStack stack, ItemDisplayContext displayContext, int lightCoords) {
    }

    default void submitEntity(PoseStack pose, EntityRenderState state) {
    }
}
