/*
 * Drives the JEI plugin through JeiHost on a client loaded once for the class. The tests cover
 * hidden ingredients, per-spirit subtypes of the machine items, chamber level pages, the
 * summoner's recipe transfer, catalysts and ghost-ingredient drops. Tests that need a world build
 * a ClientWorld, set up blocks and open screens on it, and only then call JeiHost.start, since the
 * host is started against the client state of that moment. The chamber page test shows no pages
 * when the host is started before connecting. leave resets held keys and the connection after each
 * test so neither carries into the next.
 */
package com.ralrotec.occultae.client.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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
import com.ralrotec.occultae.soul.FilterEntry;
import com.ralrotec.occultae.spirit.CapturedSpirit;
import com.klikli_dev.occultism.integration.jei.impl.JeiRecipeTypes;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper.UserError;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.host.JeiHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The JEI plugin as JEI finds (@JeiPlugin) and calls it, on the open screens of a joined client. */
class OccultaeJeiPluginTest {
    @BeforeAll
    static void load() {
        Loader.load(Dist.CLIENT);
    }

    @AfterEach
    void leave() {
        // The transfer test holds left shift; without clearing, later tests would still see it
        // held.
        Minecraft.getInstance().heldKeys.clear();
        Minecraft.getInstance().disconnect();
    }

    /** JEI-1: a disabled feature's items leave the ingredient list; the others stay. */
    @Test
    void disabledFeatureItemsAreHidden() {
        // The flag is shared config, so the finally block turns it back on whatever the assertions
        // do.
        Config.FEATURES.get("summoner").set(false);
        try {
            List<Item> shown = JeiHost.start().ingredientList().stream().map(ItemStack::getItem).toList();
            // Both the summoner and the summon anchor item belong to the disabled feature and must
            // be gone.
            assertFalse(shown.contains(ModRegistry.SUMMONER_ITEM.get()) || shown.contains(ModRegistry.SUMMON_ANCHOR_ITEM.get()));
            // An item of another enabled feature and a vanilla item stay, so only the disabled
            // feature is filtered out.
            assertTrue(shown.contains(ModRegistry.SPIRIT_MILL_ITEM.get()) && shown.contains(Items.IRON_INGOT));
        } finally {
            Config.FEATURES.get("summoner").set(true);
        }
    }

    /** JEI-2: each machine item splits by its captured spirit's type (not its name); empty machines are one entry. */
    @Test
    void machinesSplitByCapturedSpiritType() {
        JeiHost jei = JeiHost.start();
        CapturedSpirit foliot = CapturedSpirit.ofTier(ChamberTier.FOLIOT);
        // Same spirit type as the foliot but a different name and other fields, to show that those
        // do not enter the uid.
        CapturedSpirit renamed = new CapturedSpirit(foliot.type(), "Another Name", 3, new CompoundTag(), "");
        for (Item machine : List.of(ModRegistry.SPIRIT_MILL_ITEM.get(), ModRegistry.SPIRIT_FURNACE_ITEM.get(),
                ModRegistry.SPIRIT_CRYSTALLIZER_ITEM.get(), ModRegistry.SPIRIT_TRADER_ITEM.get())) {
            assertTrue(jei.uid(new ItemStack(machine)).endsWith(":empty"));
            // Equal uids for the foliot and the renamed copy, and different ones for a djinni, so
            // the key is the type alone.
            assertEquals(jei.uid(SpiritMachineItem.filled(machine, foliot)), jei.uid(SpiritMachineItem.filled(machine, renamed)));
            assertNotEquals(jei.uid(SpiritMachineItem.filled(machine, foliot)),
                    jei.uid(SpiritMachineItem.filled(machine, CapturedSpirit.ofTier(ChamberTier.DJINNI))));
        }
    }

