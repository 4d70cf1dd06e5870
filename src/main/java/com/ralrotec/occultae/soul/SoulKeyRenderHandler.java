/*
 * Renders soul keys for AE2's client. GUI slots draw the mob icon directly. The state-based path
 * turns the key into its type's spawn-egg stack and forwards state class, state creation,
 * extraction and submission to one owned ItemKeyRenderer. The tooltip holds only the key's display
 * name.
 */
package com.ralrotec.occultae.soul;

import appeng.api.stacks.AEItemKey;
import appeng.client.api.AEKeyRenderer;
import appeng.client.renderer.keytypes.ItemKeyRenderer;

import com.ralrotec.occultae.client.MobIconRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Client-side soul key rendering: draws the mob icon in GUIs and delegates
 * item rendering of the mob's spawn egg to AE2's item key renderer.
 */
public final class SoulKeyRenderHandler implements AEKeyRenderer<SoulKey, ItemStackRenderState> {

    /**
     * All soul keys share this one delegate. It also creates the state objects, so extract and
     * submit always get states of its own class.
     */
    private final ItemKeyRenderer items = new ItemKeyRenderer();

    /** The icon a soul renders as: the mob's spawn egg. */
    static ItemStack icon(SoulKey key) {
        return MobIconRenderer.eggIcon(key.entityType());
    }

    @Override
    public void drawInGui(Minecraft minecraft, GuiGraphicsExtractor graphics,
            int x, int y, SoulKey key) {
        MobIconRenderer.draw(graphics, key.entityType(), x, y);
    }

    @Override
    public Class<ItemStackRenderState> stateClass() {
        return items.stateClass();
    }

    @Override
    public ItemStackRenderState createState() {
        return items.createState();
    }

    @Override
    public void extract(ItemStackRenderState state, SoulKey key, Level level, int tick) {
        // Each extract call builds a fresh spawn-egg stack and wraps it as an item key before
        // handing it to the delegate.
        items.extract(state, AEItemKey.of(icon(key)), level, tick);
    }

    @Override
    public void submit(PoseStack poseStack, ItemStackRenderState state,
            SubmitNodeCollector collector, int lightCoords) {
        items.submit(poseStack, state, collector, lightCoords);
    }

    @Override
    public List<Component> getTooltip(SoulKey key) {
        return List.of(key.getDisplayName());
    }
}
