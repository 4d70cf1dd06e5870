// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type; the
// stand-in's consumers discard what they are given.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return (pose, quad, instance) -> {
            };
        }
    }
}
