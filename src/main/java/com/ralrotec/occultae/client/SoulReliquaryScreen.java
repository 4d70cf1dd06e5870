/*
 * Lets the player edit a soul reliquary's entity filter and view its settings. The left side draws
 * 18 filter cells from the block entity's filter list, plus a text field that completes
 * entity-type tags from the registry. The right side shows the mode, harvest area, soul count,
 * online state and a range toggle. Filter and mode edits are not applied here: clicks become
 * container button clicks (0 for mode, 1 to add the carried entity, 100 plus the cell index to
 * remove), and tags go to the server as payloads. The screen then redraws from what the block
 * entity and menu report. cellAt maps mouse positions to cells for both drawing and clicks.
 */
package com.ralrotec.occultae.client;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.SoulReliquaryBlockEntity;
import com.ralrotec.occultae.card.ReliquaryCardItem;
import com.ralrotec.occultae.menu.SoulReliquaryMenu;
import com.ralrotec.occultae.network.AddReliquaryFilterPayload;
import com.ralrotec.occultae.network.AddReliquaryTagPayload;
import com.ralrotec.occultae.soul.FilterEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.neoforged.neoforge.registries.DeferredItem;
import org.lwjgl.glfw.GLFW;

/** The reliquary's GUI: filter grid and tag entry on the left, configuration on the right. */
public class SoulReliquaryScreen extends AbstractContainerScreen<SoulReliquaryMenu> {
    /**
     * Sampled as a 512x256 sheet: the window occupies its top-left, and a 16-pixel empty-upgrade
     * icon sits at u 352.
     */
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("occultae", "textures/gui/soul_reliquary.png");

    private static final int GRID_X = 8;
    private static final int GRID_Y = 18;
    private static final int GRID_COLUMNS = 9;
    private static final int PANEL_X = 183;
    private static final int PANEL_WIDTH = 128;
    private static final int TEXT = 0xFFE4E4EC;
    private static final int TEXT_DIM = 0xFF8E8EA2;
    private static final int OK = 0xFF7BD88F;
    private static final int BAD = 0xFFE26D6D;
    private static final int FLUIX = 0xFFB9AEFF;
    private static final int SOUL = 0xFFC9BEFF;

    /**
     * The tag field sits below the two grid rows, which end at 18 + 36 = 54.
     */
    private static final int TAG_X = 8;
    private static final int TAG_Y = 58;
    private static final int TAG_WIDTH = 160;

    /**
     * Their labels are set in containerTick and stay empty until the first tick.
     */
    private Button mode;
    private Button range;
    private EditBox tagBox;

    /** Every tag on the entity-type registry, as {@code #namespace:tag}, for suggestion. */
    private List<String> knownTags = List.of();
    /** The suggestion currently offered for the typed text -- what Enter and Tab accept. */
    private String suggestedTag;

