/*
 * Drives a summoner screen on a joined test client that the field initialisers build for each test
 * instance. The helpers find buttons by their literal label or translation key, collect the
 * strings drawn by one render, and click grid entries by turning an entry's index in the menu's
 * list into a cell of a nine-column grid. Every click is followed by one tick, so changes on the
 * server are visible to the assertions that follow. The tests check the grid and the details
 * panel, search and count limits, and the keep, stop, summon and clear buttons.
 */
package com.ralrotec.occultae.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotec.occultae.block.SummonerBlockEntity;
import com.ralrotec.occultae.soul.SoulKey;
import com.ralrotec.occultae.summoner.SummonTarget;
import com.ralrotec.occultae.summoner.SummonerEntry;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.Test;

/** CL-7 and SU-10: the summoner screen, driven by a client joined to a summoner with two rites (one ready) and its menu's state. */
class SummonerScreenTest {
    private final ClientWorld world = new ClientWorld();
    /**
     * Field initialisers run in declaration order, so the world exists before openSummoner, and
     * pos is set before summoner reads its block entity.
     */
    private final List<RecipeHolder<RitualRecipe>> rituals = world.openSummoner();
    private final BlockPos pos = new BlockPos(2, 1, 0);
    private final SummonerBlockEntity summoner = (SummonerBlockEntity) world.level.getBlockEntity(pos);

    @Test
    void gridListsSoulsAndRitesAndThePanelShowsTheClickedEntry() {
        // Adds 1500 cow souls to the powered grid, and 20 ticks let the grid state reach the
        // client's screen.
        world.powerGrid(pos).add(SoulKey.of(EntityType.COW), 1500);
        world.tick(20);
        List<String> texts = texts();
        // The grid shows a shortened count, so 1500 is drawn as "1k".
        assertTrue(texts.contains("1k"), "soul count in the grid");
        assertTrue(texts.contains(text("gui.occultae.summoner.counts", 1L, 2L)));
        // When idle the queue reads 0 and the "X" button is hidden.
        assertTrue(texts.contains(text("gui.occultae.summoner.queued", 0)) && !button("X").visible, "idle");
        // The drawn strings are joined because the footer hint may be drawn over several lines.
        assertTrue(String.join(" ", texts).contains(text("gui.occultae.summoner.redstone_hint")), "footer hint");
        // A target with true names a soul entry by entity id; ritual() uses false for rites.
        clickEntry(new SummonTarget(true, EntityType.getKey(EntityType.COW)));
        texts = texts();
        assertTrue(texts.contains(EntityType.COW.getDescription().getString()), "header");
        assertTrue(texts.contains(text("gui.occultae.summoner.power", 300)) && texts.contains(text("gui.occultae.summoner.soul_count", 1500L)));
        // Ritual 0 lacks an input, so summon stays inactive, and the panel shows ✔ for the
        // activation and ✖ for the missing ingredient.
        clickEntry(ritual(0));
        assertFalse(button("gui.occultae.summoner.summon").active, "summon while an input is missing");
        assertTrue(texts().containsAll(List.of("✔", "✖")), "activation present, ingredient missing");
        clickEntry(ritual(1));
        assertTrue(button("gui.occultae.summoner.summon").active);
        assertFalse(texts().contains("✖"));
    }

    @Test
    void searchHidesEntriesAndTheCountStaysWithinItsLimits() {
        // The ready ritual is selected first so the test can check that summon turns off once the
        // search hides it.
        clickEntry(ritual(1));
        EditBox search = (EditBox) screen().children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
        // A left click focuses the search box before the characters of "nothing" are typed.
        click(search.getX() + 2, search.getY() + 2, 0);
        "nothing".chars().forEach(c -> screen().charTyped(new CharacterEvent(c, 0)));
        world.tick(1);
        // The filtered line reads 0 of 2 entries shown.
        assertTrue(texts().contains(text("gui.occultae.summoner.filtered", 0, 2)));
        assertFalse(button("gui.occultae.summoner.summon").active, "summon for a hidden selection");
        // A right click on the search box clears it, and the selected rite becomes summonable
        // again.
        click(search.getX() + 2, search.getY() + 2, 1);
        world.tick(1);
        assertTrue(button("gui.occultae.summoner.summon").active, "right click clears the search");
        // Seventy clicks are more than the range needs: "+" stops at 64 and "-" stops at 1.
        for (int i = 0; i < 70; i++) {
            click(button("+"));
        }
        assertTrue(texts().contains("×64"));
        for (int i = 0; i < 70; i++) {
            click(button("-"));
        }
        assertTrue(texts().contains("×1"));
        // The mode button shows the current mode, so clicking "request" switches to keep mode,
        // where "+" stops at the summoner's keep limit.
        click(button("gui.occultae.summoner.mode_request"));
        for (int i = 0; i < 10; i++) {
            click(button("+"));
        }
        assertTrue(texts().contains("×" + summoner.keepLimit()), "keep count capped by the keep limit");
    }

