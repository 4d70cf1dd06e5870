/*
 * Client screen for a soul distiller menu, drawing a per-cycle yield header, a scrollable list of
 * mobs with editable limits, and a status footer from values the menu exposes. The header buttons
 * and the on/off toggle send numeric button ids through the game mode. Per-row minus, plus and
 * infinity clicks send a SetSoulLimitPayload to the server instead. Rendering and click handling
 * both walk the same name-sorted row list and the shared scroll offset, so a visible row index
 * maps to the same entry in both paths.
 */
package com.ralrotec.occultae.client;

import com.ralrotec.occultae.Config;
import com.ralrotec.occultae.menu.SoulDistillerMenu;
import com.ralrotec.occultae.network.DistillerStatePayload;
import com.ralrotec.occultae.network.SetSoulLimitPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class SoulDistillerScreen extends AbstractContainerScreen<SoulDistillerMenu> {

	private static final int TEXT = 0xFFE4E4EC;
	private static final int TEXT_DIM = 0xFF8E8EA2;
	private static final int SOUL = 0xFFC9BEFF;
	private static final int OK = 0xFF7BD88F;
	private static final int WARN = 0xFFE0B25C;
	private static final int BAD = 0xFFE26D6D;
	private static final int FLUIX = 0xFFB9AEFF;

	private static final int LIST_Y = 44;
	private static final int ROW_HEIGHT = 20;
	private static final int VISIBLE_ROWS = 6;
	private static final int MINUS_X = 118;
	private static final int BOX_X = 132;
	private static final int BOX_W = 36;
	private static final int PLUS_X = 170;
	private static final int INF_X = 184;
	private static final int BUTTON_W = 12;
	private static final int INF_W = 16;

	private Button toggle;
	private int scroll;

	public SoulDistillerScreen(SoulDistillerMenu menu, Inventory playerInventory, Component title) {
		// The window is 208 by 194 pixels; leftPos and topPos, used everywhere below, are set from
		// this size in super.init.
		super(menu, playerInventory, title, 208, 194);
	}

	@Override
	protected void init() {
		// The toggle field is assigned here, and containerTick dereferences it, so init must run
		// before the first tick.
		super.init();
		var stepTip = Tooltip.create(Component.translatable("gui.occultae.distiller.step_tip"));
		// Ids sent are 30 plus stepIndex, so minus sends 30 to 32 and plus sends 33 to 35,
		// depending on modifier keys.
		addRenderableWidget(UiStyle.button(Component.literal("-"), b -> click(30 + stepIndex(false))).bounds(leftPos + 90, topPos + 19, 16, 14).tooltip(stepTip).build());
		addRenderableWidget(UiStyle.button(Component.literal("+"), b -> click(30 + stepIndex(true))).bounds(leftPos + 134, topPos + 19, 16, 14).tooltip(stepTip).build());
		toggle = addRenderableWidget(UiStyle.button(Component.empty(), b -> click(0)).bounds(leftPos + 154, topPos + 18, 46, 16).build());
	}

	// ctrl = big step, shift = medium step, plain = single
	private static int stepIndex(boolean up) {
		int magnitude = Minecraft.getInstance().hasControlDown() ? 2 : Minecraft.getInstance().hasShiftDown() ? 1 : 0;
		// With ctrl held, up gives 5 and down gives 0; with no modifier, up gives 3 and down gives
		// 2, so the two directions never share an index.
		return up ? 3 + magnitude : 2 - magnitude;
	}

	private static int step() {
		// Per-row step size used by mouseClicked; ctrl takes priority over shift, matching
		// stepIndex.
		return Minecraft.getInstance().hasControlDown() ? 100 : Minecraft.getInstance().hasShiftDown() ? 10 : 1;
	}

	private void click(int id) {
		// Both minecraft and gameMode are null-checked, so a click with no game mode sends
		// nothing.
		if (minecraft != null && minecraft.gameMode != null) {
			minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
		}
	}

	private void playClick() {
		if (minecraft != null) {
			minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
		}
	}

	/**
	 * Copies the menu's entries before sorting so the menu's own list order is untouched; the sort
	 * runs again on every frame and every click.
	 */
	private List<DistillerStatePayload.Entry> rows() {
		List<DistillerStatePayload.Entry> rows = new ArrayList<>(menu.entries());
		rows.sort(Comparator.comparing(e -> name(e).getString()));
		return rows;
	}

	private static Component name(DistillerStatePayload.Entry entry) {
		// Unregistered mob ids fall back to the raw id string, so they still sort and display.
		return BuiltInRegistries.ENTITY_TYPE.containsKey(entry.mob())
				? BuiltInRegistries.ENTITY_TYPE.getValue(entry.mob()).getDescription()
				: Component.literal(entry.mob().toString());
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		// Refreshed every tick so the label follows the enabled flag synced from the server.
		toggle.setMessage(Component.translatable(menu.enabled() ? "gui.occultae.distiller.on" : "gui.occultae.distiller.off"));
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor gx, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(gx, mouseX, mouseY, partialTick);
		int x0 = leftPos;
		int y0 = topPos;
		int x1 = leftPos + imageWidth;
		int y1 = topPos + imageHeight;
		// The fills below are layered on top of the window frame; the yield box is 108 to 132
		// horizontally, whose midpoint 120 centres the yield text in extractLabels.
		UiStyle.window(gx, x0, y0, x1, y1);
		// Header: souls per cycle.
		gx.fill(x0 + 6, y0 + 17, x1 - 6, y0 + 38, 0xFF2D2D37);
		// List panel.
		gx.fill(x0 + 6, y0 + 39, x1 - 6, y0 + 166, 0xFF2D2D37);
		// Yield box.
		gx.fill(x0 + 108, y0 + 19, x0 + 132, y0 + 33, 0xFF16161C);
		// Status panel.
		gx.fill(x0 + 6, y0 + 167, x1 - 6, y1 - 6, 0xFF2D2D37);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor gx, int mouseX, int mouseY) {
		gx.text(font, title, (imageWidth - font.width(title)) / 2, 5, SOUL, false);
		gx.text(font, Component.translatable("gui.occultae.distiller.per_cycle_short"), 8, 22, TEXT_DIM, false);
		String yieldText = String.valueOf(menu.soulsPerCycle());
		// A cap of zero or less never marks the yield as capped; with cap 8 and 12 souls per
		// cycle, the number turns WARN.
		boolean capped = menu.soulsPerCycleCap() > 0 && menu.soulsPerCycle() > menu.soulsPerCycleCap();
		gx.text(font, yieldText, 120 - font.width(yieldText) / 2, 22, capped ? WARN : TEXT, false);

		Component status;
		int statusColor;
		// Offline overrides any problem code; problem values other than 1, 2 and 3 fall through to
		// the OK status.
		if (!menu.online()) {
			status = Component.translatable("gui.occultae.distiller.offline");
			statusColor = BAD;
		} else {
			switch (menu.problem()) {
				// no bottles
				case 1 -> {
					status = Component.translatable("gui.occultae.distiller.status_no_bottles");
					statusColor = WARN;
				}
				// no power
				case 2 -> {
					status = Component.translatable("gui.occultae.distiller.status_no_power");
					statusColor = BAD;
				}
				// disabled
				case 3 -> {
					status = Component.translatable("gui.occultae.distiller.status_disabled");
					statusColor = WARN;
				}
				default -> {
					status = Component.translatable("gui.occultae.distiller.status_ok");
					statusColor = OK;
				}
			}
		}
		// Status and stats lines are cut to imageWidth minus 16, 192 pixels, so long translations
		// cannot overflow the panel.
		gx.text(font, font.plainSubstrByWidth(status.getString(), imageWidth - 16), 8, 170, statusColor, false);
		Component stats = Component.translatable("gui.occultae.distiller.stats",
				menu.soulsDistilled(), menu.bottlesMade(), menu.xpBuffer(), Config.DISTILLER_XP_PER_BOTTLE.get());
		gx.text(font, font.plainSubstrByWidth(stats.getString(), imageWidth - 16), 8, 181, FLUIX, false);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor gx, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(gx, mouseX, mouseY, partialTick);
		List<DistillerStatePayload.Entry> rows = rows();
		int maxScroll = Math.max(0, rows.size() - VISIBLE_ROWS);
		// Clamped each frame because the entry list can shrink between frames, which would leave
		// scroll past the end.
		scroll = Math.min(scroll, maxScroll);

		List<Component> tooltip = null;
		if (rows.isEmpty()) {
			// The empty message is wrapped at 180 pixels and stacked 10 pixels per line.
			int y = topPos + LIST_Y + 30;
			for (var line : font.split(Component.translatable("gui.occultae.distiller.empty"), 180)) {
				gx.centeredText(font, line, leftPos + imageWidth / 2, y, TEXT_DIM);
				y += 10;
			}
		}

		for (int i = 0; i < VISIBLE_ROWS && scroll + i < rows.size(); i++) {
			DistillerStatePayload.Entry entry = rows.get(scroll + i);
			int rowY = topPos + LIST_Y + i * ROW_HEIGHT;
			// A row counts as over only when it has a limit; e.g. limit 50 with 64 in network
			// gives the over tooltip an excess of 14.
			boolean over = entry.limited() && entry.amount() > entry.limit();

			// The hover highlight spans the whole row width, independent of which control is under
			// the cursor.
			if (mouseY >= rowY && mouseY < rowY + ROW_HEIGHT && mouseX >= leftPos + 4 && mouseX < leftPos + imageWidth - 4) {
				gx.fill(leftPos + 4, rowY, leftPos + imageWidth - 6, rowY + ROW_HEIGHT, 0xFF383844);
			}

			if (BuiltInRegistries.ENTITY_TYPE.containsKey(entry.mob())) {
				MobIconRenderer.draw(gx, BuiltInRegistries.ENTITY_TYPE.getValue(entry.mob()), leftPos + 8, rowY + 2);
			}
			gx.text(font, font.plainSubstrByWidth(name(entry).getString(), 86), leftPos + 28, rowY + 2, over ? WARN : TEXT, false);
			gx.text(font, Component.translatable("gui.occultae.distiller.in_network", entry.amount()), leftPos + 28, rowY + 11, TEXT_DIM, false);

			drawButton(gx, mouseX, mouseY, MINUS_X, rowY, BUTTON_W, "-");
			gx.fill(leftPos + BOX_X, rowY + 3, leftPos + BOX_X + BOX_W, rowY + 17, 0xFF16161C);
			// Unlimited rows show an infinity sign in the dim colour instead of a number.
			String limitText = entry.limited() ? String.valueOf(entry.limit()) : "∞";
			gx.text(font, limitText, leftPos + BOX_X + (BOX_W - font.width(limitText)) / 2, rowY + 6, entry.limited() ? TEXT : TEXT_DIM, false);
			drawButton(gx, mouseX, mouseY, PLUS_X, rowY, BUTTON_W, "+");
			drawButton(gx, mouseX, mouseY, INF_X, rowY, INF_W, "∞");

			// Only one tooltip is kept per frame; a later hovered row would overwrite an earlier
			// one, though rows do not overlap.
			if (inRow(mouseX, mouseY, BOX_X, rowY, BOX_W)) {
				tooltip = new ArrayList<>();
				tooltip.add(name(entry));
				tooltip.add(Component.translatable(entry.limited() ? "gui.occultae.distiller.limit_tip"
						: "gui.occultae.distiller.no_limit_tip").withStyle(ChatFormatting.GRAY));
				if (over) {
					tooltip.add(Component.translatable("gui.occultae.distiller.over_tip", entry.amount() - entry.limit())
							.withStyle(ChatFormatting.GOLD));
				}
			} else if (inRow(mouseX, mouseY, MINUS_X, rowY, BUTTON_W) || inRow(mouseX, mouseY, PLUS_X, rowY, BUTTON_W)) {
				tooltip = List.of(Component.translatable("gui.occultae.distiller.step_tip"));
			} else if (inRow(mouseX, mouseY, INF_X, rowY, INF_W)) {
				tooltip = List.of(Component.translatable("gui.occultae.distiller.inf_tip"));
			}
		}

		if (maxScroll > 0) {
			int trackTop = topPos + LIST_Y;
			int trackHeight = VISIBLE_ROWS * ROW_HEIGHT;
			// Thumb height is proportional to the visible fraction with an 8 pixel floor; e.g. 12
			// rows give 120 * 6 / 12 = 60 pixels.
			int thumbHeight = Math.max(8, trackHeight * VISIBLE_ROWS / rows.size());
			// With 12 rows, maxScroll is 6, and scroll 3 places the thumb (120 - 60) * 3 / 6 = 30
			// pixels down; maxScroll > 0 guards the division.
			int thumbY = trackTop + (trackHeight - thumbHeight) * scroll / maxScroll;
			gx.fill(leftPos + imageWidth - 5, trackTop, leftPos + imageWidth - 3, trackTop + trackHeight, 0xFF3C3C4A);
			gx.fill(leftPos + imageWidth - 5, thumbY, leftPos + imageWidth - 3, thumbY + thumbHeight, 0xFF6A5FB0);
		}

		// The cap tooltip over the yield box only applies when no row tooltip was chosen.
		if (tooltip == null && mouseX >= leftPos + 108 && mouseX < leftPos + 132 && mouseY >= topPos + 19 && mouseY < topPos + 33) {
			tooltip = List.of(Component.translatable("gui.occultae.distiller.cap_tip", menu.soulsPerCycleCap()));
		}

		if (tooltip != null) {
			List<FormattedCharSequence> lines = new ArrayList<>();
			tooltip.forEach(c -> lines.addAll(font.split(c, 200)));
			gx.setTooltipForNextFrame(font, lines, mouseX, mouseY);
		} else {
			// Falls back to the container's normal tooltip, such as a hovered slot, only when no
			// custom tooltip was set.
			extractTooltip(gx, mouseX, mouseY);
		}
	}

	private void drawButton(GuiGraphicsExtractor gx, int mouseX, int mouseY, int x, int rowY, int width, String label) {
		boolean hover = inRow(mouseX, mouseY, x, rowY, width);
		int bx = leftPos + x;
		UiStyle.box(gx, bx, rowY + 4, bx + width, rowY + 16,
				hover ? 0xFF9D8CFF : 0xFF3C3C4A, hover ? 0xFF3E3E4C : 0xFF33333F);
		gx.centeredText(font, label, bx + width / 2, rowY + 6, TEXT);
	}

	/**
	 * Hit test uses the 12 pixel band from rowY + 4 to rowY + 16, the same band drawButton fills,
	 * with x given relative to leftPos.
	 */
	private boolean inRow(double mouseX, double mouseY, int x, int rowY, int width) {
		return mouseX >= leftPos + x && mouseX < leftPos + x + width && mouseY >= rowY + 4 && mouseY < rowY + 16;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		double mouseX = event.x();
		double mouseY = event.y();
		List<DistillerStatePayload.Entry> rows = rows();
		for (int i = 0; i < VISIBLE_ROWS && scroll + i < rows.size(); i++) {
			DistillerStatePayload.Entry entry = rows.get(scroll + i);
			int rowY = topPos + LIST_Y + i * ROW_HEIGHT;
			// An unlimited row steps from its current amount, so shift plus on an unlimited row
			// holding 250 sends 260.
			long current = entry.limited() ? entry.limit() : entry.amount();
			Integer next = null;
			if (inRow(mouseX, mouseY, MINUS_X, rowY, BUTTON_W)) {
				// Results are clamped to 0 through 1,000,000, so the cast to int cannot overflow;
				// minus 100 from 40 sends 0.
				next = (int) Math.min(1_000_000L, Math.max(0L, current - step()));
			} else if (inRow(mouseX, mouseY, PLUS_X, rowY, BUTTON_W)) {
				next = (int) Math.min(1_000_000L, current + step());
			} else if (inRow(mouseX, mouseY, INF_X, rowY, INF_W)) {
				// Minus one is sent to request no limit, matching the infinity sign shown for
				// unlimited rows.
				next = -1;
			}
			if (next != null) {
				ClientPacketDistributor.sendToServer(new SetSoulLimitPayload(menu.containerId, entry.mob(), next));
				playClick();
				// A hit consumes the click, so the superclass never sees it as a slot click.
				return true;
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Counts menu.entries directly, which has the same size as the sorted rows list.
		int maxScroll = Math.max(0, menu.entries().size() - VISIBLE_ROWS);
		// Only the sign of the wheel delta is used, so each notch moves one row, and scrolling up
		// lowers the offset; the event is always reported handled.
		scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(scrollY)));
		return true;
	}
}
