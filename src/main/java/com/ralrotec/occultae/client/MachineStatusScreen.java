/*
 * Shows a status window for one machine's menu: a title and a one-pixel stripe tinted by data slot
 * 0, then the menu's text lines wrapped to fit. Below the text it draws controls that depend on
 * which block entity currently sits at the menu's position: one mode button for a lamp warden, or
 * a row of step buttons plus mode and clear buttons for a soul emitter. The block entity is looked
 * up again from the client level on each call to warden() or emitter(). A click is turned into a
 * numeric id and sent with handleInventoryButtonClick; the server side decides what each id does.
 */
package com.ralrotec.occultae.client;

import com.ralrotec.occultae.block.LampWardenBlockEntity;
import com.ralrotec.occultae.block.SoulEmitterBlockEntity;
import com.ralrotec.occultae.menu.MachineStatusMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Shared status readout for machines, with the extra buttons of lamp wardens and soul emitters. */
public class MachineStatusScreen extends AbstractContainerScreen<MachineStatusMenu> {
    /**
     * Window width. Both the constructor and the background fill use it, and the title is centred
     * on half of it.
     */
    private static final int WIDTH = 210;
    private static final int HEIGHT = 164;
    private static final int TEXT = 0xFFE4E4EC;
    private static final int DIM = 0xFF8E8EA2;
    private static final int RED = 0xFFE26D6D;
    /**
     * Stripe and title colours, one per tier. tierColor() clamps the tier, so a tier of 7 uses the
     * last entry and a tier of -1 uses the first.
     */
    private static final int[] TIER_COLORS = {0xFF8EF4E2, 0xFF7FB2FF, 0xFFFF8A4C, 0xFFC8A0F0};
    /**
     * Geometry shared by the warden mode button and the two wide emitter buttons, relative to the
     * window's top-left corner; BUTTON_Y is the same row as CLEAR_Y.
     */
    private static final int BUTTON_X = 12;
    private static final int BUTTON_Y = 140;
    private static final int BUTTON_W = 186;
    private static final int BUTTON_H = 14;
    /**
     * Step buttons sit side by side with a 2-pixel gap, so button i starts at x = 12 + i * 33.
     */
    private static final int STEP_W = 31;
    private static final int STEP_H = 14;
    private static final int STEP_GAP = 2;
    private static final int EMITTER_HEIGHT = 164;
    /**
     * Rows of the emitter controls. The text area for an emitter stops at 104, just above STEP_Y.
     */
    private static final int STEP_Y = 108;
    private static final int MODE_Y = 124;
    private static final int CLEAR_Y = 140;

    public MachineStatusScreen(MachineStatusMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
    }

    private int tierColor() {
        return TIER_COLORS[Mth.clamp(
                menu.data(0), 0, TIER_COLORS.length - 1)
        ];
    }

    /**
     * Returns null when there is no client or level. Both instanceof checks then give false, so
     * the screen shows text only, with no buttons.
     */
    private BlockEntity machine() {
        return minecraft != null && minecraft.level != null
                ? minecraft.level.getBlockEntity(menu.pos())
                : null;
    }

    private boolean warden() {
        return machine() instanceof LampWardenBlockEntity;
    }

    private boolean emitter() {
        return machine() instanceof SoulEmitterBlockEntity;
    }

    /**
     * Rebuilds one 32-bit int from two 16-bit data slots, with the low half in extra(1) and the
     * high half in extra(2). For example, 0x0010 and 0x0001 give 0x00010010 = 65552. The 0xFFFF
     * masks stop a negative slot value from spilling into the other half.
     */
    private int threshold() {
        return (menu.extra(1) & 0xFFFF)
                | ((menu.extra(2) & 0xFFFF) << 16);
    }

