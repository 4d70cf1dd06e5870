/*
 * Draws and drives the client side of a summoner menu. `init` builds the search box and control
 * buttons. `containerTick` syncs their labels, enabled state and default selection from the menu's
 * synced data. Each frame the background, label and render passes read the same filtered entry
 * list. That list comes from `entries()`, which recomputes it only when the menu's list instance
 * or the normalized query changes. User actions go to the server two ways: a summon is sent as a
 * `SummonRequestPayload`, and queue, anchor, cancel and card actions are sent as numbered
 * inventory button clicks on the open container.
 */
package com.ralrotec.occultae.client;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.card.ThaumaturgicCardItem;
import com.ralrotec.occultae.menu.SummonerMenu;
import com.ralrotec.occultae.network.SummonRequestPayload;
import com.ralrotec.occultae.pattern.Recipes;
import com.ralrotec.occultae.summoner.SummonTarget;
import com.ralrotec.occultae.summoner.SummonerEntry;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The summoner screen: a searchable grid of souls and rites on the left, and the
 * selected target with its controls on the right.
 */
public class SummonerScreen extends AbstractContainerScreen<SummonerMenu> {
    /**
     * The sheet is 512×256; the GUI occupies its top-left imageWidth×imageHeight region, and the
     * empty card slot graphic sits at u=352.
     */
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("occultae", "textures/gui/summoner.png");
    /**
     * The grid holds 9 columns × 7 rows = 63 cells of 18 px each, starting at (8, 18) relative to
     * the screen origin.
     */
    private static final int GRID_X = 8, GRID_Y = 18, COLUMNS = 9, ROWS = 7;
    private static final int SCROLL_X = 171;
    /**
     * The right-hand panel starts at x=183 and is 128 px wide; ingredient icons start 58 px below
     * the top.
     */
    private static final int PANEL_X = 183, PANEL_WIDTH = 128, INGREDIENTS_Y = 58;
    /**
     * Colors are ARGB with full alpha: normal and dimmed text, ok/bad status marks, and two accent
     * colors for power and soul text.
     */
    private static final int TEXT = 0xFFE4E4EC, TEXT_DIM = 0xFF8E8EA2,
            OK = 0xFF7BD88F, BAD = 0xFFE26D6D,
            FLUIX = 0xFFB9AEFF, SOUL = 0xFFC9BEFF;
    /** Search starts past the title — sized on init so it never runs under the text. */
    private static final int SEARCH_X = 72, SEARCH_WIDTH = 104;
    /** The query survives screen reopenings. */
    private static String lastSearch = "";

    /**
     * The target shown in the right panel; it may be absent from the current filtered list while a
     * search hides it.
     */
    @Nullable
    private SummonTarget selected;
    /**
     * scrollRow is the first visible grid row; count is the requested amount, kept between 1 and
     * the mode's maximum by changeCount.
     */
    private int scrollRow, count = 1;
    private Button summon, modeButton, clearButton, anchorButton, cancelCurrent;
    /**
     * keepMode picks keep versus one-off request; keepModeRead makes sure the initial mode is
     * taken from the menu only once.
     */
    private boolean keepMode, keepModeRead;
    private EditBox search;
    private int searchX = SEARCH_X;
    /** The filter is recomputed only when the list or the query changes — never per frame. */
    @Nullable
    private List<SummonerEntry> filteredFrom;
    /**
     * Together with filteredFrom, this is the cache key for filtered.
     */
    private String filteredQuery;
    private List<SummonerEntry> filtered = List.of();
    /**
     * Left x of the two-slot card column beside the panel.
     */
    private static final int CARD_X = 326;

