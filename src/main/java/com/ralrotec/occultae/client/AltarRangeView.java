/*
 * Keeps a client-side set of reliquary positions whose harvest area should be outlined, and draws
 * those outlines every frame. toggle flips a position in or out of the set, and isShown reports
 * whether it is in. The render handler runs after translucent blocks and draws each listed
 * reliquary's harvestArea as lines relative to the camera. A position whose block entity is no
 * longer a SoulReliquaryBlockEntity is skipped but stays in the set.
 */
package com.ralrotec.occultae.client;

import com.ralrotec.occultae.block.SoulReliquaryBlockEntity;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Client-only: outlines the harvest area of the reliquaries whose range the player switched on
 * in their screen. The flag stays until it is switched off again.
 */
@EventBusSubscriber(modid = "occultae", value = Dist.CLIENT)
public final class AltarRangeView {

    /**
     * The ARGB colour passed to ShapeRenderer for every outline line.
     */
    private static final int COLOR = 0xFF8EF4E2;
    /**
     * Static client state: only toggle removes an entry, so nothing here clears the set when the
     * level changes.
     */
    private static final Set<BlockPos> SHOWN = new HashSet<>();

    private AltarRangeView() {
    }

    public static void toggle(BlockPos pos) {
        // remove returns false when the position was absent, so the same call adds it then; one
        // call shows an area and the next hides it. The immutable copy is stored because a mutable
        // BlockPos changed later would no longer match its hash in the set.
        if (!SHOWN.remove(pos)) {
            SHOWN.add(pos.immutable());
        }
    }

    public static boolean isShown(BlockPos pos) {
        return SHOWN.contains(pos);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent.AfterTranslucentBlocks event) {
        Level level = Minecraft.getInstance().level;
        // No level, or no reliquary toggled: return before fetching a line buffer.
        if (level == null || SHOWN.isEmpty()) {
            return;
        }
        // The boxes are in world coordinates; passing the negated camera position moves them into
        // the camera-relative space the pose stack draws in.
        Vec3 camera = event.getLevelRenderState().cameraRenderState.pos;
        VertexConsumer lines = Minecraft.getInstance().renderBuffers().bufferSource().getBuffer(RenderTypes.lines());
        // One buffer is used for every outline in the set, so a frame with three toggled
        // reliquaries draws three boxes into it.
        for (BlockPos pos : SHOWN) {
            // The radius on the client is the one the server synced with the filter.
            if (level.getBlockEntity(pos) instanceof SoulReliquaryBlockEntity reliquary) {
                // Shapes.create turns the block entity's AABB into a shape; its outline is the
                // box's twelve edges.
                ShapeRenderer.renderShape(event.getPoseStack(), lines, Shapes.create(reliquary.harvestArea()),
                        -camera.x, -camera.y, -camera.z, COLOR);
            }
        }
    }
}
