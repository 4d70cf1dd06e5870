// Stand-in for Minecraft's EntityRenderState: what an entity renderer extracts for a frame.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

public class EntityRenderState {
    /** A patch of ground shadow under the entity. */
    public record ShadowPiece(float relativeX, float relativeY, float relativeZ, float alpha) {
    }

    @Nullable
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public int lightCoords;
    public int outlineColor;
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();
}
