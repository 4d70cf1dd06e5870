// Stand-in for Minecraft's VoxelShape: a union of boxes in block-local units (0..1).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /** Drops boxes that lie wholly inside another box of the union. */
    public VoxelShape optimize() {
        List<AABB> kept = new ArrayList<>();
        for (AABB box : boxes) {
            if (kept.stream().noneMatch(other -> encloses(other, box))) {
                kept.removeIf(other -> encloses(box, other));
                kept.add(box);
            }
        }
        return new VoxelShape(kept);
    }

    private static boolean encloses(AABB outer, AABB inner) {
        return outer.minX <= inner.minX && outer.minY <= inner.minY && outer.minZ <= inner.minZ
                && outer.maxX >= inner.maxX && outer.maxY >= inner.maxY && outer.maxZ >= inner.maxZ;
    }
}
