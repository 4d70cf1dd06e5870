/*
 * Draws summon request keys for AE2. In GUIs, a soul is drawn through MobIconRenderer and a ritual
 * as a fake Summoner item stack. Outside GUIs, every call delegates to one wrapped
 * ItemKeyRenderer, fed with the same icon item: a spawn egg for souls, the Summoner item for
 * rituals. Because stateClass, createState, extract and submit all pass through to that delegate,
 * the render state it fills is the one it later submits. The tooltip holds only the key's display
 * name.
 */
package com.ralrotec.occultae.summoner;

import appeng.api.stacks.AEItemKey;
import appeng.client.api.AEKeyRenderer;
import appeng.client.renderer.keytypes.ItemKeyRenderer;

import com.ralrotec.occultae.ModRegistry;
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
 * Renders summon request keys: in GUIs souls are drawn by MobIconRenderer and rituals
 * as the Summoner item; elsewhere they render as an item (a spawn egg for souls).
 */
public final class SummonRequestKeyRenderHandler implements AEKeyRenderer<SummonRequestKey, ItemStackRenderState> {

    /**
     * This single delegate handles all non-GUI rendering.
     */
    private final ItemKeyRenderer items = new ItemKeyRenderer();

    private static ItemStack icon(SummonRequestKey what) {
        // Souls show their mob's spawn egg and rituals show the Summoner item.
        return what.target().soul()
            ? MobIconRenderer.eggIcon(what.soulType())
            : new ItemStack(ModRegistry.SUMMONER_ITEM.get());
    }

    @Override
    public void drawInGui(Minecraft minecraft, GuiGraphicsExtractor guiGraphics, int x, int y, SummonRequestKey what) {
        if (what.target().soul()) {
            MobIconRenderer.draw(guiGraphics, what.soulType(), x, y);
        } else {
            guiGraphics.fakeItem(icon(what), x, y);
        }
    }

    @Override
    public Class<ItemStackRenderState> stateClass() {
        // The state type must be the one the delegate's extract fills, or submit would receive a
        // state it cannot use.
        return items.stateClass();
    }

    @Override
    public ItemStackRenderState createState() {
        return items.createState();
    }

    @Override
    public void extract(ItemStackRenderState state, SummonRequestKey what, Level level, int seed) {
        // A fresh icon stack is built on every extract and wrapped as an item key, so the item
        // renderer draws it like any stored item.
        items.extract(state, AEItemKey.of(icon(what)), level, seed);
    }

    @Override
    public void submit(PoseStack poseStack, ItemStackRenderState state, SubmitNodeCollector collector, int packedLight) {
        items.submit(poseStack, state, collector, packedLight);
    }

    @Override
    public List<Component> getTooltip(SummonRequestKey what) {
        return List.of(what.getDisplayName());
    }
}
