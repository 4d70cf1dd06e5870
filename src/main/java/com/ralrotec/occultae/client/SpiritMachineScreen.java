/*
 * Draws the spirit machine's screen: a window with filter, input/output and player inventory
 * panels, a card panel fixed to its right edge, a progress bar and a status line. Two buttons send
 * the ids 0 and 1 to the server through the menu's button-click path, and their labels are rebuilt
 * on each container tick from the menu's enabled flag and output mode. Slot indices decide how
 * each slot looks. Indices below 9 are filter slots, and 15 and 16 are card slots, which show a
 * silhouette when empty and hint tooltips on hover.
 */
package com.ralrotec.occultae.client;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.card.ThaumaturgicCardItem;
import com.ralrotec.occultae.menu.SpiritMachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredItem;

public class SpiritMachineScreen extends AbstractContainerScreen<SpiritMachineMenu> {

  // Cores da interface (ARGB).
  private static final int PANEL = 0xFF2D2D37, SLOT_BORDER = 0xFF3C3C4A, SLOT = 0xFF16161C;
  private static final int ACCENT = 0xFF9D8CFF;
  private static final int TEXT_DIM = 0xFF8E8EA2, TITLE = 0xFFC9BEFF;
  private static final int OK = 0xFF7BD88F, WARN = 0xFFE0B25C, BAD = 0xFFE26D6D;

  /**
   * Textura de onde vêm o painel dos cartões e a silhueta do slot de cartão vazio.
   */
  private static final Identifier CARDS_TEXTURE =
      Identifier.fromNamespaceAndPath("occultae", "textures/gui/ritual_chamber.png");
  /**
   * Offsets into the texture sheet, which the blit calls treat as 512 by 256 pixels. The
   * silhouette is the 16 by 16 tile at u 352, v 0.
   */
  private static final int CARDS_PANEL_U = 322, CARDS_PANEL_V = 3,
      CARDS_PANEL_W = 24, CARDS_PANEL_H = 46, CARD_SILHOUETTE_U = 352;
  /**
   * Bar offset from the window's left edge and its width in pixels; the fill is scaled to this
   * width.
   */
  private static final int BAR_X = 68, BAR_W = 44;

  private Button toggle;
  private Button output;

  public SpiritMachineScreen(SpiritMachineMenu menu, Inventory inventory, Component title) {
    // Window is 176 by 210. The label y values are relative to topPos, so 119 puts the inventory
    // label just inside the panel that starts at 117.
    super(menu, inventory, title, 176, 210);
    this.titleLabelY = 5;
    this.inventoryLabelY = 119;
  }

  @Override
  protected void init() {
    super.init();

    // The toggle sends id 0 and the output button id 1. Their text stays empty until containerTick
    // sets it.
    this.toggle = addRenderableWidget(UiStyle.button(Component.empty(), b -> click(0))
      .bounds(this.leftPos + 8, this.topPos + 88, 52, 16).build());
    this.output = addRenderableWidget(UiStyle.button(Component.empty(), b -> click(1))
      .bounds(this.leftPos + 64, this.topPos + 88, 104, 16).build());
    this.output.setTooltip(Tooltip.create(Component.translatable("gui.occultae.mill.output_tip")));
  }

  /**
   * Área do slot na tela, em coordenadas absolutas.
   */
  public Rect2i filterSlotArea(int slotIndex) {
    var slot = this.menu.slots.get(slotIndex);
    // slotIndex must be a valid index into the menu's slots, or the list lookup throws. The area
    // is always 16 by 16.
    return new Rect2i(this.leftPos + slot.x, this.topPos + slot.y, 16, 16);
  }

  /**
   * Manda o id do botão ao servidor pelo menu.
   */
  private void click(int id) {
    // Does nothing when there is no client game mode, so no button id is sent.
    if (this.minecraft != null && this.minecraft.gameMode != null) {
      this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
    }
  }

  @Override
  protected void containerTick() {
    super.containerTick();
    // Style colors take RGB, so the mask drops the alpha byte: OK 0xFF7BD88F becomes 0x7BD88F.
    this.toggle.setMessage(Component.translatable(this.menu.enabled() ? "gui.occultae.mill.on" : "gui.occultae.mill.off")
      .withStyle(style -> style.withColor((this.menu.enabled() ? OK : WARN) & 0xFFFFFF)));
    // This switch expression has no default, so it must name every output mode.
    this.output.setMessage(Component.translatable(switch (this.menu.outputMode()) {
      case CHAIN -> "gui.occultae.mill.output_chain";
      case NETWORK -> "gui.occultae.mill.output_network";
      case EXTERNAL -> "gui.occultae.mill.output_external";
    }));
  }

  @Override
  public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    super.extractBackground(g, mouseX, mouseY, partialTick);
    int x0 = this.leftPos, y0 = this.topPos;
    UiStyle.window(g, x0, y0, x0 + this.imageWidth, y0 + this.imageHeight);

    // Três caixas: filtro, entrada e saída, inventário do jogador.
    g.fill(x0 + 6, y0 + 17, x0 + this.imageWidth - 6, y0 + 50, PANEL);
    g.fill(x0 + 6, y0 + 52, x0 + this.imageWidth - 6, y0 + 84, PANEL);
    g.fill(x0 + 6, y0 + 117, x0 + this.imageWidth - 6, y0 + 206, PANEL);
    // Painel dos cartões, colado à direita da janela.
    g.blit(RenderPipelines.GUI_TEXTURED, CARDS_TEXTURE, x0 + this.imageWidth, y0 + 17,
      CARDS_PANEL_U, CARDS_PANEL_V, CARDS_PANEL_W, CARDS_PANEL_H, 512, 256);