    /**
     * The x and y values are relative to the window, and hover uses the same inside() test as
     * clicks, so the highlight matches the area that reacts.
     */
    private void drawButton(
            GuiGraphicsExtractor g,
            int mouseX,
            int mouseY,
            int x,
            int y,
            int w,
            int h,
            Component label) {
        boolean hover = inside(mouseX, mouseY, x, y, w, h);
        UiStyle.box(
                g,
                leftPos + x,
                topPos + y,
                leftPos + x + w,
                topPos + y + h,
                hover ? 0xFF9D8CFF : 0xFF3C3C4A,
                hover ? 0xFF3E3E4C : 0xFF33333F
        );
        g.centeredText(
                font,
                label,
                leftPos + x + w / 2,
                topPos + y + 3,
                TEXT
        );
    }

    /**
     * The "+" prefix is added only for positive steps; negative values already print their own
     * minus sign, and zero prints as "0".
     */
    private void drawEmitterButtons(
            GuiGraphicsExtractor g,
            int mouseX,
            int mouseY) {
        for (int i = 0; i < SoulEmitterBlockEntity.STEPS.length; i++) {
            int step = SoulEmitterBlockEntity.STEPS[i];
            drawButton(
                    g,
                    mouseX,
                    mouseY,
                    BUTTON_X + i * (STEP_W + STEP_GAP),
                    STEP_Y,
                    STEP_W,
                    STEP_H,
                    Component.literal((step > 0 ? "+" : "") + step)
            );
        }
        // Clamping the mode slot keeps an out-of-range value from throwing an index error; it
        // shows the nearest valid mode instead.
        SoulEmitterBlockEntity.Mode mode =
                SoulEmitterBlockEntity.Mode.values()[
                        Mth.clamp(
                                menu.extra(0),
                                0,
                                SoulEmitterBlockEntity.Mode.values().length - 1
                        )
                        ];
        drawButton(
                g,
                mouseX,
                mouseY,
                BUTTON_X,
                MODE_Y,
                BUTTON_W,
                BUTTON_H,
                Component.translatable(
                        "gui.occultae.emitter.mode",
                        mode.displayName()
                ).append(Component.literal("  ·  " + threshold()))
        );
        drawButton(
                g,
                mouseX,
                mouseY,
                BUTTON_X,
                CLEAR_Y,
                BUTTON_W,
                BUTTON_H,
                Component.translatable("gui.occultae.emitter.clear")
        );
    }

    /**
     * Gives each emitter button its click id, which must match what the server expects: mode is 0,
     * step i is i + 1, clear is STEPS.length + 1, and -1 means no button. With six steps, the
     * third step sends 3 and clear sends 7.
     */
    private int emitterButtonAt(double mouseX, double mouseY) {
        for (int i = 0; i < SoulEmitterBlockEntity.STEPS.length; i++) {
            if (inside(
                    mouseX,
                    mouseY,
                    BUTTON_X + i * (STEP_W + STEP_GAP),
                    STEP_Y,
                    STEP_W,
                    STEP_H
            )) {
                return i + 1;
            }
        }
        if (inside(
                mouseX,
                mouseY,
                BUTTON_X,
                MODE_Y,
                BUTTON_W,
                BUTTON_H
        )) {
            return 0;
        }
        if (inside(
                mouseX,
                mouseY,
                BUTTON_X,
                CLEAR_Y,
                BUTTON_W,
                BUTTON_H
        )) {
            return SoulEmitterBlockEntity.STEPS.length + 1;
        }
        return -1;
    }

    /**
     * Draws the window frame from WIDTH and imageHeight, then a dark inner panel inset by 6 pixels
     * and starting 19 pixels down. The tier stripe fills row 18, directly above that panel.
     */
    @Override
    public void extractBackground(
            GuiGraphicsExtractor g,
            int mouseX,
            int mouseY,
            float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        int x0 = leftPos;
        int y0 = topPos;
        int x1 = leftPos + WIDTH;
        int y1 = topPos + imageHeight;
        UiStyle.window(g, x0, y0, x1, y1);
        g.fill(x0 + 6, y0 + 19, x1 - 6, y1 - 6, 0xFF2D2D37);
        g.fill(x0 + 6, y0 + 18, x1 - 6, y0 + 19, tierColor());
    }

