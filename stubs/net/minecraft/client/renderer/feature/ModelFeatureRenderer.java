// Stand-in for Minecraft's ModelFeatureRenderer: only its crumbling (block-breaking) overlay data.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }
}
