// Stand-in for Blaze3D's RenderPipeline: a named pipeline a draw call selects.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
