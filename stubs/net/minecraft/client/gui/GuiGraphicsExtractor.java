// Stand-in for Minecraft's GuiGraphicsExtractor: draws nothing, but records every text, item and entity drawn (at its
// screen position after the pose), the tooltip set for the frame and the HUD layers drawn, so a run
// or test can read what a screen shows.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    public record DrawnText(String text, int x, int y, int color) {
    }

    public record DrawnItem(ItemStack stack, int x, int y) {
    }

    public record DrawnEntity(EntityRenderState state, int x0, int y0, int x1, int y1) {
    }

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();
    private final List<DrawnEntity> entities = new ArrayList<>();
    private List<String> tooltip = List.of();
    private final List<Identifier> layers = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Every text drawn so far, in drawing order. */
    public List<DrawnText> texts() {
        return texts;
    }

    /** Every non-empty item drawn so far, in drawing order. */
    public List<DrawnItem> items() {
        return items;
    }

    /** Every entity drawn into a screen box so far, in drawing order. */
    public List<DrawnEntity> entities() {
        return entities;
    }

    /** The HUD layers drawn this frame, in order. */
    public List<Identifier> layers() {
        return layers;
    }

    /** The lines of the tooltip set for this frame (empty if none). */
    public List<String> tooltip() {
        return tooltip;
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // Like the game, a colour with zero alpha draws nothing.
        if ((color >>> 24) == 0) {
            return;
        }
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        texts.add(new DrawnText(text, Math.round(at.x), Math.round(at.y), color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.getText(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        centeredText(font, text.getText(), x, y, color);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip = List.of(text.getString());
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        tooltip = lines.stream().map(FormattedCharSequence::getText).toList();
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip = lines.stream().map(Component::getString).toList();
    }

    public void nextStratum() {
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight) {
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            Vector2f at = pose.transformPosition(x, y, new Vector2f());
            items.add(new DrawnItem(stack.copy(), Math.round(at.x), Math.round(at.y)));
        }
    }

    public void fakeItem(ItemStack stack, int x, int y) {
        item(stack, x, y);
    }

    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
            @Nullable Quaternionf cameraOrientation, int x0, int y0, int x1, int y1) {
        entities.add(new DrawnEntity(state, x0, y0, x1, y1));
    }
}
