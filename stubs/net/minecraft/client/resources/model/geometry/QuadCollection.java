// Stand-in for Minecraft's QuadCollection: a baked model's quads, unculled and per culling face.
package net.minecraft.client.resources.model.geometry;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public class QuadCollection {
    private final List<BakedQuad> unculled;
    private final Map<Direction, List<BakedQuad>> culled;

    public QuadCollection(List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled) {
        this.unculled = unculled;
        this.culled = culled;
    }

    public List<BakedQuad> getQuads(@Nullable Direction face) {
        return face == null ? unculled : culled.getOrDefault(face, List.of());
    }
}
