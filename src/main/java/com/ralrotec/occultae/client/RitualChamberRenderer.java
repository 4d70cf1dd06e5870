/*
 * Renders the ritual chamber's evolution effect in two steps. extractRenderState copies the
 * progress, the game time, resolved item models for the consumed icons, and the target chamber
 * item into a reusable State. submit then places those models with pose transforms. A progress of
 * -1 in the state means nothing is drawn. As progress rises from 0 to 1, the icons orbit closer
 * and faster and shrink, while the target item above the altar grows and spins faster.
 */
package com.ralrotec.occultae.client;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.RitualChamberBlockEntity;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Renders an evolving ritual chamber: the consumed mob icons orbit the altar, closing in and
 * speeding up with progress, while the target chamber hovers above it and grows.
 */
public class RitualChamberRenderer
        implements BlockEntityRenderer<RitualChamberBlockEntity, RitualChamberRenderer.State> {
    private final ItemModelResolver items;

    public static final class State extends BlockEntityRenderState {
        /**
         * -1 means there is no evolution to draw. Time is the game time in ticks plus the partial
         * tick.
         */
        float progress = -1.0F;
        float time;
        final List<ItemStackRenderState> icons = new ArrayList<>();
        final ItemStackRenderState target = new ItemStackRenderState();
    }

    public RitualChamberRenderer(BlockEntityRendererProvider.Context context) {
        items = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
            RitualChamberBlockEntity chamber,
            State state,
            float partialTicks,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(
                chamber,
                state,
                partialTicks,
                cameraPosition,
                breakProgress
        );
        // A negative progress from the chamber means it is not evolving. Icons and target are
        // cleared first so an idle chamber keeps no leftovers from an earlier frame.
        state.progress = chamber.evolutionProgress(partialTicks);
        state.icons.clear();
        state.target.clear();
        // A missing level is treated like no evolution, because the time and model lookups below
        // need it.
        if (state.progress < 0.0F || chamber.getLevel() == null) {
            state.progress = -1.0F;
            return;
        }
        state.time = chamber.getLevel().getGameTime() + partialTicks;
        List<ItemStack> icons = chamber.evolutionIcons();
        for (int i = 0; i < icons.size(); i++) {
            ItemStackRenderState icon = new ItemStackRenderState();
            // The final argument is the icon's index, and 99 for the target, so each submitted
            // model gets its own value.
            items.updateForTopItem(
                    icon,
                    icons.get(i),
                    ItemDisplayContext.FIXED,
                    chamber.getLevel(),
                    null,
                    i
            );
            state.icons.add(icon);
        }
        ChamberTier target = chamber.evolutionTarget();
        // With no target, state.target stays empty and submit skips it.
        if (target != null) {
            items.updateForTopItem(
                    state.target,
                    new ItemStack(ModRegistry.RITUAL_CHAMBER_ITEMS.get(target).get()),
                    ItemDisplayContext.FIXED,
                    chamber.getLevel(),
                    null,
                    99
            );
        }
    }

    @Override
    public void submit(
            State state,
            PoseStack pose,
            SubmitNodeCollector collector,
            CameraRenderState camera) {
        // This is the idle sentinel set during extraction.
        if (state.progress < 0.0F) {
            return;
        }
        float progress = state.progress;
        float time = state.time;
        // The orbit radius shrinks from 1.5 blocks at progress 0 to 0.15 at progress 1; at
        // progress 0.5 it is 0.825.
        float radius = 0.15F + 1.35F * (1.0F - progress);
        // The rotation is in degrees per tick: 3 at progress 0, 28 at progress 1. The squared term
        // keeps the speed-up mostly near the end.
        float spin = time * (3.0F + 25.0F * progress * progress);
        for (int i = 0; i < state.icons.size(); i++) {
            // Icons are spaced evenly around the circle; with four icons they sit 90 degrees
            // apart.
            float angle = (float) Math.toRadians(spin + i * 360.0F / state.icons.size());
            pose.pushPose();
            // The orbit is centred on the block and rises from 1.25 to 1.6 blocks high with
            // progress. A bob of ±0.08 is added, with each icon's phase offset by its index.
            pose.translate(
                    0.5 + Math.cos(angle) * radius,
                    1.25 + progress * 0.35 + Math.sin(time / 6.0F + i) * 0.08,
                    0.5 + Math.sin(angle) * radius
            );
            // Icon scale drops from 0.45 at progress 0 to 0.135 at progress 1.
            float scale = 0.45F * (1.0F - 0.70F * progress);
            pose.scale(scale, scale, scale);
            pose.mulPose(Axis.YP.rotationDegrees(time * 4.0F + i * 30));
            // Full-bright light so the icons glow regardless of surroundings.
            state.icons.get(i).submit(
                    pose,
                    collector,
                    15728880,
                    OverlayTexture.NO_OVERLAY,
                    0
            );
            pose.popPose();
        }
        if (!state.target.isEmpty()) {
            pose.pushPose();
            // The target hovers at 1.55 blocks with a ±0.05 bob. Its scale grows from 0.15 to
            // 0.70, and its spin rises from 6 to 24 degrees per tick.
            pose.translate(0.5, 1.55 + Math.sin(time / 8.0F) * 0.05, 0.5);
            float scale = 0.15F + 0.55F * progress;
            pose.scale(scale, scale, scale);
            pose.mulPose(Axis.YP.rotationDegrees(time * (6.0F + 18.0F * progress)));
            // A fixed 15-degree tilt, applied after the spin.
            pose.mulPose(Axis.XP.rotationDegrees(15.0F));
            state.target.submit(
                    pose,
                    collector,
                    15728880,
                    OverlayTexture.NO_OVERLAY,
                    0
            );
            pose.popPose();
        }
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // Keeps the effect drawn when the block itself is out of view, since the orbit and the
        // hovering target reach well outside the block's own cube.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(RitualChamberBlockEntity chamber) {
        // Culling uses the chamber's own bounds instead of a single block.
        return chamber.renderBounds();
    }
}
