/*
 * Client-side container screen for a ritual chamber block entity. A page index picks either the
 * chamber's next tier (page 0) or one track, and every page-dependent helper reads it through
 * track(). The screen draws that page's material lines in a fixed grid and sends numbered button
 * clicks to the server through the game mode's inventory-button click. containerTick refreshes
 * labels, visibility, widths and active flags from the menu and block entity each tick. The render
 * pass then draws the grid, the progress bar, the pre-ritual icons and the tooltips. Unlocked
 * rituals per track are kept in two cache fields until a different track is asked for.
 */
package com.ralrotec.occultae.client;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.RitualChamberBlockEntity;
import com.ralrotec.occultae.card.ThaumaturgicCardItem;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.chamber.ChamberTrack;
import com.ralrotec.occultae.chamber.ChamberUnlocks;
import com.ralrotec.occultae.chamber.MaterialAllocation;
import com.ralrotec.occultae.menu.RitualChamberMenu;
import com.ralrotec.occultae.pattern.Recipes;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * GUI da Câmara. No topo um pager ◄ página ► alterna entre o próximo tier e
 * cada trilha, reusando a mesma grade 7×4 de materiais e a mesma barra de
 * progresso:
 * - materiais ainda em falta → ícone com o número que falta
 * - página completa sem próximo nível → resumo dos rituais desbloqueados
 * Na trilha SUMMON, abaixo da grade, ficam os botões de pré-ritual.
 */
public class RitualChamberScreen extends AbstractContainerScreen<RitualChamberMenu> {

    /**
     * The blits below sample this texture as 512×256. The panel comes from (0,0) at
     * imageWidth×imageHeight, and the empty upgrade-slot icon comes from u=352, v=0.
     */
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("occultae",
            "textures/gui/ritual_chamber.png");

    /**
     * Cells are 18 px apart and are placed relative to leftPos/topPos. With 7 columns and 28 cells
     * there are four rows; lines past the 28th are not drawn. Example: index 9 is column 2, row 1,
     * which puts it at GRID_X + 36, GRID_Y + 18.
     */
    private static final int GRID_X = 184, GRID_Y = 21, GRID_COLUMNS = 7, GRID_CELLS = 28;
    /**
     * Opaque ARGB colours. OK marks the "complete" summary, and BAD marks missing counts and
     * blocking warnings.
     */
    private static final int TEXT = 0xFFE4E4EC, TEXT_DIM = 0xFF8E8EA2, OK = 0xFF7BD88F, BAD = 0xFFE26D6D;
    /**
     * Used for the line in the completed-track summary that counts rituals run at the summoner.
     */
    private static final int FLUIX = 0xFFB9AEFF;
    /** cor do cabeçalho das trilhas. */
    private static final int SOUL = 0xFFC9BEFF;

    /** 0 = próximo tier da câmara; n = trilha (n − 1). */
    private int page;

    /**
     * Created with an empty label in init; containerTick sets its text and active flag.
     */
    private Button action;
    /** pré-rituais da trilha SUMMON; o botão i envia o clique 900 + i. */
    private final Button[] preButtons = new Button[2];

    /**
     * Progress bar rectangle, relative to the panel. BAR_X and BAR_WIDTH also place and size the
     * action button and a lone pre-ritual button.
     */
    private static final int BAR_X = 183, BAR_Y = 116, BAR_WIDTH = 126, BAR_HEIGHT = 5;

    public RitualChamberScreen(RitualChamberMenu menu, Inventory inventory, Component title) {
        // The panel is 346×166; this size is passed to the superclass, which centres the screen
        // with it.
        super(menu, inventory, title, 346, 166);
        // Moves the "Inventory" label to y=72; extractLabels draws it at inventoryLabelY.
        this.inventoryLabelY = 72;
    }

