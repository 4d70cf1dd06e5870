// Stand-in for Minecraft's BakedQuad: one baked face (four corner positions), its facing and tint index.
package net.minecraft.client.resources.model.geometry;

import java.util.List;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

public record BakedQuad(List<Vector3fc> positions, @Nullable Direction direction, int tintIndex) {
}
