// Stand-in for Minecraft's BlockEntityRenderDispatcher: the block entity renderers per type; a frame extracts and
// submits each block entity its renderer shows from the camera (drawing nothing).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();

    /** The renderers built from the registered providers (the loader builds them, as the game does when resources load). */
    public void setRenderers(Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> built) {
        renderers.clear();
        renderers.putAll(built);
    }

    public void render(Iterable<BlockEntity> blockEntities, CameraRenderState camera, float partialTick) {
        SubmitNodeCollector collector = new SubmitNodeCollector() {
        };
        for (BlockEntity blockEntity : blockEntities) {
            BlockEntityRenderer<?, ?> renderer = renderers.get(blockEntity.getType());
            if (renderer != null) {
                render(renderer, blockEntity, camera, partialTick, collector);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity, S extends BlockEntityRenderState> void render(
            BlockEntityRenderer<T, S> renderer, BlockEntity blockEntity, CameraRenderState camera, float partialTick,
            SubmitNodeCollector collector) {
        T entity = (T) blockEntity;
        if (!renderer.shouldRender(entity, camera.pos)) {
            return;
        }
        S state = renderer.createRenderState();
        renderer.extractRenderState(entity, state, partialTick, camera.pos, null);
        BlockPos pos = entity.getBlockPos();
        PoseStack pose = new PoseStack();
        pose.translate(pos.getX() - camera.pos.x, pos.getY() - camera.pos.y, pos.getZ() - camera.pos.z);
        renderer.submit(state, pose, collector, camera);
    }
}