    /**
     * The screen is 346×166, wider than a standard container screen, to fit the panel and the card
     * column.
     */
    public SummonerScreen(SummonerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 346, 166);
    }

    @Override
    protected void init() {
        super.init();
        // The search column starts after whatever width the title actually takes.
        searchX = Math.min(132, Math.max(SEARCH_X, titleLabelX + font.width(title) + 8));
        // Example: titleLabelX 8 and a 40 px title give 56, raised to 72 and left under 132, so
        // the box sits at x=74 with width 176-72-4=100.
        search = addRenderableWidget(new EditBox(font, leftPos + searchX + 2, topPos + 5,
                176 - searchX - 4, 10, Component.translatable("gui.occultae.summoner.search")));
        search.setBordered(false);
        search.setMaxLength(50);
        search.setTextColor(TEXT);
        search.setHint(Component.translatable("gui.occultae.summoner.search").withStyle(ChatFormatting.DARK_GRAY));
        search.setValue(lastSearch);
        // Saving into the static lastSearch restores the text on the next opening; scrolling
        // resets because the row count may shrink.
        search.setResponder(text -> {
            lastSearch = text;
            scrollRow = 0;
        });

        // Shift steps the count by 10 instead of 1; changeCount clamps the result.
        addRenderableWidget(UiStyle.button(Component.literal("-"),
                        b -> changeCount(Minecraft.getInstance().hasShiftDown() ? -10 : -1))
                .bounds(leftPos + PANEL_X, topPos + 96, 14, 14).build());
        addRenderableWidget(UiStyle.button(Component.literal("+"),
                        b -> changeCount(Minecraft.getInstance().hasShiftDown() ? 10 : 1))
                .bounds(leftPos + PANEL_X + 36, topPos + 96, 14, 14).build());
        summon = addRenderableWidget(UiStyle.button(Component.translatable("gui.occultae.summoner.summon"),
                        b -> summon()).bounds(leftPos + PANEL_X + 54, topPos + 94, 56, 18).build());
        anchorButton = addRenderableWidget(UiStyle.button(Component.literal("A"), b -> cycleAnchor())
                .bounds(leftPos + PANEL_X + PANEL_WIDTH - 18, topPos + 94, 18, 18)
                .tooltip(Tooltip.create(Component.translatable("gui.occultae.summoner.anchor_default"))).build());
        cancelCurrent = addRenderableWidget(UiStyle.button(Component.literal("X"),
                        b -> clickCancelCurrent())
                .bounds(leftPos + PANEL_X + PANEL_WIDTH - 16, topPos + 116, 14, 14)
                .tooltip(Tooltip.create(Component.translatable("gui.occultae.summoner.cancel_current"))).build());
        clearButton = addRenderableWidget(UiStyle.button(Component.translatable("gui.occultae.summoner.clear"),
                        b -> clearQueue())
                .bounds(leftPos + PANEL_X + PANEL_WIDTH - 40, topPos + 130, 40, 12).build());
        // Toggling the mode calls changeCount(0) only to re-clamp count to the new maximum, e.g.
        // 40 drops to 16 when the keep limit is 16.
        modeButton = addRenderableWidget(UiStyle.button(Component.empty(),
                        b -> { keepMode = !keepMode; changeCount(0); })
                .bounds(leftPos + PANEL_X, topPos + 22, 44, 12).build());
    }

    /**
     * Math.clamp keeps count at 1 or more, so subtracting past 1 stops at 1 instead of going to
     * zero or negative.
     */
    private void changeCount(int delta) {
        // Keep mode is capped by the summoner's keep limit.
        int max = keepMode ? menu.summoner().keepLimit() : 64;
        count = Math.clamp(count + delta, 1, max);
    }

    /**
     * The request carries the container id, target, count and mode; nothing happens client side
     * until the server responds through the menu's synced data.
     */
    private void summon() {
        if (selected != null) {
            ClientPacketDistributor.sendToServer(
                    new SummonRequestPayload(menu.containerId, selected, count, keepMode));
        }
    }

    /**
     * Sends button id 1 while a keep count is running (the Stop label) and 0 otherwise (the Clear
     * label), matching the label set in containerTick.
     */
    private void clearQueue() {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(
                    menu.containerId, menu.keepCount() > 0 ? 1 : 0);
        }
    }

    /**
     * Button id 3 is sent for cancelling the running summoning; the button is only visible while
     * progress is non-negative.
     */
    private void clickCancelCurrent() {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 3);
        }
    }

    /**
     * Button id 2 asks the server to move to another anchor; the resulting choice comes back
     * through menu.selectedAnchor().
     */
    private void cycleAnchor() {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 2);
        }
    }

    /**
     * The cache is keyed on the list's identity, not its contents, so a new list instance from the
     * menu forces a refilter and an unchanged instance reuses the last result.
     */
    private List<SummonerEntry> entries() {
        List<SummonerEntry> all = menu.entries();
        String query = normalize(search == null ? "" : search.getValue());
        if (all != filteredFrom || !query.equals(filteredQuery)) {
            filteredFrom = all;
            filteredQuery = query;
            // An empty query reuses the menu's list itself rather than copying it.
            filtered = query.isEmpty() ? all : all.stream()
                    .filter(entry -> matches(entry.target(), query)).toList();
        }
        return filtered;
    }

    /**
     * A target matches when any of its candidate texts contains the query as a substring after
     * normalization.
     */
    private boolean matches(SummonTarget target, String query) {
        // Accents are ignored on both sides of the comparison.
        List<String> haystack = new ArrayList<>();
        haystack.add(name(target).getString());
        // The registry path lets a search on the id, such as part of "zombie", still match when
        // the display name differs.
        haystack.add(target.id().getPath());
        if (target.soul()) {
            // Souls also match by their translated soul name.
            haystack.add(Component.translatable("key.occultae.soul", name(target)).getString());
        } else {
            // Rites also match by the name of the entity they summon, when the recipe has one.
            RitualRecipe recipe = recipe(target);
            if (recipe != null && recipe.getEntityToSummon() != null) {
                haystack.add(recipe.getEntityToSummon().getDescription().getString());
            }
        }
        return haystack.stream().anyMatch(text -> normalize(text).contains(query));
    }

    /**
     * NFD splits accented letters into base plus combining mark, and removing \p{M} drops the
     * marks, so "É" becomes "e" after lowercasing.
     */
    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    /** Selects a target from outside the screen. */
    public void select(SummonTarget target) {
        selected = target;
    }

    /**
     * Searches the filtered list, so a selected target hidden by the query yields empty; that
     * disables Summon and hides the power cost.
     */
    private Optional<SummonerEntry> selectedEntry() {
        return entries().stream().filter(entry -> entry.target().equals(selected)).findFirst();
    }

    /**
     * Rows needed minus visible rows, floored at zero; e.g. 70 entries need (70+8)/9 = 8 rows, so
     * maxScroll is 8-7 = 1.
     */
    private int maxScroll() {
        return Math.max(0, (entries().size() + COLUMNS - 1) / COLUMNS - ROWS);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The mode starts in keep mode whenever the summoner already has a keep count running. It
        // is read on the first tick, once the data slots have synced, not in init.
        if (!keepModeRead) {
            keepMode = menu.keepCount() > 0;
            keepModeRead = true;
        }
        // Without a selection, the first visible entry is picked, so the panel is filled as soon
        // as entries arrive.
        if (selected == null && !entries().isEmpty()) {
            selected = entries().getFirst().target();
        }
        // Pulls the scroll back when filtering or the menu's list shrinks the row count.
        scrollRow = Math.min(scrollRow, maxScroll());
        summon.active = selectedEntry().map(SummonerEntry::ready).orElse(false);
        // The button labels follow the current mode.
        modeButton.setMessage(Component.translatable(
                keepMode ? "gui.occultae.summoner.mode_keep" : "gui.occultae.summoner.mode_request"));
        summon.setMessage(Component.translatable(
                keepMode ? "gui.occultae.summoner.keep" : "gui.occultae.summoner.summon"));
        clearButton.setMessage(Component.translatable(
                menu.keepCount() > 0 ? "gui.occultae.summoner.stop" : "gui.occultae.summoner.clear"));
        // The displayed Y is one above the stored anchor position; with no selected anchor the tip
        // says whether any anchor exists.
        Component anchorTip = menu.selectedAnchor()
                .map(pos -> Component.translatable("gui.occultae.summoner.anchor_selected",
                        pos.getX(), pos.getY() + 1, pos.getZ()))
                .orElseGet(() -> Component.translatable(menu.anchors().isEmpty()
                        ? "gui.occultae.summoner.anchor_none" : "gui.occultae.summoner.anchor_default"));
        anchorButton.setTooltip(Tooltip.create(anchorTip));
        // Cycling is allowed while anchors exist or one is still selected.
        anchorButton.active = !menu.anchors().isEmpty() || menu.selectedAnchor().isPresent();
        cancelCurrent.visible = menu.progress() >= 0;
        cancelCurrent.active = cancelCurrent.visible;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        super.extractBackground(graphics, mouseX, mouseY, partial);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 512, 256);
        // A 12 px frame is drawn behind the borderless EditBox, highlighted while it has focus.
        int sx = leftPos + searchX, sy = topPos + 3, sw = 176 - searchX;
        graphics.fill(sx, sy, sx + sw, sy + 12, search.isFocused() ? 0xFF6A5FB0 : 0xFF3C3C4A);
        graphics.fill(sx + 1, sy + 1, sx + sw - 1, sy + 11, 0xFF16161C);
        int track = 124;
        // The track is 124 px tall; the handle shrinks with the visible share of rows, with a
        // minimum of 8 px.
        int rows = Math.max(ROWS, (entries().size() + COLUMNS - 1) / COLUMNS);
        int handle = Math.max(8, track * ROWS / rows);
        // Example: 8 rows give a handle of max(8, 124*7/8) = 108 px, and at scrollRow 1 of max 1
        // it sits at (124-108)*1/1 = 16 px down.
        int y = maxScroll() == 0 ? 0 : (track - handle) * scrollRow / maxScroll();
        graphics.fill(leftPos + SCROLL_X, topPos + GRID_Y + y,
                leftPos + SCROLL_X + 4, topPos + GRID_Y + y + handle, 0xFF6A5FB0);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        // Order matters: the grid and panel are drawn over the widgets, then the card column, and
        // the vanilla slot tooltip is queued last.
        super.extractRenderState(graphics, mouseX, mouseY, partial);
        renderList(graphics, mouseX, mouseY);
        renderSelected(graphics, mouseX, mouseY);
        renderCards(graphics, mouseX, mouseY);
        extractTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the screen's top-left corner, unlike the
        // leftPos/topPos-based coordinates of the other passes.
        graphics.text(font, title, titleLabelX, titleLabelY, TEXT, false);

        List<SummonerEntry> all = menu.entries();
        Component counts;
        // Without a query the line shows soul and rite totals (rites being the rest of the list);
        // with one it shows how many entries match out of the total.
        if (search.getValue().isBlank()) {
            long souls = all.stream().filter(entry -> entry.target().soul()).count();
            counts = Component.translatable("gui.occultae.summoner.counts", souls, all.size() - souls);
        } else {
            counts = Component.translatable("gui.occultae.summoner.filtered", entries().size(), all.size());
        }
        graphics.text(font, counts, 8, 150, entries().isEmpty() ? BAD : TEXT_DIM, false);

        Component header = selected == null ? Component.translatable("gui.occultae.summoner.none") : name(selected);
        // The header is cut to the panel width and then centered on the panel.
        String text = font.plainSubstrByWidth(header.getString(), PANEL_WIDTH);
        graphics.text(font, text, PANEL_X + PANEL_WIDTH / 2 - font.width(text) / 2, 7, SOUL, false);
        String amount = "×" + count;
        // x=208 is the midpoint between the "-" button ending at 197 and the "+" button starting
        // at 219.
        graphics.text(font, amount, 208 - font.width(amount) / 2, 99, TEXT, false);

        // Status line: the running summoning, offline, the kept target or idle.
        int progress = menu.progress();
        // Priority is: a running summoning with progress, then offline, then an active keep
        // target, then idle.
        Component status = menu.current().isPresent() && progress >= 0
                ? Component.translatable("gui.occultae.summoner.busy",
                name(menu.current().get()), progress)
                : !menu.online()
                ? Component.translatable("gui.occultae.summoner.offline")
                : menu.keepCount() > 0 && menu.keepTarget().isPresent()
                ? Component.translatable("gui.occultae.summoner.keeping",
                name(menu.keepTarget().get()))
                : Component.translatable("gui.occultae.summoner.idle");
        graphics.text(font, font.plainSubstrByWidth(status.getString(), PANEL_WIDTH - 22), PANEL_X, 121,
                menu.online() ? FLUIX : BAD, false);
        // In keep mode this shows living versus kept count; otherwise the number of pending
        // requests.
        graphics.text(font, menu.keepCount() > 0
                        ? Component.translatable("gui.occultae.summoner.alive",
                menu.alive(), menu.keepCount())
                        : Component.translatable("gui.occultae.summoner.queued", menu.pending()),
                PANEL_X, 132, menu.keepCount() > 0 ? SOUL : TEXT_DIM, false);
        // Footer: the current problem or the redstone hint, at most two lines.
        Component footer = menu.problem().orElse(Component.translatable("gui.occultae.summoner.redstone_hint"));
        int y = 144;
        // Long footers are wrapped to the panel width and only the first two wrapped lines are
        // drawn, 9 px apart.
        for (FormattedCharSequence line : font.split(footer, PANEL_WIDTH).subList(0, Math.min(2, font.split(footer, PANEL_WIDTH).size()))) {
            graphics.text(font, line, PANEL_X, y, menu.problem().isPresent() ? BAD : TEXT_DIM, false);
            y += 9;
        }
    }

    private void renderList(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        List<SummonerEntry> entries = entries();
        SummonerEntry hovered = null;
        // Walks only the 63 visible cells, offset by scrollRow whole rows, and stops at the first
        // index past the list's end.
        for (int cell = 0; cell < ROWS * COLUMNS; cell++) {
            int index = scrollRow * COLUMNS + cell;
            if (index >= entries.size()) break;
            SummonerEntry entry = entries.get(index);
            int x = leftPos + GRID_X + cell % COLUMNS * 18, y = topPos + GRID_Y + cell / COLUMNS * 18;
            if (entry.target().equals(selected)) {
                graphics.fill(x - 1, y - 1, x + 17, y + 17, 0x609D8CFF);
            }
            drawIcon(graphics, entry.target(), x, y, 16);
            // The overlay text goes into a new stratum inside a pushed matrix so it draws over the
            // icon and the change is undone afterwards.
            graphics.pose().pushMatrix();
            graphics.nextStratum();
            if (entry.target().soul()) {
                // Soul counts are right-aligned in the cell's lower corner in short form.
                String amount = shortCount(entry.count());
                graphics.text(font, amount, x + 17 - font.width(amount), y + 9, TEXT, true);
            } else {
                // Rites are marked and dimmed while their requirements are not met.
                graphics.text(font, "✦", x, y, SOUL, true);
                if (!entry.ready()) graphics.fill(x, y, x + 16, y + 16, 0x99121217);
            }
            graphics.pose().popMatrix();
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                hovered = entry;
                graphics.fillGradient(x, y, x + 16, y + 16, 0x80FFFFFF, 0x80FFFFFF);
            }
        }
        // The entry tooltip is suppressed while the player is holding an item on the cursor.
        if (hovered != null && menu.getCarried().isEmpty()) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(name(hovered.target()));
            tooltip.add(hovered.target().soul()
                    ? Component.translatable("gui.occultae.summoner.tooltip_soul", hovered.count())
                    .withStyle(ChatFormatting.GRAY)
                    : Component.translatable(hovered.ready()
                            ? "gui.occultae.summoner.tooltip_ready" : "gui.occultae.summoner.tooltip_missing")
                    .withStyle(hovered.ready() ? ChatFormatting.GREEN : ChatFormatting.RED));
            graphics.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
        }
    }

    /**
     * Draws the big icon, power cost and either the soul stock or the rite's requirement slots,
     * queueing a tooltip for whichever slot is hovered.
     */
    private void renderSelected(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (selected == null) return;
        int px = leftPos + PANEL_X + PANEL_WIDTH / 2 - 18, py = topPos + 20;
        graphics.fillGradient(px, py, px + 36, py + 35, 0x409D8CFF, 0x109D8CFF);
        drawIcon(graphics, selected, leftPos + PANEL_X + PANEL_WIDTH / 2 - 16, topPos + 21, 32);

        int y = topPos + INGREDIENTS_Y;
        // Power cost for the chosen count.
        selectedEntry().ifPresent(entry -> {
            // Power is the entry's per-summon power times the chosen count, e.g. 250 × 4 = 1000.
            String power = Component.translatable("gui.occultae.summoner.power",
                    entry.power() * count).getString();
            graphics.text(font, power, leftPos + PANEL_X + PANEL_WIDTH - font.width(power), topPos + 44, FLUIX, false);
        });

        // Souls have no ingredients, so the panel stops after the stock line and the no-drops
        // note.
        if (selected.soul()) {
            long available = selectedEntry().map(SummonerEntry::count).orElse(0L);
            graphics.text(font, Component.translatable("gui.occultae.summoner.soul_count", available),
                    leftPos + PANEL_X, y, available > 0 ? TEXT : BAD, false);
            graphics.text(font, Component.translatable("gui.occultae.summoner.soul_no_drops"),
                    leftPos + PANEL_X, y + 11, TEXT_DIM, false);
            return;
        }

        // Bit i of the missing mask flags ingredient i, the next bit the sacrifice, bit 30 the catalyst.
        int missing = selectedEntry().map(SummonerEntry::missingMask).orElse(-1);
        List<Ingredient> ingredients = new ArrayList<>();
        RitualRecipe recipe = recipe(selected);
        if (recipe == null) return;
        // The activation item is placed first, so it uses bit 0 and the recipe ingredients follow
        // from bit 1.
        ingredients.add(recipe.getActivationItem());
        ingredients.addAll(recipe.getIngredients());

        Component hoveredTip = null;
        int slot = 0;
        // Slots flow left to right, 7 per row, 18 px apart; slot keeps counting after the loop so
        // the sacrifice and catalyst continue the same layout.
        for (int i = 0; i < ingredients.size(); i++, slot++) {
            int x = leftPos + PANEL_X + slot % 7 * 18, iy = y + slot / 7 * 18;
            ItemStack[] options = Recipes.stacks(ingredients.get(i));
            if (options.length > 0) {
                // Alternatives rotate once per second; with 3 options, second 7 shows option 7 % 3
                // = 1.
                ItemStack shown = options[(int) (Util.getMillis() / 1000 % options.length)];
                graphics.item(shown, x, iy);
                if (hover(mouseX, mouseY, x, iy)) hoveredTip = shown.getHoverName();
            }
            markMissing(graphics, x, iy, (missing >> i & 1) != 0);
        }
        if (recipe.requiresSacrifice()) {
            int x = leftPos + PANEL_X + slot % 7 * 18, iy = y + slot / 7 * 18;
            EntityType<?> victim = BuiltInRegistries.ENTITY_TYPE.get(recipe.getEntityToSacrifice())
                    .flatMap(holders -> holders.stream().findFirst())
                    .map(Holder::value).orElse(null);
            if (victim != null) MobIconRenderer.draw(graphics, victim, x, iy);
            // The sacrifice uses the bit right after the ingredients, equal to its slot index.
            markMissing(graphics, x, iy, (missing >> slot & 1) != 0);
            if (hover(mouseX, mouseY, x, iy)) {
                hoveredTip = Component.translatable(
                        "gui.occultae.summoner.sacrifice", Component.translatable(recipe.getEntityToSacrificeDisplayName()));
            }
            slot++;
        }
        if (recipe.requiresItemUse() && Recipes.stacks(recipe.getItemToUse()).length > 0) {
            int x = leftPos + PANEL_X + slot % 7 * 18, iy = y + slot / 7 * 18;
            ItemStack catalyst = Recipes.stacks(recipe.getItemToUse())[0];
            graphics.item(catalyst, x, iy);
            // The catalyst always uses bit 30, wherever its slot falls.
            markMissing(graphics, x, iy, (missing >> 30 & 1) != 0);
            if (hover(mouseX, mouseY, x, iy)) {
                hoveredTip = Component.translatable("gui.occultae.summoner.catalyst", catalyst.getHoverName());
            }
        }
        if (hoveredTip != null) graphics.setTooltipForNextFrame(font, hoveredTip, mouseX, mouseY);
    }

    /** Index of the card slot under the mouse, or -1. */
    private int cardSlotAt(double mouseX, double mouseY) {
        // The two card slots are stacked at y = 8 and 26 from the top, both at CARD_X.
        for (int i = 0; i < 2; i++) {
            if (hover((int) mouseX, (int) mouseY, leftPos + CARD_X, topPos + 8 + i * 18)) return i;
        }
        return -1;
    }

    private void renderCards(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int hovered = cardSlotAt(mouseX, mouseY);
        for (int i = 0; i < 2; i++) {
            int x = leftPos + CARD_X, y = topPos + 8 + i * 18;
            ThaumaturgicCardItem.Effect card = menu.card(i);
            // An empty slot shows the empty-slot graphic from the texture sheet; a filled one
            // shows its card's item.
            if (card == null) graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, 352, 0, 16, 16, 512, 256);
            else graphics.item(cardStack(card), x, y);
            if (i == hovered) graphics.fillGradient(x, y, x + 16, y + 16, 0x80FFFFFF, 0x80FFFFFF);
        }
        if (hovered < 0) return;
        ThaumaturgicCardItem.Effect card = menu.card(hovered);
        List<Component> lines = new ArrayList<>();
        // A filled slot's tooltip names the card and says how to remove it; an empty one lists
        // every card effect as compatible.
        if (card != null) {
            lines.add(cardStack(card).getHoverName());
            lines.add(Component.translatable("gui.occultae.summoner.card_remove").withStyle(ChatFormatting.GRAY));
        } else {
            lines.add(Component.translatable("gui.occultae.chamber.compatible_upgrades"));
            for (ThaumaturgicCardItem.Effect effect : ThaumaturgicCardItem.Effect.values()) {
                lines.add(Component.translatable("gui.occultae.chamber.compatible_upgrade_entry",
                        cardStack(effect).getHoverName(), 1).withStyle(ChatFormatting.GRAY));
            }
            lines.add(Component.translatable("gui.occultae.summoner.card_how").withStyle(ChatFormatting.DARK_PURPLE));
        }
        graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
    }

    private static ItemStack cardStack(ThaumaturgicCardItem.Effect effect) {
        // EPIPHANY maps to its card item and any other effect to the celerity card.
        return new ItemStack(effect == ThaumaturgicCardItem.Effect.EPIPHANY
                ? ModRegistry.EPIPHANY_CARD.get() : ModRegistry.CELERITY_CARD.get());
    }

    /**
     * Draws a shadowed cross or check mark in the lower right of the 16 px slot, in a higher
     * stratum so it sits over the item.
     */
    private void markMissing(GuiGraphicsExtractor graphics, int x, int y, boolean missing) {
        graphics.pose().pushMatrix();
        graphics.nextStratum();
        graphics.text(font, missing ? "✖" : "✔", x + 10, y + 9,
                missing ? BAD : OK, true);
        graphics.pose().popMatrix();
    }

    /**
     * Treats (x, y) as the top-left of a 16×16 slot, inclusive of the left and top edges only.
     */
    private static boolean hover(int mouseX, int mouseY, int x, int y) {
        return mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16;
    }

    /**
     * Souls draw their entity; rites draw the entity they summon, or their result item when they
     * summon none.
     */
    private void drawIcon(GuiGraphicsExtractor graphics, SummonTarget target, int x, int y, int size) {
        if (target.soul()) {
            MobIconRenderer.draw(graphics,
                    BuiltInRegistries.ENTITY_TYPE.getValue(target.id()), x, y, size);
            return;
        }
        RitualRecipe recipe = recipe(target);
        if (recipe != null && recipe.getEntityToSummon() != null) {
            MobIconRenderer.draw(graphics, recipe.getEntityToSummon(), x, y, size);
        } else if (recipe != null && minecraft != null && minecraft.level != null) {
            graphics.pose().pushMatrix();
            graphics.pose().translate(x, y);
            // The item is drawn at 16 px and scaled by size/16, so a size of 32 draws it at twice
            // its normal size.
            graphics.pose().scale(size / 16f, size / 16f);
            graphics.item(recipe.getResult(), 0, 0);
            graphics.pose().popMatrix();
        }
    }

    @Nullable
    private RitualRecipe recipe(SummonTarget target) {
        if (minecraft == null || minecraft.level == null || target.soul()) return null;
        return Recipes.byKey(minecraft.level, target.id()).map(RecipeHolder::value)
                .filter(RitualRecipe.class::isInstance).map(RitualRecipe.class::cast).orElse(null);
    }

    /**
     * Souls use the entity's description; rites use the result item's name, falling back to the id
     * path when no recipe resolves.
     */
    private Component name(SummonTarget target) {
        if (target.soul()) {
            return BuiltInRegistries.ENTITY_TYPE.getValue(target.id()).getDescription();
        }
        RitualRecipe recipe = recipe(target);
        return recipe == null || minecraft == null || minecraft.level == null
                ? Component.literal(target.id().getPath())
                : recipe.getResult().getHoverName();
    }

    /**
     * Truncates rather than rounds: 1500 gives "1k" and 2,500,000 gives "2M".
     */
    private static String shortCount(long count) {
        if (count < 1000) return Long.toString(count);
        return count < 1_000_000 ? count / 1000 + "k" : count / 1_000_000 + "M";
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // While the search has focus, typing must not close the screen — Escape still leaves.
        if (key != GLFW.GLFW_KEY_ESCAPE && search.isFocused()) {
            search.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x(), mouseY = event.y();
        int button = event.button();
        // Clicking a filled card slot sends button id 10 or 11 for slot 0 or 1; clicks on empty
        // slots fall through to the normal handling.
        int card = cardSlotAt(mouseX, mouseY);
        if (card >= 0 && menu.card(card) != null) {
            if (minecraft != null && minecraft.gameMode != null) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 10 + card);
            }
            return true;
        }
        // A right-click on the search box clears the query and focuses the box.
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && search.isMouseOver(mouseX, mouseY)) {
            search.setValue("");
            search.setFocused(true);
            setFocused(search);
            return true;
        }
        // The +1 shifts the cell bounds one pixel left and up to include the selection highlight's
        // border; e.g. relative x 25 gives (25-8+1)/18 = column 1.
        int col = (int) Math.floor((mouseX - leftPos - GRID_X + 1) / 18.0);
        int row = (int) Math.floor((mouseY - topPos - GRID_Y + 1) / 18.0);
        if (col >= 0 && col < COLUMNS && row >= 0 && row < ROWS) {
            // The clicked row is offset by scrollRow, and clicks past the end of the list fall
            // through to the parent.
            int index = (scrollRow + row) * COLUMNS + col;
            if (index < entries().size()) {
                selected = entries().get(index).target();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Left of x=178 the wheel scrolls the grid, where scrolling up lowers scrollRow; on the
        // right side it changes the count, by 10 with Shift.
        if (mouseX < leftPos + 178) {
            scrollRow = Math.clamp(scrollRow - (int) Math.signum(scrollY), 0, maxScroll());
            return true;
        }
        if (scrollY != 0) {
            changeCount((int) Math.signum(scrollY) * (Minecraft.getInstance().hasShiftDown() ? 10 : 1));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

}