    /** JEI-3: a page per crafting tier and per track level, laying out the pentacle's materials over its unlocks; none without a level. */
    @Test
    void chamberLevelPagesShowMaterialsAndUnlocks() {
        // Started before any world is connected, the host has no chamber level pages.
        assertTrue(JeiHost.start().recipes.recipes(ChamberLevelCategory.TYPE).isEmpty());
        ClientWorld world = new ClientWorld();
        world.foliotPentacle();
        world.connect();
        JeiHost jei = JeiHost.start();
        List<ChamberLevelEntry> pages = jei.recipes.recipes(ChamberLevelCategory.TYPE);
        List<ChamberTrack.Level> trackLevels = Arrays.stream(ChamberTrack.values()).flatMap(track -> track.levels().stream()).toList();
        // There are four pages, one per crafting tier, then one for each level of every track;
        // with, say, 6 track levels in all there would be 10 pages.
        assertEquals(4 + trackLevels.size(), pages.size());
        assertEquals(List.of(ChamberTier.FOLIOT, ChamberTier.DJINNI, ChamberTier.AFRIT, ChamberTier.MARID),
                pages.subList(0, 4).stream().map(ChamberLevelEntry::minTier).toList());
        // The track pages follow the tier pages in track order, then in level order within each
        // track, matching their pentacles.
        assertEquals(trackLevels.stream().map(ChamberTrack.Level::pentacle).toList(),
                pages.subList(4, pages.size()).stream().map(ChamberLevelEntry::pentacle).toList());

        JeiHost.Page foliot = jei.page(ChamberLevelCategory.TYPE, pages.getFirst());
        // Each input slot becomes its first item mapped to "count tooltip"; toMap throws on a
        // repeated item, so each material must sit in one slot.
        Map<Item, String> inputs = slots(foliot, RecipeIngredientRole.INPUT).stream().collect(Collectors.toMap(
                slot -> slot.stacks().getFirst().getItem(), slot -> slot.stacks().getFirst().getCount() + " " + slot.tooltip().getFirst().getString()));
        assertEquals(ClientWorld.foliotBill(), inputs);
        List<IRecipeSlotBuilder> outputs = slots(foliot, RecipeIngredientRole.OUTPUT);
        assertEquals(Items.ZOMBIE_SPAWN_EGG, outputs.getFirst().stacks().getFirst().getItem());
        assertEquals("Performed by a summoner", outputs.getFirst().tooltip().getFirst().getString());
        // The unlock count is drawn as text on the page rather than held in a slot.
        assertTrue(foliot.drawn().texts().stream().map(GuiGraphicsExtractor.DrawnText::text).toList()
                .contains("Unlocks: 1"));
    }

    private static List<IRecipeSlotBuilder> slots(JeiHost.Page page, RecipeIngredientRole role) {
        // Keeps slots in layout order, so getFirst in the caller is the page's first slot of that
        // role.
        return page.layout().slots().stream().filter(slot -> slot.role() == role).toList();
    }

