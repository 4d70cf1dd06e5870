// Stand-in for Minecraft's BlockEntityRenderer (with NeoForge's bounding-box extension): extracts a
// render state from a block entity, then submits it; the stand-in draws nothing.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface BlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState> {
    /** Packed light of block light 15 and sky light 15: the stand-in level has no light engine. */
    int FULL_BRIGHT = 15 << 4 | 15 << 20;

    S createRenderState();

    default void extractRenderState(T blockEntity, S state, float partialTick, Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        state.blockPos = blockEntity.getBlockPos();
        state.blockState = blockEntity.getBlockState();
        // Minecraft reads the packed light at the block's position from the level; in this stub
        // every block entity gets the same value.
        state.lightCoords = FULL_BRIGHT;
        state.breakProgress = breakProgress;
    }

    void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera);

    default boolean shouldRenderOffScreen() {
        return false;
    }

    default int getViewDistance() {
        return 64;
    }

    default boolean shouldRender(T blockEntity, Vec3 cameraPosition) {
        BlockPos pos = blockEntity.getBlockPos();
        double dx = pos.getX() + 0.5 - cameraPosition.x;
        double dy = pos.getY() + 0.5 - cameraPosition.y;
        double dz = pos.getZ() + 0.5 - cameraPosition.z;
        double range = getViewDistance();
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    default AABB getRenderBoundingBox(T blockEntity) {
        return new AABB(blockEntity.getBlockPos());
    }
}
