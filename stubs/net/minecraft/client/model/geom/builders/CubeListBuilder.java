// Stand-in for Minecraft's CubeListBuilder: collects a part's boxes with texture offsets.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int u;
    private int v;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder mirror() {
        return mirror(true);
    }

    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return addBox(x, y, z, width, height, depth, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth,
            CubeDeformation deformation) {
        // Grows the bounds now and stores finished cubes, while Minecraft keeps cube definitions
        // that are baked later against the layer's texture size.
        cubes.add(new ModelPart.Cube(u, v, x - deformation.growX(), y - deformation.growY(), z - deformation.growZ(),
                x + width + deformation.growX(), y + height + deformation.growY(), z + depth + deformation.growZ(),
                mirror));
        return this;
    }

    List<ModelPart.Cube> cubes() {
        return cubes;
    }
}