    /** JEI-4: the "+" of a listed, ready ritual requests it from the open summoner (10 with shift) and selects it. */
    @Test
    void summonerTransferRequestsReadyRituals() {
        ClientWorld world = new ClientWorld();
        var rituals = world.openSummoner();
        JeiHost jei = JeiHost.start();
        // Index 1 is the ritual the summoner lists and can run. With false the call returns no
        // error but queues nothing: there is no overlay message and the summoner header is
        // unchanged.
        assertNull(jei.transfer(JeiRecipeTypes.RITUAL, rituals.get(1), false));
        assertTrue(world.player.getOverlayMessages().isEmpty());
        assertEquals("block.minecraft.emera", world.summonerHeader());
        // With shift held, the transfer queues 10, as the message shows, and selects the ritual,
        // changing the header.
        world.minecraft.heldKeys.add(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertNull(jei.transfer(JeiRecipeTypes.RITUAL, rituals.get(1), true));
        assertEquals("Queued item.minecraft.zombie_spawn_egg ×10",
                world.player.getOverlayMessages().getLast().getString());
        assertEquals("item.minecraft.zombie", world.summonerHeader());
    }

    /** JEI-4 checks: a ritual the summoner lists but cannot run, or does not list, gets a user error and sends nothing. */
    @Test
    void summonerTransferExplainsUnreadyAndUnlistedRituals() {
        ClientWorld world = new ClientWorld();
        var rituals = world.openSummoner();
        JeiHost jei = JeiHost.start();
        // Index 0 is listed but cannot run and index 2 is not listed; each gives its own
        // translated error.
        assertEquals(new UserError(Component.translatable("jei.occultae.summoner.not_ready")), jei.transfer(JeiRecipeTypes.RITUAL, rituals.get(0), true));
        assertEquals(new UserError(Component.translatable("jei.occultae.summoner.not_listed")), jei.transfer(JeiRecipeTypes.RITUAL, rituals.get(2), true));
        // No overlay message means neither failed transfer queued anything.
        assertTrue(world.player.getOverlayMessages().isEmpty());
    }

    /** JEI-5: chambers and summoner catalyse the level pages; each machine the recipes of the verb it runs. */
    @Test
    void catalystsAreTheChambersSummonerAndMachines() {
        JeiHost jei = JeiHost.start();
        // Chamber level pages list every ritual chamber item in the registry map's value order,
        // followed by the summoner.
        assertEquals(Stream.concat(ModRegistry.RITUAL_CHAMBER_ITEMS.values().stream().map(item -> item.get()),
                Stream.of(ModRegistry.SUMMONER_ITEM.get())).toList(), catalysts(jei, ChamberLevelCategory.TYPE));
        assertEquals(List.of(ModRegistry.SPIRIT_MILL_ITEM.get()), catalysts(jei, JeiRecipeTypes.CRUSHING));
        // The furnace catalyses both smelting and blasting.
        assertEquals(List.of(ModRegistry.SPIRIT_FURNACE_ITEM.get()), catalysts(jei, RecipeTypes.SMELTING));
        assertEquals(List.of(ModRegistry.SPIRIT_FURNACE_ITEM.get()), catalysts(jei, RecipeTypes.BLASTING));
        assertEquals(List.of(ModRegistry.SPIRIT_CRYSTALLIZER_ITEM.get()), catalysts(jei, JeiRecipeTypes.CRYSTALLIZE));
        assertEquals(List.of(ModRegistry.SPIRIT_TRADER_ITEM.get()), catalysts(jei, JeiRecipeTypes.SPIRIT_TRADE));
    }

    private static List<Item> catalysts(JeiHost jei, IRecipeType<?> type) {
        // Converted to items so the lists compare with registry items.
        return jei.catalysts.catalysts(type).stream().map(ItemLike::asItem).toList();
    }

    /** JEI-6: an egg dropped on the reliquary's filter adds its mob; an item dropped on a machine filter slot sets it. */
    @Test
    void ghostDropsFillTheReliquaryAndMachineFilters() {
        ClientWorld world = new ClientWorld();
        world.reliquaryAndMill();
        JeiHost jei = JeiHost.start();
        world.use(ClientWorld.RELIQUARY);
        Rect2i filter = ((SoulReliquaryScreen) world.minecraft.screen).filterArea();
        // Drops land one pixel inside the area's top-left corner; an iron ingot is no spawn egg,
        // so the reliquary filter refuses it.
        assertFalse(jei.dropGhost(item(Items.IRON_INGOT), filter.getX() + 1, filter.getY() + 1));
        assertTrue(jei.dropGhost(item(Items.ZOMBIE_SPAWN_EGG), filter.getX() + 1, filter.getY() + 1));
        // The filter holds only the zombie entry, so the refused ingot added nothing.
        assertEquals(List.of(FilterEntry.mob(EntityType.ZOMBIE)), ((SoulReliquaryBlockEntity) world.level.getBlockEntity(ClientWorld.RELIQUARY)).filter());
        world.minecraft.screen.onClose();
        world.use(ClientWorld.MILL);
        Rect2i slot = ((SpiritMachineScreen) world.minecraft.screen).filterSlotArea(3);
        // A non-item ingredient type is refused on a machine filter slot.
        assertFalse(jei.dropGhost(new ITypedIngredient<>(new IIngredientType<>("fluid", Object.class), new Object()), slot.getX() + 1, slot.getY() + 1));
        assertTrue(jei.dropGhost(item(Items.IRON_INGOT), slot.getX() + 1, slot.getY() + 1));
        // The accepted drop is written into slot 3 of the mill block entity's filter.
        assertEquals(Items.IRON_INGOT, ((SpiritMachineBlockEntity) world.level.getBlockEntity(ClientWorld.MILL)).filter().getStackInSlot(3).getItem());
    }

    private static ITypedIngredient<ItemStack> item(Item item) {
        // Wraps a stack as a JEI typed ingredient of the item stack type, the form dropGhost
        // takes.
        return new ITypedIngredient<>(VanillaTypes.ITEM_STACK, new ItemStack(item));
    }
}
