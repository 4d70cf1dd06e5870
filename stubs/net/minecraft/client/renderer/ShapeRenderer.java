// Stand-in for Minecraft's ShapeRenderer: outlines a voxel shape; the stand-in draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.shapes.VoxelShape;

public final class ShapeRenderer {
    private ShapeRenderer() {
    }

    public static void renderShape(PoseStack pose, VertexConsumer consumer, VoxelShape shape, double x, double y,
            double z, int color) {
    }
}
