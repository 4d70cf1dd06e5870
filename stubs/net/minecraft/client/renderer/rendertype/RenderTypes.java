// Stand-in for Minecraft's RenderTypes: the render types the mod draws with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/**
 * Keeps only a name and texture, unlike Minecraft's full render setup.
 */
public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType eyes(Identifier texture) {
        return new RenderType("eyes", texture);
    }

    public static RenderType lines() {
        return new RenderType("lines", null);
    }

    public static RenderType translucentMovingBlock() {
        return new RenderType("translucent_moving_block", null);
    }
}