    @Test
    void buttonsKeepStopSummonAndClear() {
        // The "A" button is inactive while no anchors exist.
        assertFalse(button("A").active, "anchor button without anchors");
        clickEntry(ritual(1));
        click(button("gui.occultae.summoner.mode_request"));
        // Keep uses the current count of 1, so keepCount becomes 1 and the screen shows 0 alive of
        // 1 kept.
        click(button("gui.occultae.summoner.keep"));
        assertEquals(1, summoner.keepCount());
        assertTrue(texts().contains(text("gui.occultae.summoner.alive", 0, 1)), "alive of kept");
        // The screen is closed and the block used again to show that keep mode outlasts reopening.
        world.minecraft.screen.onClose();
        world.use(pos);
        world.tick(2);
        assertTrue(button("gui.occultae.summoner.mode_keep").visible, "reopened in keep mode");
        click(button("gui.occultae.summoner.stop"));
        assertEquals(0, summoner.keepCount());
        click(button("gui.occultae.summoner.mode_keep"));
        clickEntry(ritual(1));
        // Two "+" clicks raise the count from 1 to 3 before summoning, which matches the queued
        // count of 3 shown afterwards.
        click(button("+"));
        click(button("+"));
        click(button("gui.occultae.summoner.summon"));
        world.tick(2);
        assertEquals(ritual(1), summoner.current());
        assertTrue(texts().contains(text("gui.occultae.summoner.queued", 3)) && button("X").visible, "running with two queued");
        // Clear empties the summoner's queue on the server.
        click(button("gui.occultae.summoner.clear"));
        assertEquals(0, summoner.queueSize());
    }

    private SummonTarget ritual(int index) {
        return new SummonTarget(false, rituals.get(index).id().identifier());
    }

    private List<String> texts() {
        // Strings come in draw order from a single render.
        return world.minecraft.render(0, 0).texts().stream().map(GuiGraphicsExtractor.DrawnText::text).toList();
    }

    /**
     * Resolves the key with its arguments to the same string the screen draws.
     */
    private static String text(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    private SummonerScreen screen() {
        return (SummonerScreen) world.minecraft.screen;
    }

    /**
     * A button matches either by its displayed string (such as "+" or "X") or, for translatable
     * messages, by its key. orElseThrow fails the test if no such button is present.
     */
    private Button button(String label) {
        return screen().children().stream().filter(widget -> widget instanceof Button b && (b.getMessage().getString().equals(label)
                || b.getMessage().getContents() instanceof TranslatableContents t && t.getKey().equals(label)))
                .map(Button.class::cast).findFirst().orElseThrow();
    }

    private void click(Button button) {
        // The 2-pixel offset puts the click inside the button's top-left corner.
        click(button.getX() + 2, button.getY() + 2, 0);
    }

    private void click(int x, int y, int mouseButton) {
        screen().mouseClicked(new MouseButtonEvent(x, y, mouseButton), false);
        world.tick(1);
    }

    private void clickEntry(SummonTarget target) {
        // indexOf gives -1 for a target that is not listed, and that click lands one cell left of
        // the grid at (guiLeft - 6, guiTop + 22).
        int index = screen().getMenu().entries().stream().map(SummonerEntry::target).toList().indexOf(target);
        // Column is index % 9 and row is index / 9, in 18-pixel cells starting at (12, 22). For
        // example, index 10 gives column 1 and row 1, which is (guiLeft + 30, guiTop + 40).
        click(screen().getGuiLeft() + 12 + index % 9 * 18, screen().getGuiTop() + 22 + index / 9 * 18, 0);
    }
}
