/*
 * Shows the menu's ritual terminal entries six rows at a time. Each row shows the machine name and
 * coordinates, a status or problem line, an optional progress bar and, for cancellable entries, an
 * X button. The scroll offset is the shared state: mouseScrolled moves it, containerTick re-clamps
 * it against the current entries and sets which buttons show, and both drawing passes read it. A
 * cancel becomes a container button click with id 1000 plus the entry's index.
 */
package com.ralrotec.occultae.client;

import com.ralrotec.occultae.menu.RitualTerminalMenu;
import com.ralrotec.occultae.terminal.RitualTerminalEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The ritual terminal: a scrollable list of entries, each with a cancel button where allowed. */
public class RitualTerminalScreen extends AbstractContainerScreen<RitualTerminalMenu> {
    /**
     * ROW_TOP and ROW_HEIGHT place row i at ROW_TOP + i * ROW_HEIGHT from the window top, so row 5
     * starts at 27 + 115 = 142 and the six rows end at 165, inside the 174-pixel-tall window.
     */
    private static final int ROWS = 6;
    private static final int ROW_TOP = 27;
    private static final int ROW_HEIGHT = 23;

    private static final int PANEL_BG = 0xFF24242C;
    private static final int PANEL_BORDER = 0xFF3C3C4A;
    private static final int PANEL_HEADER = 0xFF2D2D37;
    private static final int PANEL_ROW_A = 0xFF2D2D37;
    private static final int PANEL_ROW_B = 0xFF282831;
    private static final int TEXT = 0xFFE4E4EC;
    private static final int DIM = 0xFF8E8EA2;
    private static final int ACTIVE = 0xFF7BD88F;
    private static final int ERROR = 0xFFE26D6D;
    private static final int AE_ACCENT = 0xFF9D8CFF;

    /**
     * One button per visible row, not per entry; which entry a button cancels depends on scroll at
     * the moment it is clicked.
     */
    private final List<Button> cancelButtons = new ArrayList<>();
    /**
     * Index of the first entry shown, kept between 0 and entries.size() - ROWS, or 0 when the list
     * fits.
     */
    private int scroll;

