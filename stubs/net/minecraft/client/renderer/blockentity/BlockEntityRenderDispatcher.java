// Stand-in for Minecraft's BlockEntityRenderDispatcher: the block entity renderers per type; a frame extracts and
// submits each block entity its renderer shows from the camera (drawing nothing, but noting whose pieces were submitted).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();
    private final List<BlockPos> submitted = new ArrayList<>();

    /** The renderers built from the registered providers (the loader builds them, as the game does when resources load). */
    public void setRenderers(Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> built) {
        renderers.clear();
        renderers.putAll(built);
    }

    /** Where the last frame's submissions came from: a block entity's position once per piece its renderer submitted. */
    public List<BlockPos> submitted() {
        return submitted;
    }

    public void render(Iterable<BlockEntity> blockEntities, CameraRenderState camera, float partialTick) {
        // Cleared on each call, so the list holds only the most recent frame's submissions.
        submitted.clear();
        for (BlockEntity blockEntity : blockEntities) {
            BlockEntityRenderer<?, ?> renderer = renderers.get(blockEntity.getType());
            if (renderer != null) {
                BlockPos pos = blockEntity.getBlockPos();
                render(renderer, blockEntity, camera, partialTick, new SubmitNodeCollector() {
                    @Override
                    public void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer geometry) {
                        submitted.add(pos);
                        SubmitNodeCollector.super.submitCustomGeometry(pose, renderType, geometry);
                    }

                    @Override
                    public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType renderType,
                            int lightCoords, int overlayCoords, int tintColor,
                            ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
                        submitted.add(pos);
                        SubmitNodeCollector.super.submitModel(model, state, pose, renderType, lightCoords, overlayCoords,
                                tintColor, crumblingOverlay);
                    }

                    @Override
                    public void submitItem(PoseStack pose, ItemStack stack, ItemDisplayContext displayContext, int lightCoords) {
                        submitted.add(pos);
                    }

                    @Override
                    public void submitEntity(PoseStack pose, EntityRenderState state) {
                        submitted.add(pos);
                    }
                });
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity, S extends BlockEntityRenderState> void render(
            BlockEntityRenderer<T, S> renderer, BlockEntity blockEntity, CameraRenderState camera, float partialTick,
            SubmitNodeCollector collector) {
        T entity = (T) blockEntity;
        // Distance from the camera is the only test here: the bounding box and the off-screen flag
        // are never checked against a view frustum, as the game checks them.
        if (!renderer.shouldRender(entity, camera.pos)) {
            return;
        }
        S state = renderer.createRenderState();
        // No crumbling overlay is ever passed, unlike the game, which passes one while the block
        // is being mined.
        renderer.extractRenderState(entity, state, partialTick, camera.pos, null);
        BlockPos pos = entity.getBlockPos();
        PoseStack pose = new PoseStack();
        pose.translate(pos.getX() - camera.pos.x, pos.getY() - camera.pos.y, pos.getZ() - camera.pos.z);
        renderer.submit(state, pose, collector, camera);
    }
}
