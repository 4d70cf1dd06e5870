/*
 * Calls the EMI plugin through EmiHost as EMI would. The client side is loaded once per class, and
 * each test disconnects afterwards. The tests cover hiding a disabled feature's stacks from the
 * index, how machine stacks compare, the chamber level pages and each category's workstations,
 * summoner filling from ritual pages, the exclusion area, and drops onto reliquary and machine
 * filter areas. Page builds a recipe entry with only a category and a recipe id, which is what the
 * fill tests pass to EmiHost.fill.
 */
package com.ralrotec.occultae.client.emi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotec.occultae.Config;
import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.SoulReliquaryBlockEntity;
import com.ralrotec.occultae.block.SpiritMachineBlockEntity;
import com.ralrotec.occultae.block.SpiritMachineItem;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.chamber.ChamberTrack;
import com.ralrotec.occultae.client.ClientWorld;
import com.ralrotec.occultae.client.SoulReliquaryScreen;
import com.ralrotec.occultae.client.SpiritMachineScreen;
import com.ralrotec.occultae.client.SummonerScreen;
import com.ralrotec.occultae.soul.FilterEntry;
import com.ralrotec.occultae.spirit.CapturedSpirit;
import com.klikli_dev.occultism.integration.emi.impl.OccultismEmiPlugin;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.Bounds;
import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.api.widget.WidgetHolder;
import dev.emi.emi.host.EmiHost;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The EMI plugin as EMI finds (@EmiEntrypoint) and calls it, on the open screens of a joined client. */
class OccultaeEmiPluginTest {
    @BeforeAll
    static void load() {
        Loader.load(Dist.CLIENT);
    }

    @AfterEach
    void leave() {
        // Each test disconnects so the next test's client world starts unjoined.
        Minecraft.getInstance().disconnect();
    }

    /** EMI-1: a disabled feature's stacks leave the index; the others stay. */
    @Test
    void disabledFeatureStacksAreHidden() {
        // The feature flag is shared configuration, so the finally block turns it back on even
        // when an assertion fails.
        Config.FEATURES.get("spirit_machines").set(false);
        try {
            // The index is built after the flag changes, so it reflects the disabled feature.
            List<Item> shown = EmiHost.start().index().stream().map(ItemStack::getItem).toList();
            assertFalse(shown.contains(ModRegistry.SPIRIT_MILL_ITEM.get()) || shown.contains(ModRegistry.SPIRIT_TRADER_ITEM.get()));
            assertTrue(shown.contains(ModRegistry.SUMMONER_ITEM.get()) && shown.contains(Items.IRON_INGOT));
        } finally {
            Config.FEATURES.get("spirit_machines").set(true);
        }
    }

    /** EMI-2: machines compare by captured spirit type (not name); empty machines are alike. */
    @Test
    void machinesCompareByCapturedSpiritType() {
        EmiHost emi = EmiHost.start();
        CapturedSpirit foliot = CapturedSpirit.ofTier(ChamberTier.FOLIOT);
        // The renamed spirit keeps the foliot's type and differs only in the other constructor
        // values, so it should compare equal to the foliot.
        CapturedSpirit renamed = new CapturedSpirit(foliot.type(), "Another Name", 3, new CompoundTag(), "");
        for (Item machine : List.of(ModRegistry.SPIRIT_MILL_ITEM.get(), ModRegistry.SPIRIT_FURNACE_ITEM.get(),
                ModRegistry.SPIRIT_CRYSTALLIZER_ITEM.get(), ModRegistry.SPIRIT_TRADER_ITEM.get())) {
            // Two empty machines of the same item compare equal, while an empty machine differs
            // from a filled one.
            assertTrue(emi.sameStack(new ItemStack(machine), new ItemStack(machine)));
            assertFalse(emi.sameStack(new ItemStack(machine), SpiritMachineItem.filled(machine, foliot)));
            assertTrue(emi.sameStack(SpiritMachineItem.filled(machine, foliot), SpiritMachineItem.filled(machine, renamed)));
            // A different tier's spirit makes the machines compare unequal.
            assertFalse(emi.sameStack(SpiritMachineItem.filled(machine, foliot),
                    SpiritMachineItem.filled(machine, CapturedSpirit.ofTier(ChamberTier.DJINNI))));
        }
    }