    @Override
    protected void init() {
        // super.init computes leftPos/topPos, and every bounds() call below depends on them, so it
        // has to run first.
        super.init();
        // The pager buttons sit on the same row as the header that extractLabels centres at x=249,
        // y=7.
        int y = topPos + 5; // barra do pager: acima da grade de materiais
        // Steps back one page; cycle wraps, so from page 0 it jumps to the last track.
        addRenderableWidget(UiStyle.button(Component.literal("<"), b -> cycle(-1))
                .bounds(leftPos + 181, y, 11, 11).build());
        // Steps forward one page, wrapping from the last track back to the tier page.
        addRenderableWidget(UiStyle.button(Component.literal(">"), b -> cycle(1))
                .bounds(leftPos + 305, y, 11, 11).build());
        // botão de ação: evoluir o tier ou subir a trilha
        action = addRenderableWidget(UiStyle.button(Component.empty(), b -> pressAction())
                .bounds(leftPos + BAR_X, topPos + 96, BAR_WIDTH, 18).build());
        // botões de pré-ritual logo abaixo da grade
        for (int i = 0; i < preButtons.length; i++) {
            // The lambda needs an effectively final copy of the loop index.
            int index = i;
            // Two 62 px buttons, 64 px apart, at GRID_Y + 54, which is where the grid's fourth row
            // starts (3 × 18). containerTick later widens a lone button to BAR_WIDTH and hides
            // unused ones.
            preButtons[i] = addRenderableWidget(UiStyle.button(Component.empty(), b -> click(900 + index))
                    .bounds(leftPos + GRID_X - 1 + i * 64, topPos + GRID_Y + 54, 62, 17).build());
        }
    }

    /**
     * Every block-entity query in this screen goes through the menu's chamber reference.
     */
    private RitualChamberBlockEntity chamber() {
        return menu.chamber();
    }

    /** A página corrente: null = próximo tier, senão a trilha exibida. */
    private ChamberTrack track() {
        // Maps the page index to a track by ordinal. Example: page 2 gives
        // ChamberTrack.values()[1].
        return page == 0 ? null : ChamberTrack.values()[page - 1];
    }

    private void cycle(int delta) {
        // There is one page per track plus the tier page, and floorMod keeps the result
        // non-negative. Example: with three tracks there are 4 pages, and page 0 plus -1 gives 3.
        int pages = 1 + ChamberTrack.values().length;
        page = Math.floorMod(page + delta, pages);
    }

    private List<MaterialAllocation.Line> lines() {
        // Material lines for whatever page is shown; the grid, the footer's missing count and the
        // completeness checks all read this.
        return track() == null ? chamber().nextTierLines() : chamber().trackLines(track());
    }

    /** Evoluir (0) ou subir a trilha (1 + ordinal), conforme a página. */
    private void pressAction() {
        // The button id is 0 on the tier page and 1 + ordinal on a track page. Example: the first
        // track sends 1.
        click(track() == null ? 0 : 1 + track().ordinal());
    }

