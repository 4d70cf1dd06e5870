// Stand-in for Minecraft's ShapeRenderer: outlines a voxel shape; the stand-in draws nothing but keeps the boxes outlined
// in the current frame (moved by the offset, so relative to the camera) for a run or test to read.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ShapeRenderer {
    private static final List<AABB> OUTLINED = new ArrayList<>();

    private ShapeRenderer() {
    }

    public static void renderShape(PoseStack pose, VertexConsumer consumer, VoxelShape shape, double x, double y,
            double z, int color) {
        shape.toAabbs().forEach(box -> OUTLINED.add(box.move(x, y, z)));
    }

    /** The boxes outlined since the current frame began. */
    public static List<AABB> outlined() {
        return List.copyOf(OUTLINED);
    }

    /** A new frame begins: nothing is outlined yet. */
    public static void startFrame() {
        OUTLINED.clear();
    }
}