    /**
     * Left empty so the default title and inventory labels are not drawn; the title is drawn
     * centred in extractRenderState instead.
     */
    @Override
    protected void extractLabels(
            GuiGraphicsExtractor g,
            int mouseX,
            int mouseY) {
    }

    @Override
    public void extractRenderState(
            GuiGraphicsExtractor g,
            int mouseX,
            int mouseY,
            float partialTick) {
        // The parent is drawn first, so the title, text and buttons below are painted on top of
        // it.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(
                font,
                title,
                leftPos + WIDTH / 2,
                topPos + 7,
                tierColor()
        );

        int tx = leftPos + 12;
        int width = WIDTH - 24;
        int ty = topPos + 25;
        // The text limit depends on the machine: 136 for a warden, above its button at 140; 104
        // for an emitter, above the step row at 108; 156 for anything else.
        int bottom = topPos + (warden() ? 136 : emitter() ? 104 : 156);
        List<FormattedCharSequence> wrapped = new ArrayList<>();
        for (Component line : menu.lines()) {
            // Each component is split to 186 pixels, so one long line can become several wrapped
            // rows.
            wrapped.addAll(font.split(line, width));
        }
        for (FormattedCharSequence line : wrapped) {
            // Stops before a row whose bottom would cross the limit, so any rows after it are not
            // drawn.
            if (ty + font.lineHeight > bottom) {
                break;
            }
            g.text(font, line, tx, ty, TEXT, false);
            // Rows advance a fixed 10 pixels, while the fit check above uses font.lineHeight.
            ty += 10;
        }

        if (warden()) {
            drawModeButton(g, mouseX, mouseY);
        } else if (emitter()) {
            drawEmitterButtons(g, mouseX, mouseY);
        }
    }

    /**
     * The button counts as enabled only when extra(1) is exactly 1. When it is disabled, there is
     * no hover highlight, the label is dimmed, and hovering shows a red tooltip instead.
     */
    private void drawModeButton(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int x = leftPos + BUTTON_X;
        int y = topPos + BUTTON_Y;
        boolean enabled = menu.extra(1) == 1;
        boolean hover = enabled && inside(mouseX, mouseY, BUTTON_X, BUTTON_Y, BUTTON_W, BUTTON_H);
        UiStyle.box(
                g,
                x,
                y,
                x + BUTTON_W,
                y + BUTTON_H,
                hover ? 0xFF9D8CFF : 0xFF3C3C4A,
                hover ? 0xFF3E3E4C : 0xFF33333F
        );
        LampWardenBlockEntity.Mode mode = LampWardenBlockEntity.Mode.values()[
                Mth.clamp(menu.extra(0), 0, LampWardenBlockEntity.Mode.values().length - 1)];
        g.centeredText(
                font,
                Component.translatable("gui.occultae.warden.mode", mode.displayName()),
                x + BUTTON_W / 2,
                y + 3,
                enabled ? TEXT : DIM
        );
        if (!enabled && inside(mouseX, mouseY, BUTTON_X, BUTTON_Y, BUTTON_W, BUTTON_H)) {
            g.setComponentTooltipForNextFrame(
                    font,
                    List.of(Component.translatable("message.occultae.warden.best_needs_djinni").withColor(RED)),
                    mouseX,
                    mouseY
            );
        }
    }

    /**
     * The x and y values are relative to the window and are offset by leftPos/topPos. The ranges
     * are half-open, so the pixel at x + w is already outside.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= leftPos + x && mouseX < leftPos + x + w && mouseY >= topPos + y && mouseY < topPos + y + h;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The warden button sends id 0, and only while it is enabled. A click on a disabled button
        // falls through to the parent handler.
        if (warden()
                && menu.extra(1) == 1
                && inside(event.x(), event.y(), BUTTON_X, BUTTON_Y, BUTTON_W, BUTTON_H)
                && minecraft != null
                && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
            return true;
        }
        if (emitter()
                && minecraft != null
                && minecraft.gameMode != null) {
            // For an emitter, any id of 0 or more is sent. A click outside every button (-1) goes
            // to the parent handler.
            int id = emitterButtonAt(event.x(), event.y());
            if (id >= 0) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }
}