    private void click(int button) {
        // With no client or no game mode the click is silently dropped.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
        }
    }

    /** Pré-rituais só na trilha SUMMON — alimentam os botões de pré-ritual. */
    private List<RecipeHolder<RitualRecipe>> preRituals() {
        // Returning an empty list on other pages hides both pre-ritual buttons and suppresses
        // their icons and tooltips.
        return track() == ChamberTrack.SUMMON ? chamber().preRituals() : List.of();
    }

    /** Rótulo do botão pelo espírito do pentáculo; versão curta quando há
     *  mais de um pré-ritual. */
    private static Component preRitualName(RecipeHolder<RitualRecipe> pre, boolean shortLabel) {
        // Builds the key from the spirit name. Example: a short marid label gives
        // "gui.occultae.chamber.pre_button_short_marid", and a full one gives
        // "gui.occultae.chamber.pre_button_marid".
        return Component.translatable("gui.occultae.chamber.pre_button" + (shortLabel ? "_short_" : "_")
                + pentacleSpirit(pre.value()));
    }

    /** Essência do espírito do pentáculo (occultism:&lt;espírito&gt;_essence). */
    private static ItemStack preRitualIcon(RecipeHolder<RitualRecipe> pre) {
        // Builds the item id from the spirit name. Example: afrit resolves
        // "occultism:afrit_essence" from the item registry.
        return new ItemStack(BuiltInRegistries.ITEM.getValue(
                Identifier.fromNamespaceAndPath("occultism", pentacleSpirit(pre.value()) + "_essence")));
    }

    @Override
    protected void containerTick() {
        // Widget state is recomputed here once per tick instead of in the render pass.
        super.containerTick();
        // um botão por pré-ritual; os que sobram ficam ocultos
        List<RecipeHolder<RitualRecipe>> pre = preRituals();
        // Buttons past the list size stay hidden and keep whatever label they had before.
        for (int i = 0; i < preButtons.length; i++) {
            preButtons[i].visible = i < pre.size();
            if (i < pre.size()) {
                // ativo só com todas as peças e o summoner presente
                boolean ready = menu.preRitualMissing(i) == 0 && menu.hasSummoner();
                preButtons[i].setMessage(preRitualName(pre.get(i), pre.size() > 1));
                preButtons[i].active = ready;
                // One pre-ritual fills the whole bar width; with two, each keeps 62 px so they fit
                // side by side.
                preButtons[i].setWidth(pre.size() == 1 ? BAR_WIDTH : 62); // 126, 62 × 2
            }
        }

        List<MaterialAllocation.Line> lines = lines();
        // An empty line list counts as not complete here, so the action stays disabled when there
        // is nothing to show.
        boolean complete = !lines.isEmpty() && MaterialAllocation.complete(lines);

        if (track() == null) {
            // next() is null at the last tier; that case gives the max-tier label and a disabled
            // button.
            ChamberTier next = chamber().tier().next();
            action.setMessage(next == null
                    ? Component.translatable("gui.occultae.chamber.max_tier")
                    : Component.translatable("gui.occultae.chamber.evolve", next.displayName()));
            // Evolving needs a next tier, every material line satisfied, no ritual running and no
            // evolution already under way.
            action.active = next != null && complete
                    && menu.running() == 0 && !chamber().isEvolving();
        } else {
            Optional<ChamberTrack.Level> next = chamber().nextLevel(track());
            action.setMessage(Component.translatable(next.isEmpty()
                    ? "gui.occultae.chamber.track_max" : "gui.occultae.chamber.track_upgrade"));
            // On track pages, whether the upgrade is allowed is decided entirely by the block
            // entity.
            action.active = chamber().canUpgrade(track());
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // The panel texture is drawn over whatever the superclass background drew.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos,
                0, 0, imageWidth, imageHeight, 512, 256);
        // ícone de slot vazio nos dois slots de upgrade
        for (int i = 0; i < 2; i++) {
            // Upgrade slot i gets the placeholder icon only while it holds nothing. The two icons
            // are 18 px apart at x+326.
            if (chamber().upgrades().getStackInSlot(i).isEmpty()) {
                graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE,
                        leftPos + 326, topPos + 8 + i * 18, 352, 0, 16, 16, 512, 256);
            }
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The superclass draws slots and widgets first; the grid, the bar and the essence icons
        // are layered on top.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        renderGrid(graphics, mouseX, mouseY);
        renderProgressBar(graphics, mouseX, mouseY);
        // a essência de cada pentáculo sobre o seu botão de pré-ritual
        List<RecipeHolder<RitualRecipe>> pre = preRituals();
        // Bounded by both sizes, because the recipe list may be longer than the two buttons.
        for (int i = 0; i < pre.size() && i < preButtons.length; i++) {
            if (preButtons[i].visible) {
                // The essence icon sits 2 px in from the button's left edge and 1 px down, ahead
                // of the label.
                graphics.item(preRitualIcon(pre.get(i)), preButtons[i].getX() + 2, preButtons[i].getY() + 1);
            }
        }
        // The item tooltip comes first, then the pre-ritual, unlock and complete-grid tooltips.
        // Each of the later ones only sets a tooltip when its own hover condition holds.
        extractTooltip(graphics, mouseX, mouseY);
        renderPreRitualTooltip(graphics, mouseX, mouseY);
        renderUnlocksTooltip(graphics, mouseX, mouseY);
        renderCompleteLineTooltip(graphics, mouseX, mouseY);
        // slot de upgrade vazio: lista os cartões aceitos
        if (hoveredSlot instanceof SlotItemHandler slot
                && slot.getItemHandler() == chamber().upgrades() && !slot.hasItem()
                && menu.getCarried().isEmpty()) {
            graphics.setComponentTooltipForNextFrame(font, compatibleUpgrades(), mouseX, mouseY);
        }
    }

    /** Cada stack do armazém diz em quais páginas serve de material. */
    @Override
    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        // Extra lines are added only for stacks sitting in the chamber's storage handler.
        List<Component> tooltip = super.getTooltipFromContainerItem(stack);
        if (hoveredSlot instanceof SlotItemHandler slot && slot.getItemHandler() == chamber().storage()) {
            List<Component> uses = materialUses(stack);
            if (!uses.isEmpty()) {
                // Appends to a new ArrayList so the list returned by the superclass is never
                // modified.
                tooltip = new ArrayList<>(tooltip);
                tooltip.addAll(uses);
            }
        }
        return tooltip;
    }

    /** Páginas cujo material aceita o stack, e o maior número já embutido. */
    private List<Component> materialUses(ItemStack stack) {
        List<Component> names = new ArrayList<>();
        int embedded = 0;
        // This local page walks every page, including the tier page, independent of the page being
        // shown. That way the tooltip names every page that uses the stack.
        for (int page = 0; page <= ChamberTrack.values().length; page++) {
            ChamberTrack track = page == 0 ? null : ChamberTrack.values()[page - 1];
            for (MaterialAllocation.Line line
                    : track == null ? chamber().nextTierLines() : chamber().trackLines(track)) {
                // On each page only the first accepting line counts, so a page is named at most
                // once. embedded keeps the largest value across pages. Example: 3 on the tier page
                // and 5 on one track gives 5.
                if (line.material().accepts().test(stack)) {
                    names.add(track == null ? Component.translatable("gui.occultae.chamber.evolution_name")
                            : track.displayName());
                    embedded = Math.max(embedded, line.embedded());
                    break;
                }
            }
        }
        // An empty result tells the caller to leave the tooltip untouched.
        if (names.isEmpty()) return List.of();
        List<Component> out = new ArrayList<>();
        var used = Component.translatable("gui.occultae.chamber.material_of").withStyle(ChatFormatting.GRAY);
        for (int i = 0; i < names.size(); i++) {
            // Comma-joins the names after the prefix. Example: [tier name, track A] gives "prefix
            // tier name, track A".
            used.append(i == 0 ? names.get(i) : Component.literal(", ").append(names.get(i)));
        }
        out.add(used);
        // The embedded line is omitted when no page has any of the stack embedded.
        if (embedded > 0) {
            out.add(Component.translatable("gui.occultae.chamber.material_embedded", embedded)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        return out;
    }

    /** Cartões aceitos nos slots de upgrade (1 de cada). */
    private static List<Component> compatibleUpgrades() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.occultae.chamber.upgrades").withStyle(ChatFormatting.WHITE));
        lines.add(Component.translatable("gui.occultae.chamber.compatible_upgrades").withStyle(ChatFormatting.GRAY));
        // Exactly these two cards are listed, each with the count argument 1.
        for (var card : List.of(ModRegistry.CELERITY_CARD, ModRegistry.EPIPHANY_CARD)) {
            lines.add(Component.translatable("gui.occultae.chamber.compatible_upgrade_entry",
                            new ItemStack(card.get()).getHoverName(), 1)
                    .withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    /**
     * Coordinates here are relative to the panel origin: x=249 is the same centre that
     * renderCompleteLine reaches with leftPos + 249.
     */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, TEXT, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, TEXT_DIM, false);

        // cabeçalho da página
        ChamberTrack track = track();
        Component header;
        if (track == null) {
            ChamberTier next = chamber().tier().next();
            header = next == null
                    ? Component.translatable("gui.occultae.chamber.header_max", chamber().tier().displayName())
                    : Component.translatable("gui.occultae.chamber.header_evolve", next.displayName());
        } else {
            // The arguments are the track name, the level reached and the total number of levels,
            // e.g. 2 and 5.
            header = Component.translatable("gui.occultae.chamber.header_track",
                    track.displayName(), chamber().trackLevel(track), track.levels().size());
        }
        // The header is clipped to 108 px with no ellipsis and centred at x=249. Track headers use
        // the SOUL colour.
        drawCentered(graphics, font.plainSubstrByWidth(header.getString(), 108), 249, 7,
                track == null ? TEXT : SOUL);

        // rodapé: estado da trilha, ou coprocessadores, rituais em andamento
        // e o cartão de velocidade
        if (track != null) {
            // Track pages show only the track footer, so the coprocessor, ritual and card lines
            // appear only on the tier page.
            renderTrackFooter(graphics, track);
            return;
        }
        int coprocessors = menu.coprocessors();
        // Zero coprocessors gives a single red line in place of the count and ritual lines.
        if (coprocessors == 0) {
            footer(graphics, Component.translatable("gui.occultae.chamber.no_coprocessors"),
                    122, BAD);
        } else {
            footer(graphics, Component.translatable("gui.occultae.chamber.coprocessors",
                    coprocessors), 122, TEXT_DIM);
            // Remaining seconds are rounded up with (ticks + 19) / 20. Example: 21 ticks gives 2
            // and 20 ticks gives 1.
            footer(graphics, menu.running() > 0
                            ? Component.translatable("gui.occultae.chamber.rituals_time",
                                    menu.running(), menu.capacity(),
                                    (menu.ritualRemainingTicks() + 19) / 20)
                            : Component.translatable("gui.occultae.chamber.rituals", menu.running(), menu.capacity()),
                    132, TEXT_DIM);
        }
        // A null card means there is none, and the speed line is skipped. Otherwise the card id
        // becomes the key suffix.
        ThaumaturgicCardItem.Effect card = chamber().bestCard();
        if (card != null) {
            footer(graphics, Component.translatable("gui.occultae.chamber.speed",
                            Component.translatable("gui.occultae.chamber.speed." + card.id())),
                    142, TEXT_DIM);
        }
    }

    /** Corta com reticências o texto que passar de 136 px. */
    private void footer(GuiGraphicsExtractor graphics, Component text, int y, int color) {
        String line = text.getString();
        // The cut width leaves room for the ellipsis so the total stays within 136 px. Example:
        // with a 6 px ellipsis the text keeps at most 130 px.
        if (font.width(line) > 136) {
            line = font.plainSubstrByWidth(line, 136 - font.width("…")) + "…";
        }
        // Every footer line starts at the panel's x=183, aligned with the bar and the action
        // button.
        graphics.text(font, line, 183, y, color, false);
    }

    private void renderTrackFooter(GuiGraphicsExtractor graphics, ChamberTrack track) {
        int reached = chamber().trackLevel(track);
        // A reached count of 0 means no level yet. Otherwise the level is taken at index reached −
        // 1. Example: reached 2 reads levels.get(1).
        Component current = reached == 0
                ? Component.translatable("gui.occultae.chamber.track_none")
                : track.levels().get(reached - 1).displayName();
        footer(graphics, Component.translatable("gui.occultae.chamber.track_current", current), 122, TEXT_DIM);
        Optional<ChamberTrack.Level> next = chamber().nextLevel(track);
        // At the final level only the "current" line is shown.
        if (next.isEmpty()) return;
        footer(graphics, Component.translatable("gui.occultae.chamber.track_next",
                next.get().displayName()), 132, TEXT);
        // Index reached + 1 is shown as "then" only while it falls inside the level list. Example:
        // reached 0 of 3 levels shows levels.get(1).
        if (reached + 1 < track.levels().size()) {
            footer(graphics, Component.translatable("gui.occultae.chamber.track_then",
                    track.levels().get(reached + 1).displayName()), 142, TEXT_DIM);
        }
        // Tiers are compared by ordinal. When the tier is too low, that warning takes the place of
        // the missing-material count.
        if (chamber().tier().ordinal() < next.get().minTier().ordinal()) {
            footer(graphics, Component.translatable("gui.occultae.chamber.track_needs_tier",
                    next.get().minTier().displayName()), 152, BAD);
        } else {
            // Counts lines with any shortfall, not units missing. A count of exactly 1 picks the
            // "_one" key.
            long missingCount = lines().stream().filter(l -> l.missing() > 0).count();
            if (missingCount > 0) {
                footer(graphics, Component.translatable("gui.occultae.chamber.track_missing" + (missingCount == 1 ? "_one" : ""),
                        missingCount), 152, BAD);
            }
        }
    }

    private void drawCentered(GuiGraphicsExtractor graphics, String text, int centerX, int y, int color) {
        // Centres by half the width, rounded down.
        graphics.text(font, text, centerX - font.width(text) / 2, y, color, false);
    }

    // ===== grade =====

    private void renderGrid(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Because && binds tighter than ||, this is: lines empty, OR (all complete AND on a track
        // AND no next level). So a complete tier page still shows its grid, but an empty tier page
        // shows the summary.
        List<MaterialAllocation.Line> lines = lines();
        // sem linhas, ou trilha completa sem próximo nível: mostra o resumo
        // no lugar da grade
        if (lines.isEmpty() || MaterialAllocation.complete(lines)
                && track() != null && chamber().nextLevel(track()).isEmpty()) {
            renderCompleteLine(graphics);
            return;
        }

        MaterialAllocation.Line hovered = null;
        // At most 28 cells are drawn; any further lines are neither drawn nor hoverable.
        for (int i = 0; i < Math.min(lines.size(), GRID_CELLS); i++) {
            MaterialAllocation.Line line = lines.get(i);
            int x = leftPos + GRID_X + (i % GRID_COLUMNS) * 18;
            int y = topPos + GRID_Y + (i / GRID_COLUMNS) * 18;
            graphics.item(line.material().icon(), x, y);
            // contador acima do item: só o que FALTA, em vermelho; "X/Y" mora
            // no tooltip
            graphics.pose().pushMatrix();
            // Switches to a new stratum so the count is drawn over the item icon.
            graphics.nextStratum();
            if (line.missing() > 0) {
                String missing = String.valueOf(line.missing());
                // The count is right-aligned to the cell's right edge (x + 17) on its lower half
                // (y + 9), with a shadow.
                graphics.text(font, missing, x + 17 - font.width(missing), y + 9, BAD, true);
            }
            graphics.pose().popMatrix();
            // Hover uses the 16×16 icon area. Cells are 18 px apart, so at most one matches.
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                hovered = line;
            }
        }
        if (hovered != null) {
            graphics.setComponentTooltipForNextFrame(font, tooltip(hovered), mouseX, mouseY);
        }
    }

    /** Barra de progresso do ritual em andamento; sem ritual o preenchimento
     *  some. Hover = tooltip com porcentagem e tempo restante. */
    private void renderProgressBar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x0 = leftPos + BAR_X, y0 = topPos + BAR_Y;
        // Framed dark box. The fill below uses the inner area, inset 1 px on each side.
        UiStyle.box(graphics, x0, y0, x0 + BAR_WIDTH, y0 + BAR_HEIGHT, 0xFF3C3C4A, 0xFF16161C);
        boolean running = menu.running() > 0;
        if (running) {
            // progresso vem do menu em permille
            int fill = (BAR_WIDTH - 2) * menu.ritualProgressPermille() / 1000;
            if (fill > 0) {
                graphics.fill(x0 + 1, y0 + 1, x0 + 1 + fill, y0 + BAR_HEIGHT - 1, 0xFF9D8CFF);
            }
        }
        if (mouseX >= x0 && mouseX < x0 + BAR_WIDTH && mouseY >= y0 && mouseY < y0 + BAR_HEIGHT) {
            List<Component> tooltip = new ArrayList<>();
            if (running) {
                int seconds = (menu.ritualRemainingTicks() + 19) / 20;
                // Percent is permille / 10, truncated. Example: 997‰ shows 99.
                tooltip.add(Component.translatable("gui.occultae.chamber.progress",
                        menu.ritualProgressPermille() / 10, seconds));
                // The extra line appears only when more than one ritual is running, and it carries
                // the running count.
                if (menu.running() > 1) {
                    tooltip.add(Component.translatable("gui.occultae.chamber.progress_more",
                                    menu.running())
                            .withStyle(ChatFormatting.GRAY));
                }
            } else {
                tooltip.add(Component.translatable("gui.occultae.chamber.progress_idle")
                        .withStyle(ChatFormatting.GRAY));
            }
            graphics.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
        }
    }

    /** Página completa: "completo" e, numa trilha, quantos rituais ela
     *  desbloqueia e quantos rodam no summoner. */
    private void renderCompleteLine(GuiGraphicsExtractor graphics) {
        // Centred on the same x as the header, 20 px below the grid's top.
        int centerX = leftPos + 249, y = topPos + GRID_Y + 20;
        drawCentered(graphics, Component.translatable("gui.occultae.chamber.track_complete")
                .getString(), centerX, y, OK);
        ChamberTrack track = track();
        // The tier page shows only "complete". The unlock lookup needs a loaded client level.
        if (track == null || minecraft == null || minecraft.level == null) return;
        List<ChamberUnlocks.Unlock> unlocks = unlocksOf(track);
        // Counts individual unlocks flagged as summoner rituals, including duplicates of the same
        // name.
        long summoner = unlocks.stream().filter(ChamberUnlocks.Unlock::summoner).count();
        // The "_one" key is used when the track unlocks exactly one ritual.
        drawCentered(graphics, Component.translatable(
                        "gui.occultae.chamber.rituals_unlocked" + (unlocks.size() == 1 ? "_one" : ""),
                        unlocks.size()).getString(), centerX, y + 12, TEXT_DIM);
        if (summoner > 0) {
            drawCentered(graphics, Component.translatable("gui.occultae.chamber.rituals_at_summoner",
                    summoner).getString(), centerX, y + 24, FLUIX);
        }
    }

    /** Hover na grade completa: resumo dos rituais desbloqueados, agrupado
     *  por nome. */
    private void renderCompleteLineTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        ChamberTrack track = track();
        // Matches renderGrid's summary condition, except that an empty line list gets no tooltip
        // here.
        if (track == null || minecraft == null || minecraft.level == null
                || lines().isEmpty() || !MaterialAllocation.complete(lines())
                || !chamber().nextLevel(track).isEmpty()) return;
        int x0 = leftPos + GRID_X, y0 = topPos + GRID_Y;
        // The hover area covers 7 columns by 3 rows of cells from the grid origin.
        if (mouseX < x0 || mouseX >= x0 + GRID_COLUMNS * 18
                || mouseY < y0 || mouseY >= y0 + 3 * 18) return;
        graphics.setComponentTooltipForNextFrame(font, unlockLines(unlocksOf(track)), mouseX, mouseY);
    }

    private static List<Component> unlockLines(List<ChamberUnlocks.Unlock> unlocks) {
        // agrupa por nome (nomes repetidos = "×n")
        LinkedHashMap<String, int[]> counts = new LinkedHashMap<>();
        Map<String, Boolean> summoner = new HashMap<>();
        for (ChamberUnlocks.Unlock unlock : unlocks) {
            String name = unlock.name().getString();
            counts.computeIfAbsent(name, k -> new int[1])[0]++;
            // OR-merging flags a name as summoner if any of its unlocks is.
            summoner.merge(name, unlock.summoner(), Boolean::logicalOr);
        }
        List<Component> lines = new ArrayList<>();
        // The header counts all unlocks, duplicates included, not distinct names.
        lines.add(Component.translatable("gui.occultae.chamber.unlocks", unlocks.size())
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        int shown = 0;
        for (var entry : counts.entrySet()) {
            // Shows at most 12 distinct names. Example: 15 names give 12 lines plus "3 more".
            if (shown == 12) break;
            // Unboxing cannot hit null, because every key in counts was also merged into summoner.
            boolean atSummoner = summoner.get(entry.getKey());
            int n = entry.getValue()[0];
            // Example: three summoner unlocks named X render as "✦ X ×3" in aqua; a single
            // non-summoner one renders as "• X".
            lines.add(Component.literal((atSummoner ? "✦ " : "• ") + entry.getKey() + (n > 1 ? " ×" + n : ""))
                    .withStyle(atSummoner ? ChatFormatting.AQUA : ChatFormatting.GRAY));
            shown++;
        }
        if (counts.size() > shown) {
            lines.add(Component.translatable("gui.occultae.chamber.unlocks_more",
                    counts.size() - shown).withStyle(ChatFormatting.DARK_GRAY));
        }
        if (summoner.containsValue(true)) {
            lines.add(Component.translatable("gui.occultae.chamber.unlocks_summoner")
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
        return lines;
    }

    // unlocks da trilha em cache até trocar de trilha
    private ChamberTrack unlocksTrack;
    /**
     * Starts empty with no track recorded. A new screen instance starts over.
     */
    private List<ChamberUnlocks.Unlock> unlocksCache = List.of();

    /** Todos os rituais que os níveis desta trilha desbloqueiam. */
    private List<ChamberUnlocks.Unlock> unlocksOf(ChamberTrack track) {
        // Recomputed only when a different track is requested; repeated calls for the same track
        // return the stored list.
        if (unlocksTrack != track) {
            List<ChamberUnlocks.Unlock> all = new ArrayList<>();
            // Collects unlocks from every level of the track, not only the levels reached.
            for (ChamberTrack.Level level : track.levels()) {
                // Callers return early when minecraft.level is null before getting here.
                all.addAll(ChamberUnlocks.forPentacle(level.pentacle(), minecraft.level));
            }
            unlocksCache = all;
            unlocksTrack = track;
        }
        return unlocksCache;
    }

    /** Pentáculo do próximo tier ou do próximo nível da trilha corrente —
     *  de onde saem os unlocks do tooltip do botão de ação. */
    private Optional<Identifier> nextPentacle() {
        if (track() == null) {
            ChamberTier next = chamber().tier().next();
            // ofNullable covers a next tier that has no pentacle, which yields no tooltip.
            return next == null ? Optional.empty() : Optional.ofNullable(next.pentacle());
        }
        return chamber().nextLevel(track()).map(ChamberTrack.Level::pentacle);
    }

    private void renderUnlocksTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Only while the action button is visible and hovered, and a client level is loaded.
        if (!action.visible || !action.isHovered() || minecraft == null || minecraft.level == null) return;
        Optional<Identifier> pentacle = nextPentacle();
        if (pentacle.isEmpty()) return;
        // Looked up on every frame while hovered, without going through unlocksOf's cache.
        List<Component> lines = unlockLines(ChamberUnlocks.forPentacle(pentacle.get(), minecraft.level));
        graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
    }

    // tooltip do pré-ritual: cada peça com presença e se é fabricável
    private void renderPreRitualTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        List<RecipeHolder<RitualRecipe>> pre = preRituals();
        for (int i = 0; i < pre.size() && i < preButtons.length; i++) {
            // At most the hovered button sets a tooltip; the rest are skipped.
            if (!preButtons[i].visible || !preButtons[i].isHovered()) continue;
            RitualRecipe recipe = pre.get(i).value();
            int missing = menu.preRitualMissing(i);
            List<Component> lines = new ArrayList<>();
            lines.add(recipe.getResult().getHoverName());
            List<Ingredient> items = new ArrayList<>();
            items.add(recipe.getActivationItem());
            items.addAll(recipe.getIngredients());
            // Bit layout: bit 0 is the activation item, then one bit per ingredient in list order.
            // Example: an activation item plus 3 ingredients uses bits 0–3, and missing = 0b0101
            // marks the activation item and the second ingredient as absent.
            int craftable = menu.preRitualCraftable(i); // bit j = peça fabricável
            for (int j = 0; j < items.size(); j++) {
                ItemStack[] options = Recipes.stacks(items.get(j));
                // Names the first matching stack, or an empty component if the ingredient resolves
                // to no stacks.
                lines.add(ingredientLine(options.length == 0 ? Component.empty() : options[0].getHoverName(),
                        (missing >> j & 1) != 0, (craftable >> j & 1) != 0));
            }
            // sacrifício no bit logo após os itens; catalisador no bit 14
            if (recipe.requiresSacrifice()) {
                // The sacrifice reads the bit at index items.size() (4 in the example above) and
                // is never shown as craftable.
                lines.add(ingredientLine(Component.translatable(
                                "gui.occultae.summoner.sacrifice",
                                Component.translatable(recipe.getEntityToSacrificeDisplayName())),
                        (missing >> items.size() & 1) != 0, false));
            }
            // The catalyst line is shown only when the item to use resolves to at least one stack;
            // its first stack names it.
            if (recipe.requiresItemUse() && Recipes.stacks(recipe.getItemToUse()).length > 0) {
                lines.add(ingredientLine(Component.translatable("gui.occultae.summoner.catalyst",
                                Recipes.stacks(recipe.getItemToUse())[0].getHoverName()),
                        (missing >> 14 & 1) != 0, (craftable >> 14 & 1) != 0));
            }
            lines.add(Component.translatable("gui.occultae.chamber.pre_ritual_from_network")
                    .withStyle(ChatFormatting.GRAY));
            // Tells whether a summoner is present, in aqua or red.
            lines.add(menu.hasSummoner()
                    ? Component.translatable("gui.occultae.chamber.pre_ritual_at_summoner")
                            .withStyle(ChatFormatting.AQUA)
                    : Component.translatable("gui.occultae.chamber.pre_ritual_no_summoner")
                            .withStyle(ChatFormatting.RED));
            // The steps key ends with the pentacle's spirit, for example "..._steps_marid".
            lines.add(Component.translatable("gui.occultae.chamber.pre_ritual_steps_" + pentacleSpirit(recipe))
                    .withStyle(ChatFormatting.DARK_PURPLE));
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
        }
    }

    private static Component ingredientLine(Component name, boolean absent, boolean craftable) {
        // Each piece counts as one. An absent piece that is craftable gets an extra note.
        var line = Component.literal(absent ? "✖ " : "✔ ").append(name)
                .append(Component.literal(absent ? "  0/1" : "  1/1"));
        if (absent && craftable) {
            line.append(Component.translatable("gui.occultae.chamber.craftable"));
        }
        // Present is green, absent but craftable is gold, and absent otherwise is red.
        return line.withStyle(!absent ? ChatFormatting.GREEN
                : craftable ? ChatFormatting.GOLD : ChatFormatting.RED);
    }

    /** Espírito do pentáculo: "marid" se o id o contiver, senão "afrit". */
    private static String pentacleSpirit(RitualRecipe recipe) {
        // A plain substring test on the id path, so any other path falls back to "afrit".
        return recipe.getPentacleId().getPath().contains("marid")
                ? "marid" : "afrit";
    }

    private static List<Component> tooltip(MaterialAllocation.Line line) {
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(line.material().icon().getHoverName());
        // "Have" compared with "required", in red while any units are missing.
        tooltip.add(Component.translatable("gui.occultae.chamber.tooltip_have",
                        line.have(), line.required())
                .withStyle(line.missing() > 0 ? ChatFormatting.RED : ChatFormatting.GREEN));
        // Splits what is held into its embedded part and its from-storage part.
        tooltip.add(Component.translatable("gui.occultae.chamber.tooltip_sources",
                        line.embedded(), line.fromStorage())
                .withStyle(ChatFormatting.GRAY));
        // chalk: aviso próprio e, no glifo vermelho/azul, de qual espírito vem
        if (line.material().chalk()) {
            tooltip.add(Component.translatable("gui.occultae.chamber.tooltip_chalk")
                    .withStyle(ChatFormatting.DARK_PURPLE));
            String path = line.material().key().getPath();
            // Matched by exact path. The red glyph maps to afrit and the blue glyph to marid.
            if (path.equals("chalk_glyph_red") || path.equals("chalk_glyph_blue")) {
                tooltip.add(Component.translatable("gui.occultae.chamber.tooltip_chalk_from_"
                                + (path.endsWith("red") ? "afrit" : "marid"))
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
        }
        return tooltip;
    }
}