    // Slots de cartão vazios mostram a silhueta; os outros ganham a moldura normal.
    for (Slot slot : this.menu.slots) {
      // Indices 15 and 16 are the card slots. They never get the normal frame, and a filled one
      // draws nothing here.
      if (slot.index >= 15 && slot.index < 17) {
        if (!slot.hasItem()) {
          g.blit(RenderPipelines.GUI_TEXTURED, CARDS_TEXTURE, x0 + slot.x, y0 + slot.y,
            CARD_SILHOUETTE_U, 0F, 16, 16, 512, 256);
        }
        continue;
      }
      // The flag is true only for the nine filter slots, indices 0 to 8.
      UiStyle.slot(g, x0 + slot.x, y0 + slot.y, slot.index < 9);
    }

    // Barra de progresso.
    int progressX = x0 + BAR_X, progressY = y0 + 64 + 5;
    // Border box one pixel around the 6 pixel tall bar.
    UiStyle.box(g, progressX - 1, progressY - 1, progressX + BAR_W + 1, progressY + 7, SLOT_BORDER,
      SLOT);
    // The total > 0 guard prevents a division by zero.
    if (this.menu.total() > 0) {
      // Progress is clamped to total so the fill never passes the bar. Multiplying before dividing
      // keeps integer precision: progress 30 of 120 gives 44 * 30 / 120 = 11 pixels.
      int filled = BAR_W * Math.min(this.menu.progress(), this.menu.total()) / this.menu.total();
      g.fill(progressX, progressY, progressX + filled, progressY + 6, ACCENT);
    }
  }

  /**
   * Linhas do tooltip com os cartões compatíveis.
   */
  private static List<Component> compatibleUpgrades() {
    List<Component> tooltip = new ArrayList<>();
    tooltip.add(Component.translatable("gui.occultae.chamber.compatible_upgrades"));
    // One gray line per accepted card, each passed the card name and the number 1.
    for (DeferredItem<ThaumaturgicCardItem> card : List.of(ModRegistry.CELERITY_CARD, ModRegistry.EPIPHANY_CARD)) {
      tooltip.add(Component.translatable(
          "gui.occultae.chamber.compatible_upgrade_entry",
          new ItemStack(card.get()).getHoverName(), 1)
        .withStyle(ChatFormatting.GRAY));
    }
    return tooltip;
  }

  protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
    // Título centralizado.
    g.text(this.font, this.title, (this.imageWidth - this.font.width(this.title)) / 2,
        this.titleLabelY, TITLE, false);

    g.text(this.font, Component.translatable("gui.occultae.mill.filter"),
      10, 20, TEXT_DIM, false);
    g.text(this.font, Component.translatable("gui.occultae.mill.input"),
      10, 55, TEXT_DIM, false);
    g.text(this.font, Component.translatable("gui.occultae.mill.output"), 116, 55, TEXT_DIM, false);
    g.text(this.font, this.playerInventoryTitle, 10, this.inventoryLabelY, TEXT_DIM, false);

    Component status;
    int statusColor;
    // Offline wins over any problem code. Codes 0, 5 and any other unlisted value fall to the
    // default and read as working.
    if (!this.menu.online()) {
      status = Component.translatable("gui.occultae.mill.status_offline");
      statusColor = BAD;
    } else switch (this.menu.problem()) {
      case 1 -> {
        status = Component.translatable("gui.occultae.mill.status_idle");
        statusColor = TEXT_DIM;
      }
      case 2 -> {
        status = Component.translatable("gui.occultae.mill.status_no_power");
        statusColor = BAD;
      }
      case 3 -> {
        status = Component.translatable("gui.occultae.mill.status_output_full");
        statusColor = WARN;
      }
      case 4 -> {
        status = Component.translatable("gui.occultae.mill.status_disabled");
        statusColor = WARN;
      }
      case 6 -> {
        status = Component.translatable("gui.occultae.mill.status_no_spirit");
        statusColor = WARN;
      }
      case 7 -> {
        status = Component.translatable("gui.occultae.mill.status_wrong_spirit");
        statusColor = WARN;
      }
      default -> {
        status = Component.translatable("gui.occultae.mill.status_working");
        statusColor = OK;
      }
    }
    // Cuts the status to the window width minus 16, matching the 8 pixel left margin, so long
    // translations do not spill out.
    String line = this.font.plainSubstrByWidth(status.getString(), this.imageWidth - 16);
    g.text(this.font, line, 8, 107, statusColor, false);
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    super.extractRenderState(g, mouseX, mouseY, partialTick);
    // Item tooltips come first. The hints below only cover empty slots, so a filled slot keeps its
    // item tooltip.
    this.extractTooltip(g, mouseX, mouseY);
    if (this.hoveredSlot != null && !this.hoveredSlot.hasItem()) {
      // Empty filter slots (0 to 8) explain the filter, and empty card slots list the compatible
      // cards.
      if (this.hoveredSlot.index < 9) {
        g.setComponentTooltipForNextFrame(this.font,
          List.of(Component.translatable("gui.occultae.mill.filter_tip")), mouseX, mouseY);
      } else if (this.hoveredSlot.index >= 15 && this.hoveredSlot.index < 17) {
        g.setComponentTooltipForNextFrame(this.font, compatibleUpgrades(), mouseX, mouseY);
      }
    }
  }
}
