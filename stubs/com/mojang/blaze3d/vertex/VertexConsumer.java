// Stand-in for Blaze3D's VertexConsumer: where geometry is written; the stand-in draws nothing.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;

public interface VertexConsumer {
    void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance);
}
