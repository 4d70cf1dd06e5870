/*
 * Draws the throne's menu and sends its two button presses to the server as menu button ids:
 * summon/dismiss sends 1 while a pact exists and 0 otherwise, and take-sigil sends 2. Each client
 * tick re-reads `menu.throne()` and `menu.state()` to relabel and enable the buttons. The
 * background pass draws the panels, the render pass draws the sigil and the requirement icons, and
 * the label pass writes text in window-relative coordinates over them. Icons and their amount
 * labels share one two-column grid built from `LIST_Y`, `ROW_HEIGHT` and a 98-pixel column step,
 * so changing one pass means changing the other.
 */
package com.ralrotec.occultae.client;

import appeng.api.stacks.AEItemKey;

import com.ralrotec.occultae.menu.ConclaveMenu;
import com.ralrotec.occultae.soul.SoulKey;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The throne menu: the sigil and its demon at the top, the price of summoning below. */
public class ConclaveScreen extends AbstractContainerScreen<ConclaveMenu> {
    private static final int TEXT = 0xFFE4E4EC;
    private static final int TEXT_DIM = 0xFF8E8EA2;
    private static final int TITLE = 0xFFC9BEFF;
    private static final int OK = 0xFF7BD88F;
    private static final int BAD = 0xFFE26D6D;
    /**
     * Top of the requirement grid, shared by the background panel, the icons and the amount
     * labels.
     */
    private static final int LIST_Y = 58;
    private static final int ROW_HEIGHT = 18;

    private Button summon;
    private Button takeSigil;

    public ConclaveScreen(ConclaveMenu menu, Inventory inventory, Component title) {
        // The window is 212 wide and 200 high; every offset below is measured against these sizes.
        super(menu, inventory, title, 212, 200);
    }

    @Override
    protected void init() {
        super.init();
        summon = addRenderableWidget(UiStyle.button(Component.empty(),
                b -> click(menu.throne().pact() != null ? 1 : 0))
                .bounds(leftPos + 8, topPos + imageHeight - 24, 96, 16).build());
        takeSigil = addRenderableWidget(UiStyle.button(Component.translatable("gui.occultae.conclave.take_sigil"),
                b -> click(2)).bounds(leftPos + imageWidth - 104, topPos + imageHeight - 24, 96, 16).build());
    }

    private void click(int id) {
        // Sending the id makes the server's menu handle the press.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        boolean pact = menu.throne().pact() != null;
        summon.setMessage(Component.translatable(pact ? "gui.occultae.conclave.dismiss" : "gui.occultae.conclave.summon"));
        // Dismissing is always allowed, but summoning needs a demon on the sigil and no reported
        // problem.
        summon.active = pact || (menu.throne().sigilDemon() != null && menu.state().problem().isEmpty());
        takeSigil.active = !menu.throne().sigil().isEmpty();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x0 = leftPos, y0 = topPos, x1 = leftPos + imageWidth, y1 = topPos + imageHeight;
        UiStyle.window(graphics, x0, y0, x1, y1);
        // The sigil header.
        graphics.fill(x0 + 6, y0 + 17, x1 - 6, y0 + LIST_Y - 5, 0xFF2D2D37);
        UiStyle.box(graphics, x0 + 8, y0 + 21, x0 + 28, y0 + 41, 0xFF3C3C4A, 0xFF16161C);
        // The price, in two columns.
        graphics.fill(x0 + 6, y0 + LIST_Y - 3, x1 - 6, y1 - 43, 0xFF2D2D37);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.item(menu.throne().sigil(), leftPos + 10, topPos + 23);

        var demon = menu.throne().pact();
        if (demon == null) {
            var requirements = menu.state().requirements();
            for (int i = 0; i < requirements.size(); i++) {
                // Even indices go in the left column and odd ones in the right, two per row: for i
                // = 3, x = leftPos + 108 and y = topPos + 76.
                int x = leftPos + 10 + (i % 2) * 98;
                int y = topPos + LIST_Y + (i / 2) * ROW_HEIGHT;
                var requirement = requirements.get(i);
                if (requirement.need().what() instanceof SoulKey soul) {
                    MobIconRenderer.draw(graphics, soul.entityType(), x, y);
                } else if (requirement.need().what() instanceof AEItemKey item) {
                    graphics.item(item.toStack(), x, y);
                }
                // Hovering over the 16×16 icon shows the needed key's name.
                if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                    graphics.setTooltipForNextFrame(font, requirement.need().what().getDisplayName(), mouseX, mouseY);
                }
            }
        }
        // Runs after the icons so the usual slot tooltips are still drawn.
        extractTooltip(graphics, mouseX, mouseY);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, (imageWidth - font.width(title)) / 2, 5, TITLE, false);

        var demon = menu.throne().sigilDemon();
        var pact = menu.throne().pact();
        if (demon == null) {
            graphics.text(font, Component.translatable("conclave.occultae.problem.no_sigil"), 34, 27, TEXT_DIM, false);
        } else {
            graphics.text(font, demon.displayName(), 34, 22, TEXT, false);
            graphics.text(font, demon.rank().displayName(), 34, 32, TEXT_DIM, false);
            // The boon wraps to 196 pixels and shows at most two lines; with two or more, the text
            // moves up 4 pixels to sit at 39 and 48.
            var boon = font.split(demon.boon(), imageWidth - 16);
            for (int i = 0; i < Math.min(2, boon.size()); i++) {
                graphics.text(font, boon.get(i), 8, 43 + i * 9 - (boon.size() > 1 ? 4 : 0), 0xFFD08CFF, false);
            }
        }

        if (pact == null) {
            var requirements = menu.state().requirements();
            // Two columns, amount beside each icon.
            for (int i = 0; i < requirements.size(); i++) {
                // Same grid as the icons, 18 pixels further right so the text sits beside the
                // 16-pixel icon, and 4 pixels lower.
                int x = 28 + (i % 2) * 98;
                int y = LIST_Y + (i / 2) * ROW_HEIGHT + 4;
                var requirement = requirements.get(i);
                // Shows "have/need", with only the held amount shortened.
                String line = shortAmount(requirement.have()) + "/" + requirement.need().amount();
                graphics.text(font, line, x, y, requirement.met() ? OK : BAD, false);
            }
        } else {
            // Summoned: the status lines in the list's place.
            var status = menu.state().status();
            int y = LIST_Y;
            for (var line : status) {
                for (var part : font.split(line, imageWidth - 16)) {
                    // Lines stop once y passes 144, which leaves room for at most nine lines (y =
                    // 58 to 138); later lines in the outer loop stop at once, since y no longer
                    // changes.
                    if (y > imageHeight - 56) break;
                    graphics.text(font, part, 8, y, TEXT, false);
                    y += 10;
                }
            }
        }
        menu.state().problem().ifPresent(problem -> {
            var wrapped = font.split(problem, imageWidth - 16);
            for (int i = 0; i < Math.min(2, wrapped.size()); i++) {
                // A problem takes at most two wrapped lines, at y = 162 and 171, just above the
                // buttons.
                graphics.text(font, wrapped.get(i), 8, imageHeight - 38 + i * 9, BAD, false);
            }
        });
    }

    private static String shortAmount(long amount) {
        // From 10,000 up the amount is shown in whole thousands, truncated: 12,345 gives "12k",
        // while 9,999 stays "9999".
        return amount >= 10_000 ? (amount / 1_000) + "k" : String.valueOf(amount);
    }
}