    /** EMI-3: a level page per tier and track level (materials, unlocks), chambers and summoner as its workstations, machines as theirs. */
    @Test
    void chamberLevelPagesAndWorkstations() {
        ClientWorld world = new ClientWorld();
        world.foliotPentacle();
        world.connect();
        EmiHost emi = EmiHost.start();
        // The plugin's level category is the first registered category.
        EmiRecipeCategory levels = emi.registry.categories().getFirst();
        assertEquals(Identifier.fromNamespaceAndPath("occultae", "chamber_levels"), levels.getId());
        List<EmiRecipe> pages = emi.registry.recipes().stream().filter(recipe -> recipe.getCategory() == levels).toList();
        // The expected page count is four tier pages plus one page for each level of every chamber
        // track.
        assertEquals(4 + Arrays.stream(ChamberTrack.values()).mapToInt(track -> track.levels().size()).sum(), pages.size());
        WidgetHolder foliot = emi.widgets(pages.getFirst());
        // Slots above y = 72 are inputs, and each one maps to "count tooltip". Collectors.toMap
        // throws on a duplicate item, so each input item may appear only once.
        Map<Item, String> inputs = foliot.slots().stream().filter(slot -> slot.y() < 72).collect(Collectors.toMap(
                slot -> item(slot.stack()).getItem(), slot -> item(slot.stack()).getCount() + " " + slot.tooltip().getFirst().getString()));
        assertEquals(ClientWorld.foliotBill(), inputs);
        // The first slot at or below y = 72 holds the unlock.
        SlotWidget unlock = foliot.slots().stream().filter(slot -> slot.y() >= 72).findFirst().orElseThrow();
        assertEquals(Items.ZOMBIE_SPAWN_EGG, item(unlock.stack()).getItem());
        assertEquals("Performed by a summoner", unlock.tooltip().getFirst().getString());
        // color >>> 24 takes the alpha byte of an ARGB colour, and a zero alpha would draw
        // invisible text.
        assertTrue(foliot.texts().stream().anyMatch(text -> text.text().getText().equals("Unlocks: 1"))
                && foliot.texts().stream().allMatch(text -> text.color() >>> 24 != 0));

        // The level category's workstations are every ritual chamber item, in map order, followed
        // by the summoner.
        assertEquals(Stream.concat(ModRegistry.RITUAL_CHAMBER_ITEMS.values().stream().map(chamber -> chamber.get()),
                Stream.of(ModRegistry.SUMMONER_ITEM.get())).toList(), workstations(emi, levels));
        // Each machine is the only workstation for its category, and the furnace serves both
        // smelting and blasting.
        assertEquals(List.of(ModRegistry.SPIRIT_MILL_ITEM.get()), workstations(emi, OccultismEmiPlugin.CRUSHING_CATEGORY));
        assertEquals(List.of(ModRegistry.SPIRIT_FURNACE_ITEM.get()), workstations(emi, VanillaEmiRecipeCategories.SMELTING));
        assertEquals(List.of(ModRegistry.SPIRIT_FURNACE_ITEM.get()), workstations(emi, VanillaEmiRecipeCategories.BLASTING));
        assertEquals(List.of(ModRegistry.SPIRIT_CRYSTALLIZER_ITEM.get()), workstations(emi, OccultismEmiPlugin.CRYSTALLIZE_CATEGORY));
        assertEquals(List.of(ModRegistry.SPIRIT_TRADER_ITEM.get()), workstations(emi, OccultismEmiPlugin.TRADER_CATEGORY));
    }

    private static ItemStack item(EmiIngredient ingredient) {
        // Uses the first stack of an ingredient that may list several.
        return ingredient.getEmiStacks().getFirst().getItemStack();
    }

    private static List<Item> workstations(EmiHost emi, EmiRecipeCategory category) {
        return emi.registry.workstations(category).stream().map(station -> item(station).getItem()).toList();
    }

    /** A page Occultism's EMI plugin shows for a recipe of the category. */
    private record Page(EmiRecipeCategory getCategory, Identifier getId, List<EmiIngredient> getInputs, List<EmiStack> getOutputs,
            int getDisplayWidth, int getDisplayHeight) implements EmiRecipe {
        Page(EmiRecipeCategory category, RecipeHolder<?> recipe) {
            // No inputs, no outputs and a zero size are given, since fill works from the category
            // and recipe id.
            this(category, recipe.id().identifier(), List.of(), List.of(), 0, 0);
        }

        @Override
        public void addWidgets(WidgetHolder widgets) {
        }
    }

    /** EMI-4: the fill button of a listed, ready ritual requests it from the open summoner (10 for a larger batch) and selects it. */
    @Test
    void summonerFillRequestsReadyRituals() {
        ClientWorld world = new ClientWorld();
        var rituals = world.openSummoner();
        EmiHost emi = EmiHost.start();
        // The expected Fill is shown, enabled, no tooltip and not crafted. With the last argument
        // false nothing is requested, so no overlay message appears.
        assertEquals(new EmiHost.Fill(true, true, List.of(), false), emi.fill(new Page(OccultismEmiPlugin.RITUAL_CATEGORY, rituals.get(1)), 1, false));
        assertTrue(world.player.getOverlayMessages().isEmpty());
        // The amount argument 2 with true as the last argument requests the larger batch of 10,
        // shows a "Queued" overlay and selects the ritual in the summoner header.
        assertTrue(emi.fill(new Page(OccultismEmiPlugin.RITUAL_CATEGORY, rituals.get(1)), 2, true).crafted());
        assertEquals("Queued item.minecraft.zombie_spawn_egg ×10",
                world.player.getOverlayMessages().getLast().getString());
        assertEquals("item.minecraft.zombie", world.summonerHeader());
    }

