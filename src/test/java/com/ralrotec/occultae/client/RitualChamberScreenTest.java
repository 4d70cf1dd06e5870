package com.ralrotec.occultae.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.me.Grid;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.ascension.Ascension;
import com.ralrotec.occultae.block.RitualChamberBlockEntity;
import com.ralrotec.occultae.block.SummonerBlockEntity;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.gametest.OccultaeGameTests;
import com.klikli_dev.occultism.registry.OccultismBlocks;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** CL-8 and the chamber renderer: RitualChamberScreen as the client player opens it on the chamber data of the game tests. */
class RitualChamberScreenTest {
    private static final BlockPos POS = new BlockPos(2, 1, 0);
    private final ClientWorld world = new ClientWorld();
    private RitualChamberScreen screen;
    private KeyCounter stored;

    @AfterEach
    void leave() {
        world.minecraft.disconnect();
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
    }

    /** The chamber of the tier on a powered grid with a 4-co-processor CPU, its screen opened by the client player. */
    private void open(ChamberTier tier) {
        OccultaeGameTests.chamberData(world.level);
        world.set(POS, ModRegistry.RITUAL_CHAMBERS.get(tier).get().defaultBlockState());
        world.connect();
        world.reload();
        world.tick(1);
        stored = world.powerGrid(POS);
        ((Grid) chamber().getGridNode(null).getGrid()).addCpu(4);
        world.use(POS);
        world.tick(1);
        screen = (RitualChamberScreen) world.minecraft.screen;
    }

    private RitualChamberBlockEntity chamber() {
        return (RitualChamberBlockEntity) world.level.getBlockEntity(POS);
    }

    /** The server player uses the items on the chamber, which takes them as materials. */
    private void give(Item item, int count) {
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        world.use(POS);
    }

    /** Widget i of the screen: 0 "<", 1 ">", 2 the action, 3 and 4 the pre-rituals. */
    private AbstractWidget widget(int i) {
        return (AbstractWidget) screen.children().get(i);
    }

    private boolean click(AbstractWidget widget) {
        return screen.mouseClicked(new MouseButtonEvent(widget.getX() + 2, widget.getY() + 2, 0), false);
    }

    private List<String> texts(int color) {
        return world.minecraft.render(0, 0).texts().stream().filter(text -> text.color() == color).map(GuiGraphicsExtractor.DrawnText::text).toList();
    }

    /** Tier page: missing counts and their tooltip, the footer; button 0 inactive until the bill is held, then it starts the show the renderer draws. */
    @Test
    void billGridShowsWhatIsMissingAndTheEvolveButtonStartsTheTransmutationTheRendererShows() {
        open(ChamberTier.EMPTY);
        chamber().upgrades().setStackInSlot(0, new ItemStack(ModRegistry.CELERITY_CARD.get())); // for the footer's card line
        world.tick(1);
        // the grid's missing counts (in the pentacle's own order): 4 glyph uses, 2 stones, 2 bowls; the glyph cell's tooltip
        assertEquals(List.of("2", "2", "4"), texts(0xFFE26D6D).stream().sorted().toList());
        GuiGraphicsExtractor.DrawnText glyphs = world.minecraft.render(0, 0).texts().stream().filter(text -> text.text().equals("4")).findFirst().orElseThrow();
        assertTrue(world.minecraft.render(glyphs.x() - 10, glyphs.y() - 8).tooltip().contains("Have 0/4"));
        // footer: co-processors, rituals and the card (dim; no co-processors would be one red line)
        assertTrue(texts(0xFF8E8EA2).containsAll(List.of("Coprocessors: 4", "Rituals: 0/2", "Speed: 4x faster")));
        assertFalse(click(widget(2)) || chamber().isEvolving());
        give(ModRegistry.ANIMA_CHALK.get(), 1);
        give(ModRegistry.CONCLAVE_STONE_ITEM.get(), 2);
        give(OccultismBlocks.SACRIFICIAL_BOWL_ITEM.get(), 2);
        world.tick(1);
        assertEquals(List.of(), texts(0xFFE26D6D));
        RitualChamberRenderer renderer = (RitualChamberRenderer) Loader.load(Dist.CLIENT).renderers().get(ModRegistry.RITUAL_CHAMBER_BE.get());
        RitualChamberRenderer.State state = renderer.createRenderState();
        RitualChamberBlockEntity shown = (RitualChamberBlockEntity) world.minecraft.level.getBlockEntity(POS);
        renderer.extractRenderState(shown, state, 0, new Vec3(0, 0, 0), null);
        assertTrue(state.progress < 0);
        assertTrue(click(widget(2)) && chamber().isEvolving() && world.minecraft.screen == null);
        world.tick(50);
        renderer.extractRenderState(shown, state, 0, new Vec3(0, 0, 0), null);
        assertTrue(state.progress > 0.4 && state.progress < 0.6 && state.icons.size() == 3 && !state.target.isEmpty());
    }

    /** Summon page: button 1 learns three levels (the third's unlocks in its tooltip), then the pre-ritual button, active once the network holds its inputs, reaches the summoner. */
    @Test
    void trackPageLearnsLevelsListsTheirUnlocksAndSendsPreRitualsToTheSummoner() {
        BlockPos summoner = POS.relative(Direction.EAST);
        world.set(summoner, ModRegistry.SUMMONER.get().defaultBlockState().setValue(Ascension.PROPERTY, ChamberTier.DJINNI));
        open(ChamberTier.DJINNI);
        give(OccultismBlocks.SACRIFICIAL_BOWL_ITEM.get(), 2);
        click(widget(1));
        for (int level = 0; level < 3; level++) {
            world.tick(1);
            if (level == 2) {
                assertTrue(world.minecraft.render(widget(2).getX() + 1, widget(2).getY() + 1).tooltip().containsAll(
                        List.of("Rituals unlocked: 1", "✦ " + new ItemStack(Items.BOW).getHoverName().getString())));
            }
            assertTrue(click(widget(2)));
        }
        world.tick(1);
        assertTrue(widget(3).visible && !widget(3).active);
        for (Item item : List.of(Items.ARROW, Items.GOLD_BLOCK, Items.GOLD_BLOCK, Items.SOUL_LANTERN)) {
            stored.add(AEItemKey.of(item), 1);
        }
        world.tick(1);
        assertTrue(click(widget(3)));
        assertEquals(1, ((SummonerBlockEntity) world.level.getBlockEntity(summoner)).pendingCount());
    }
}