    public RitualTerminalScreen(RitualTerminalMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 340, 174);
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on every resize, so the old buttons are dropped before the new layout's
        // buttons are added.
        cancelButtons.clear();
        for (int i = 0; i < ROWS; i++) {
            int row = i;
            // row is a per-iteration copy, but scroll is read at click time: with scroll 3 the
            // third button (row 2) cancels entry 5.
            Button cancel = UiStyle.button(Component.literal("X"), button -> cancel(scroll + row))
                    .bounds(leftPos + imageWidth - 29, topPos + ROW_TOP + i * ROW_HEIGHT + 2, 20, 16)
                    .tooltip(Tooltip.create(Component.translatable("gui.occultae.terminal.cancel")))
                    .build();
            // Hidden until the first containerTick decides which rows hold a cancellable entry.
            cancel.visible = false;
            cancelButtons.add(addRenderableWidget(cancel));
        }
    }

    private void cancel(int entryIndex) {
        // Without a client game mode the click is dropped and nothing is sent.
        if (minecraft != null && minecraft.gameMode != null) {
            // Cancel button ids start at 1000, offset by the entry index.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 1000 + entryIndex);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        List<RitualTerminalEntry> entries = menu.entries();
        // The entry list can shrink while the screen is open, so scroll is re-clamped each tick;
        // with 4 entries the upper bound is max(0, -2) = 0.
        scroll = Math.clamp(scroll, 0, Math.max(0, entries.size() - ROWS));
        for (int i = 0; i < ROWS; i++) {
            int index = scroll + i;
            // Rows past the end of the list, and entries that cannot be cancelled, get a hidden
            // and disabled button, so clicks on blank rows do nothing.
            boolean cancellable = index < entries.size() && entries.get(index).canCancel();
            cancelButtons.get(i).visible = cancellable;
            cancelButtons.get(i).active = cancellable;
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        UiStyle.window(graphics, leftPos, topPos, leftPos + imageWidth, topPos + imageHeight);
        graphics.fill(leftPos + 5, topPos + 5, leftPos + imageWidth - 5, topPos + 21, PANEL_HEADER);
        graphics.fill(leftPos + 6, topPos + 23, leftPos + imageWidth - 6, topPos + imageHeight - 6, 0xFF16161C);
        for (int i = 0; i < ROWS; i++) {
            int top = topPos + ROW_TOP + i * ROW_HEIGHT;
            int fill = (i % 2 == 0) ? PANEL_ROW_A : PANEL_ROW_B;
            graphics.fill(leftPos + 8, top, leftPos + imageWidth - 8, top + ROW_HEIGHT - 1, fill);
            graphics.fill(leftPos + 8, top + ROW_HEIGHT - 1, leftPos + imageWidth - 8, top + ROW_HEIGHT, PANEL_BORDER);
        }

        // Draw a scroll rail down the right side and let the handle indicate
        // the currently visible portion of the list.
        int trackX = leftPos + imageWidth - 12;
        int trackTop = topPos + ROW_TOP + 2;
        // The track starts 2 pixels into the rows and ends at 2 + 135 = 137 of the 138 pixels the
        // six rows span.
        int trackHeight = 135;
        graphics.fill(trackX - 1, trackTop, trackX + 1, trackTop + trackHeight, PANEL_BORDER);

        int maxStart = Math.max(0, menu.entries().size() - ROWS);
        if (maxStart > 0) {
            // Handle length follows the visible share, never below 12: with 10 entries it is 135 *
            // 6 / 10 = 81, and it moves (135 - 81) * scroll / 4 pixels, so at scroll 4 it reaches
            // the track bottom.
            int handleHeight = Math.max(12, trackHeight * ROWS / Math.max(ROWS, menu.entries().size()));
            int handleTop = trackTop + (trackHeight - handleHeight) * scroll / maxStart;
            graphics.fill(trackX - 3, handleTop, trackX + 3, handleTop + handleHeight, AE_ACCENT);
        }

        graphics.fill(leftPos + 9, topPos + 23, leftPos + imageWidth - 9, topPos + 24, PANEL_BORDER);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        extractTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Coordinates here are relative to the window corner, unlike extractBackground, which adds
     * leftPos and topPos itself.
     */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        List<RitualTerminalEntry> entries = menu.entries();
        graphics.text(font, title, 12, 9, TEXT, false);
        Component count = Component.translatable("gui.occultae.terminal.count", entries.size());
        graphics.text(font, count, imageWidth - 12 - font.width(count), 9, AE_ACCENT, false);

        if (entries.isEmpty()) {
            graphics.text(font, Component.translatable("gui.occultae.terminal.empty"), 14,
                    ROW_TOP + 7, DIM, false);
            return;
        }
        for (int i = 0; i < ROWS; i++) {
            int index = scroll + i;
            // Stops early when fewer than six entries remain from scroll onward.
            if (index >= entries.size()) break;
            RitualTerminalEntry entry = entries.get(index);
            int top = ROW_TOP + i * ROW_HEIGHT;
            String name = entry.machine().getString() + "  " + entry.pos().getX() + ", "
                    + entry.pos().getY() + ", " + entry.pos().getZ();
            // Truncated to imageWidth - 58 = 282 pixels so the text stops short of the cancel
            // button and scroll rail.
            graphics.text(font, font.plainSubstrByWidth(name, imageWidth - 58), 14, top + 2, TEXT, false);
            // A present problem replaces the status text and turns both this line and the progress
            // bar red.
            Component status = entry.problem().orElse(entry.status());
            graphics.text(font, font.plainSubstrByWidth(status.getString(), imageWidth - 58), 14, top + 12,
                    entry.problem().isPresent() ? ERROR : DIM, false);

            // Negative progress means no bar; otherwise the value is clamped to 0..100, so on the
            // 270-pixel bar 50 fills 135 pixels and 150 fills all 270.
            if (entry.progress() >= 0) {
                int barY = top + ROW_HEIGHT - 3;
                int barWidth = imageWidth - 70;
                graphics.fill(14, barY, 14 + barWidth, barY + 1, PANEL_BORDER);
                int filled = barWidth * Math.clamp(entry.progress(), 0, 100) / 100;
                graphics.fill(14, barY, 14 + filled, barY + 1,
                        entry.problem().isPresent() ? ERROR : ACTIVE);
            }
        }
        if (entries.size() > ROWS) {
            int page = scroll + 1;
            // The page number is the first visible entry's number: with 10 entries the label runs
            // from 1 of 5 at scroll 0 to 5 of 5 at scroll 4.
            int maxPage = Math.max(1, entries.size() - ROWS + 1);
            Component pageLabel = Component.translatable("gui.occultae.terminal.scroll", page, maxPage);
            graphics.text(font, pageLabel, imageWidth - 14 - font.width(pageLabel), imageHeight - 14,
                    DIM, false);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Purely horizontal scrolling goes to the default handling.
        if (scrollY == 0) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        // Only the sign is used, so each wheel event moves exactly one row; a positive scrollY
        // (wheel up) moves toward the start.
        scroll = Math.clamp(scroll - (int) Math.signum(scrollY), 0, Math.max(0, menu.entries().size() - ROWS));
        return true;
    }
}