    public SoulReliquaryScreen(SoulReliquaryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 346, 166);
        // Moved to 72 so the inventory label sits under the tag field, which ends at 58 + 12 = 70.
        inventoryLabelY = 72;
    }

    @Override
    protected void init() {
        super.init();
        // Sends button id 0; the label then follows reliquary().isBlacklist() on the next tick.
        mode = addRenderableWidget(UiStyle.button(Component.empty(),
                        button -> clickButton(0))
                .bounds(leftPos + PANEL_X, topPos + 21, PANEL_WIDTH, 18).build());
        // Toggles AltarRangeView for this block's position instead of sending a container button
        // click.
        range = addRenderableWidget(UiStyle.button(Component.empty(),
                        button -> AltarRangeView.toggle(reliquary().getBlockPos()))
                .bounds(leftPos + PANEL_X, topPos + 144, PANEL_WIDTH, 16)
                .tooltip(Tooltip.create(Component.translatable("gui.occultae.reliquary.range_tip")))
                .build());
        // Rebuilt on every init, and sorted so that each search in suggestTag returns the
        // alphabetically first match.
        knownTags = BuiltInRegistries.ENTITY_TYPE.getTags()
                .map(named -> named.key())
                .map(tag -> "#" + tag.location())
                .sorted().toList();
        tagBox = addRenderableWidget(new EditBox(font, leftPos + TAG_X + 2, topPos + TAG_Y + 1,
                TAG_WIDTH - 4, 10, Component.translatable("gui.occultae.reliquary.tag_hint")));
        tagBox.setBordered(false);
        tagBox.setMaxLength(80);
        tagBox.setTextColor(TEXT);
        tagBox.setHint(Component.translatable("gui.occultae.reliquary.tag_hint").withStyle(ChatFormatting.DARK_GRAY));
        // suggestTag runs on every edit, keeping suggestedTag in step with the text.
        tagBox.setResponder(this::suggestTag);
    }

    /** Finds the best known tag for the typed text: a prefix match, else a path match. */
    private void suggestTag(String typed) {
        String query = typed.trim().toLowerCase(Locale.ROOT);
        suggestedTag = null;
        tagBox.setSuggestion(null);
        // Blank text leaves no suggestion, so Tab does nothing special and Enter sends nothing.
        if (query.isEmpty()) return;
        String withHash = query.startsWith("#") ? query : "#" + query;
        String bare = withHash.substring(1);
        for (String tag : knownTags) {
            // A prefix match shows only the missing tail as ghost text: if knownTags held
            // #minecraft:undead, typing "minecraft:u" would show "ndead".
            if (tag.startsWith(withHash)) {
                suggestedTag = tag;
                tagBox.setSuggestion(tag.substring(withHash.length()));
                return;
            }
        }
        // Runs only when no prefix matched, comparing the part after the colon, so "und" would
        // find #minecraft:undead; since the typed text is not a prefix, the whole tag is shown
        // after an arrow instead.
        for (String tag : knownTags) {
            String path = tag.substring(tag.indexOf(':') + 1);
            if (path.startsWith(bare)) {
                suggestedTag = tag;
                tagBox.setSuggestion("  \u2192 " + tag);
                return;
            }
        }
    }

    private void submitTag() {
        String raw = tagBox.getValue().trim().toLowerCase(Locale.ROOT);
        String typed = raw.startsWith("#") ? raw : "#" + raw;
        // An exact known tag wins over the suggestion; with neither, nothing is sent and the text
        // stays for correction.
        String chosen = knownTags.contains(typed) ? typed : suggestedTag;
        // substring(1) strips the '#'; tryParse gives null for text that is not a valid
        // identifier, which also stops the send.
        Identifier id = chosen == null ? null : Identifier.tryParse(chosen.substring(1));
        if (id != null) {
            ClientPacketDistributor.sendToServer(
                    new AddReliquaryTagPayload(menu.containerId, id));
            // Cleared only after a payload was sent.
            tagBox.setValue("");
        }
    }

    private SoulReliquaryBlockEntity reliquary() {
        return menu.reliquary();
    }

    private void clickButton(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /** Where the filter grid sits on screen. */
    public Rect2i filterArea() {
        // Starts one pixel up and left to include the slot border, matching the + 1 in cellAt, and
        // spans 9 * 18 = 162 by 2 * 18 = 36 pixels.
        return new Rect2i(leftPos + GRID_X - 1, topPos + GRID_Y - 1,
                GRID_COLUMNS * 18, 2 * 18);
    }

    /** Asks the server to add this entity type to the filter. */
    public void requestAdd(EntityType<?> type) {
        // The payload carries the type's registry id and this menu's containerId.
        ClientPacketDistributor.sendToServer(
                new AddReliquaryFilterPayload(menu.containerId, EntityType.getKey(type)));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Both labels are recomputed every tick, so they follow changes reported by the server and
        // by the range toggle.
        mode.setMessage(Component.translatable(reliquary().isBlacklist()
                ? "gui.occultae.reliquary.mode_blacklist" : "gui.occultae.reliquary.mode_whitelist"));
        range.setMessage(Component.translatable(AltarRangeView.isShown(reliquary().getBlockPos())
                ? "gui.occultae.reliquary.hide_range" : "gui.occultae.reliquary.show_range"));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0, 0,
                imageWidth, imageHeight, 512, 256);

        // The tag entry's little field.
        int x = leftPos + TAG_X - 1, y = topPos + TAG_Y - 1;
        // The outer fill acts as a one-pixel border that changes colour while the field is
        // focused; the inner fill covers all but that border.
        graphics.fill(x, y, x + TAG_WIDTH + 2, y + 12,
                tagBox.isFocused() ? 0xFF6A5FB0 : 0xFF16161C);
        graphics.fill(x + 1, y + 1, x + TAG_WIDTH + 1, y + 11, 0xFF16161C);

        // Placeholder icons are drawn only for empty upgrade slots 0 and 1, at y 8 and 26.
        for (int i = 0; i < 2; i++) {
            if (reliquary().upgrades().getStackInSlot(i).isEmpty()) {
                graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos + 326, topPos + 8 + i * 18, 352, 0, 16, 16, 512, 256);
            }
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Filter icons come after super so they draw above the background and slots; standard
        // tooltips follow, and the upgrade hint comes last.
        renderFilter(graphics, mouseX, mouseY);
        extractTooltip(graphics, mouseX, mouseY);
        // Shown only over an empty slot of the reliquary's upgrade handler with nothing on the
        // cursor; it lists the two accepted cards, each with its effect's max.
        if (hoveredSlot instanceof SlotItemHandler slot
                && slot.getItemHandler() == reliquary().upgrades()
                && !slot.hasItem() && menu.getCarried().isEmpty()) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("gui.occultae.chamber.compatible_upgrades"));
            for (DeferredItem<ReliquaryCardItem> item : List.of(ModRegistry.RANGE_CARD, ModRegistry.AMPLIFIER_CARD)) {
                lines.add(Component.translatable("gui.occultae.chamber.compatible_upgrade_entry",
                        new ItemStack(item.get()).getHoverName(), item.get().effect().max())
                        .withStyle(ChatFormatting.GRAY));
            }
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
        }
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, TEXT, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, TEXT_DIM, false);
        Component header = Component.translatable("gui.occultae.reliquary.header");
        // Centred in the right panel: x = 183 + 64 minus half the text width.
        graphics.text(font, header, PANEL_X + PANEL_WIDTH / 2 - font.width(header) / 2, 7, SOUL, false);

        SoulReliquaryBlockEntity reliquary = reliquary();
        // The mode button tells what each mode does; this says what this list is doing.
        String explain = reliquary.isBlacklist() ? "gui.occultae.reliquary.explain_blacklist"
                : reliquary.filter().isEmpty() ? "gui.occultae.reliquary.explain_whitelist_empty"
                : "gui.occultae.reliquary.explain_whitelist";
        int y = 44;
        // Wrapped to the 128-pixel panel at 10-pixel line spacing, orange in blacklist mode and
        // green otherwise.
        for (FormattedCharSequence line : font.split(Component.translatable(explain), PANEL_WIDTH)) {
            graphics.text(font, line, PANEL_X, y, reliquary.isBlacklist() ? 0xFFFFB070 : OK, false);
            y += 10;
        }

        // The side is 2r + 1 for the block entity's harvestRadius r, so radius 3 gives 7x7x7.
        int side = 2 * reliquary.harvestRadius() + 1;
        graphics.text(font, Component.translatable("gui.occultae.reliquary.area", side, side, side),
                PANEL_X, 73, TEXT_DIM, false);
        graphics.text(font, Component.translatable("gui.occultae.reliquary.souls",
                        menu.soulsCollected()),
                PANEL_X, 82, TEXT, false);
        // 18 is the number of cells in the grid.
        graphics.text(font, Component.translatable("gui.occultae.reliquary.filter_count",
                        reliquary.filter().size(), 18),
                PANEL_X, 91, TEXT_DIM, false);
        graphics.text(font, Component.translatable(menu.online()
                        ? "gui.occultae.reliquary.online" : "gui.occultae.reliquary.offline"),
                PANEL_X, 100, menu.online() ? FLUIX : BAD, false);

        // The hint starts at 114 and wraps at 9-pixel spacing above the range button at 144.
        y = 114;
        for (FormattedCharSequence line : font.split(
                Component.translatable("gui.occultae.reliquary.hint"), PANEL_WIDTH)) {
            graphics.text(font, line, PANEL_X, y, TEXT_DIM, false);
            y += 9;
        }
    }

    /** The filter cell under a mouse position, or -1. */
    private int cellAt(double mouseX, double mouseY) {
        // The + 1 matches filterArea's border, and floor (not a cast) makes points left of or
        // above the grid negative: leftPos + 6 gives floor(-1 / 18) = -1. (leftPos + 30, topPos +
        // 40) gives gx = floor(23 / 18) = 1 and gy = 1, so cell 10.
        int gx = (int) Math.floor((mouseX - leftPos - GRID_X + 1) / 18.0);
        int gy = (int) Math.floor((mouseY - topPos - GRID_Y + 1) / 18.0);
        // gy * 9 >= 18 rejects row 2 and below.
        if (gx < 0 || gx >= GRID_COLUMNS || gy < 0 || gy * GRID_COLUMNS >= 18) {
            return -1;
        }
        return gy * GRID_COLUMNS + gx;
    }

    private void renderFilter(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        List<FilterEntry> filter = reliquary().filter();
        boolean blacklist = reliquary().isBlacklist();
        int hovered = cellAt(mouseX, mouseY);
        // All 18 cells are visited, so the hover highlight also shows on empty cells.
        for (int index = 0; index < 18; index++) {
            int x = leftPos + GRID_X + index % GRID_COLUMNS * 18;
            int y = topPos + GRID_Y + index / GRID_COLUMNS * 18;
            if (index < filter.size()) {
                FilterEntry entry = filter.get(index);
                // The entry's first member serves as its icon.
                List<EntityType<?>> members = entry.members();
                if (!members.isEmpty()) {
                    MobIconRenderer.draw(graphics, members.getFirst(), x, y);
                }
                // nextStratum draws the mark and "#" above the mob icon; push and pop leave the
                // pose unchanged for later drawing.
                graphics.pose().pushMatrix();
                graphics.nextStratum();
                // A cross in blacklist mode and a tick in whitelist mode, near the cell's
                // bottom-right.
                graphics.text(font, blacklist ? "\u2716" : "\u2714",
                        x + 10, y + 9, blacklist ? BAD : OK, true);
                if (entry.isTag()) {
                    graphics.text(font, "#", x, y, SOUL, true);
                }
                graphics.pose().popMatrix();
            }
            if (index == hovered) {
                // Identical gradient ends make this a flat, half-transparent white overlay.
                graphics.fillGradient(x, y, x + 16, y + 16, 0x80FFFFFF, 0x80FFFFFF);
            }
        }
        // No filter tooltip appears off the grid or while an item is on the cursor.
        if (hovered < 0 || !menu.getCarried().isEmpty()) {
            return;
        }
        if (hovered < filter.size()) {
            FilterEntry entry = filter.get(hovered);
            List<Component> lines = new ArrayList<>();
            lines.add(entry.displayName());
            if (entry.isTag()) {
                // A tag earns its keep by showing who it takes.
                List<EntityType<?>> members = entry.members();
                // At most five names are shown: a tag with 7 members shows the count 7, five names
                // and an ellipsis.
                String names = members.stream().limit(5)
                        .map(type -> type.getDescription().getString())
                        .collect(Collectors.joining(", "));
                lines.add(Component.translatable("gui.occultae.reliquary.tooltip_tag",
                        members.size(), members.size() > 5 ? names + "\u2026" : names)
                        .withStyle(ChatFormatting.GRAY));
            }
            lines.add(Component.translatable(blacklist
                            ? "gui.occultae.reliquary.tooltip_spared" : "gui.occultae.reliquary.tooltip_reaped")
                    .withStyle(blacklist ? ChatFormatting.GOLD : ChatFormatting.GREEN));
            lines.add(Component.translatable("gui.occultae.reliquary.tooltip_remove")
                    .withStyle(ChatFormatting.GRAY));
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
        } else {
            // Hovering an empty cell explains how to fill it.
            graphics.setComponentTooltipForNextFrame(font, List.of(
                    Component.translatable("gui.occultae.reliquary.tooltip_empty"),
                    Component.translatable("gui.occultae.reliquary.tooltip_empty_how").withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // The tag field gets the keys; the inventory key must not close the screen
        // out from under a half-typed tag.
        if (key != GLFW.GLFW_KEY_ESCAPE && tagBox.isFocused()) {
            // Enter and keypad Enter submit. Tab accepts the suggestion only when one exists;
            // otherwise it goes to the box like any other key. Each key here returns true, so none
            // reaches the base handling, while Escape skips this branch and still closes the
            // screen.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                submitTag();
            } else if (key == GLFW.GLFW_KEY_TAB && suggestedTag != null) {
                tagBox.setValue(suggestedTag);
            } else {
                tagBox.keyPressed(event);
            }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x(), mouseY = event.y();
        int button = event.button();
        int cell = cellAt(mouseX, mouseY);
        // Clicks outside the grid go to the base handling, which serves the widgets and slots.
        if (cell < 0) {
            return super.mouseClicked(event, doubleClick);
        }
        // Right-click removes only filled cells; cell 4 sends id 104.
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && cell < reliquary().filter().size()) {
            // Removal button ids start at 100, offset by the cell index.
            clickButton(100 + cell);
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT
                && SoulReliquaryMenu.entityOf(menu.getCarried()).isPresent()) {
            // Left-click adds only when SoulReliquaryMenu.entityOf finds an entity in the carried
            // stack; the cell clicked does not matter, since id 1 carries no index.
            clickButton(1);
        }
        // Any other click on the grid is swallowed and never reaches the base handling.
        return true;
    }
}