    /** EMI-4 checks: unready and unlisted rituals show the button disabled with the reason; other categories get no button. */
    @Test
    void summonerFillExplainsUnreadyAndUnlistedRituals() {
        ClientWorld world = new ClientWorld();
        var rituals = world.openSummoner();
        EmiHost emi = EmiHost.start();
        // Ritual 0 lacks an ingredient, so its button is shown but disabled and nothing is
        // crafted.
        EmiHost.Fill unready = emi.fill(new Page(OccultismEmiPlugin.RITUAL_CATEGORY, rituals.get(0)), 1, true);
        assertEquals(List.of(true, false, false), List.of(unready.shown(), unready.enabled(), unready.crafted()));
        assertEquals("Missing ingredients in the network", text(unready.tooltip()));
        // Ritual 2 is not in the summoner's list and is rejected with its own reason.
        assertEquals("This summoner can't perform this ritual", text(emi.fill(new Page(OccultismEmiPlugin.RITUAL_CATEGORY, rituals.get(2)), 1, true).tooltip()));
        // A non-ritual category gets no button even for a listed ritual, and no message appears.
        assertFalse(emi.fill(new Page(OccultismEmiPlugin.CRUSHING_CATEGORY, rituals.get(1)), 1, true).shown());
        assertTrue(world.player.getOverlayMessages().isEmpty());
    }

    private static String text(List<ClientTooltipComponent> tooltip) {
        // Casts the first tooltip line to a text component, so any other line type fails the test
        // with a ClassCastException.
        return ((ClientTooltipComponent.Text) tooltip.getFirst()).text().getText();
    }

    /** EMI-5: EMI keeps its panels off the open summoner's window. */
    @Test
    void summonerScreenBoundsAreItsWindow() {
        ClientWorld world = new ClientWorld();
        world.openSummoner();
        SummonerScreen screen = (SummonerScreen) world.minecraft.screen;
        // The exclusion area equals the summoner window's position and size.
        assertEquals(new Bounds(screen.getGuiLeft(), screen.getGuiTop(), screen.getXSize(), screen.getYSize()), EmiHost.start().exclusion());
    }

    /** EMI-6: an egg dropped on the reliquary's filter adds its mob; an item dropped on a machine filter slot sets it. */
    @Test
    void dropsFillTheReliquaryAndMachineFilters() {
        ClientWorld world = new ClientWorld();
        world.reliquaryAndMill();
        EmiHost emi = EmiHost.start();
        world.use(ClientWorld.RELIQUARY);
        Rect2i filter = ((SoulReliquaryScreen) world.minecraft.screen).filterArea();
        // An item that is not an egg is refused inside the filter area, and an egg one pixel left
        // of the area is refused.
        assertFalse(emi.drop(new ItemStack(Items.IRON_INGOT), filter.getX() + 1, filter.getY() + 1));
        assertFalse(emi.drop(new ItemStack(Items.ZOMBIE_SPAWN_EGG), filter.getX() - 1, filter.getY() + 1));
        assertTrue(emi.drop(new ItemStack(Items.ZOMBIE_SPAWN_EGG), filter.getX() + 1, filter.getY() + 1));
        // An accepted egg becomes exactly one mob filter entry.
        assertEquals(List.of(FilterEntry.mob(EntityType.ZOMBIE)), ((SoulReliquaryBlockEntity) world.level.getBlockEntity(ClientWorld.RELIQUARY)).filter());
        // The reliquary screen is closed before the mill is used, so the mill's screen becomes the
        // open one.
        world.minecraft.screen.onClose();
        world.use(ClientWorld.MILL);
        Rect2i slot = ((SpiritMachineScreen) world.minecraft.screen).filterSlotArea(3);
        // An empty stack is refused, a drop 2 pixels up and left of the slot is refused, and a
        // drop inside sets filter slot 3 on the server.
        assertFalse(emi.drop(ItemStack.EMPTY, slot.getX() + 1, slot.getY() + 1));
        assertFalse(emi.drop(new ItemStack(Items.IRON_INGOT), slot.getX() - 2, slot.getY() - 2));
        assertTrue(emi.drop(new ItemStack(Items.IRON_INGOT), slot.getX() + 1, slot.getY() + 1));
        assertEquals(Items.IRON_INGOT, ((SpiritMachineBlockEntity) world.level.getBlockEntity(ClientWorld.MILL)).filter().getStackInSlot(3).getItem());
    }
}
