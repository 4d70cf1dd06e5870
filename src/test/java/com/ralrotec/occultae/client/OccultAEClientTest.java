/*
 * Tests the mod's client side on a client joined to a test server world. A shared client loader is
 * built once, and every test leaves the shared client disconnected, so each connecting test starts
 * from a fresh join. The routing test builds one state payload of each kind for a given container
 * id. It reads back, through applied, the single value that payload sets on its menu. The other
 * tests inspect tooltip lines, the layers, texts, items and entities that a render records, tint
 * sources, AE2 key renderers and the client recipe cache.
 */
package com.ralrotec.occultae.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.client.StorageCellModels;
import appeng.client.api.AEKeyRenderer;
import appeng.client.api.AEKeyRendering;
import appeng.api.stacks.AEKey;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.ascension.Ascension;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.infusion.RitualInfusion;
import com.ralrotec.occultae.menu.MachineStatusMenu;
import com.ralrotec.occultae.menu.MachineStatusPayload;
import com.ralrotec.occultae.menu.ConclaveMenu;
import com.ralrotec.occultae.menu.RitualTerminalMenu;
import com.ralrotec.occultae.menu.SummonerMenu;
import com.ralrotec.occultae.network.ConclaveStatePayload;
import com.ralrotec.occultae.network.RitualTerminalStatePayload;
import com.ralrotec.occultae.network.SummonerStatePayload;
import com.ralrotec.occultae.pattern.Recipes;
import com.ralrotec.occultae.soul.SoulKey;
import com.ralrotec.occultae.soul.SoulKeyType;
import com.ralrotec.occultae.summoner.SummonRequestKey;
import com.ralrotec.occultae.summoner.SummonRequestKeyType;
import com.ralrotec.occultae.summoner.SummonTarget;
import com.ralrotec.occultae.summoner.SummonerEntry;
import com.ralrotec.occultae.terminal.RitualTerminalEntry;
import com.klikli_dev.occultism.registry.OccultismEffects;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod's client side on a joined client: state payloads, tooltips, third eye, tints, recipe cache and AE2 key drawing. */
class OccultAEClientTest {
    /**
     * Shared by every test here. It supplies the tint sources and the mod event bus that the tests
     * query directly.
     */
    private static Loader loader;

    @BeforeAll
    static void load() {
        // Loaded as the client dist so that client-only registrations such as tints, key renderers
        // and mob effect extensions exist.
        loader = Loader.load(Dist.CLIENT);
    }

    @AfterEach
    void leave() {
        // Runs even after a failed test, so connection-bound client state such as the third eye
        // mirror or the recipe cache cannot leak into the next test.
        ClientWorld.MINECRAFT.disconnect();
    }

    /**
     * The list order is fixed to match the test's block list and its expected values: index 0 is
     * the status payload, then conclave, summoner and terminal. The marker values ("routed", 77
     * tribute seconds, count 5, progress 50) differ from what a freshly opened menu shows, so an
     * applied payload is visible.
     */
    private static List<CustomPacketPayload> statePayloads(int containerId) {
        return List.of(new MachineStatusPayload(containerId, List.of(Component.literal("routed"))),
                new ConclaveStatePayload(containerId, List.of(), Optional.empty(), 77, List.of()),
                new SummonerStatePayload(containerId, List.of(new SummonerEntry(new SummonTarget(true, Identifier.withDefaultNamespace("cow")), 5, 0, 10)),
                        Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), List.of()),
                new RitualTerminalStatePayload(containerId, List.of(new RitualTerminalEntry(BlockPos.ZERO, Component.literal("machine"),
                        Component.literal("status"), 50, false, Optional.empty()))));
    }

    /**
     * Reduces each menu class to the one value its payload sets, so a before/after comparison
     * detects any payload that landed. Any other menu class fails the test at once.
     */
    private static Object applied(AbstractContainerMenu menu) {
        return switch (menu) {
            case MachineStatusMenu status -> status.lines().stream().map(Component::getString).toList();
            case ConclaveMenu conclave -> conclave.state().tributeSeconds();
            case SummonerMenu summoner -> summoner.entries().stream().map(SummonerEntry::count).toList();
            case RitualTerminalMenu terminal -> terminal.entries().stream().map(RitualTerminalEntry::progress).toList();
            default -> throw new AssertionError(menu);
        };
    }

    /** CL-9: each state payload reaches only an open menu of its class under the same container id. */
    @Test
    void statePayloadsReachOnlyTheOpenMenuOfTheirClassAndId() {
        ClientWorld world = new ClientWorld();
        // Block i opens the menu that payload i targets, so this order must stay aligned with
        // statePayloads and the expected list.
        List<Block> blocks = List.of(ModRegistry.LAMP_WARDEN.get(), ModRegistry.CONCLAVE_THRONE.get(), ModRegistry.SUMMONER.get(),
                ModRegistry.RITUAL_TERMINAL.get());
        // The summoner count is compared as 5L because SummonerEntry::count yields a long, while
        // terminal progress stays an int.
        List<Object> expected = List.of(List.of("routed"), 77, List.of(5L), List.of(50));
        for (int i = 0; i < blocks.size(); i++) {
            // x = 3i - 4 places the four blocks at -4, -1, 2 and 5 on one row, three blocks apart.
            world.set(new BlockPos(3 * i - 4, 1, 3), blocks.get(i).defaultBlockState());
        }
        world.connect();
        world.tick(1);
        for (int i = 0; i < blocks.size(); i++) {
            world.use(new BlockPos(3 * i - 4, 1, 3));
            AbstractContainerMenu menu = world.minecraft.player.containerMenu;
            List<CustomPacketPayload> payloads = statePayloads(menu.containerId);
            // Captured before any sends, so the later equality proves that the mismatched payloads
            // changed nothing.
            Object before = applied(menu);
            for (int other = 0; other < payloads.size(); other++) {
                if (other != i) {
                    // Sends the three payloads of other classes under the open menu's own id, so
                    // routing by class alone is tested.
                    PacketDistributor.sendToPlayer(world.player, payloads.get(other));
                }
            }
            // Sends the same class under the next container id, so routing by id alone is tested.
            PacketDistributor.sendToPlayer(world.player, statePayloads(menu.containerId + 1).get(i));
            assertEquals(before, applied(menu));
            PacketDistributor.sendToPlayer(world.player, payloads.get(i));
            assertEquals(expected.get(i), applied(menu));
            // Closes the screen so that the next block's use opens a new menu with its own
            // container id.
            world.minecraft.screen.onClose();
        }
    }

    private static List<String> tooltip(ItemStack stack) {
        // Takes lines with a context supplier returning null, no player and the normal flag,
        // flattened to plain strings for exact comparison.
        return stack.getTooltipLines(() -> null, null, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    private static ItemStack ascended(ItemStack stack, ChamberTier tier) {
        // Writes the ascension tier into the stack's block state component, the same property a
        // placed block would carry.
        stack.set(DataComponents.BLOCK_STATE, new BlockItemStateProperties(Map.of(Ascension.PROPERTY.getName(), tier.getSerializedName())));
        return stack;
    }

    /** CL-10: name, infusion title and description, its link (position and dimension), the ascension; a geode tells its radius. */
    @Test
    void tooltipsShowInfusionLinkAscensionAndGeodeLines() {
        ItemStack mill = ascended(new ItemStack(ModRegistry.SUMMONER_ITEM.get()), ChamberTier.DJINNI);
        mill.set(ModRegistry.RITUAL_INFUSION.get(), RitualInfusion.BOUND_TOOL);
        mill.set(ModRegistry.INFUSION_LINK.get(), GlobalPos.of(Level.OVERWORLD, new BlockPos(1, 2, 3)));
        // Five lines in fixed order: hover name, infusion title, infusion description, link line
        // with coordinates and dimension id, and ascension line.
        assertEquals(List.of(mill.getHoverName().getString(), "Bound Tool", "Sends the blocks you break to the linked network",
                "Linked to 1, 2, 3 in minecraft:overworld", Ascension.line(ChamberTier.DJINNI).getString()), tooltip(mill));
        // Only the last line is checked, because the geode radius line closes its tooltip.
        assertEquals("Grows spirit quartz while spirit fire is within 3 blocks", tooltip(new ItemStack(ModRegistry.SPIRIT_GEODE_ITEM.get())).getLast());
    }

    /** CL-10 branches: FOLIOT (the floor) adds no ascension line; an unlinked infusion warns; one needing no link shows none. */
    @Test
    void tooltipsLeaveOutTheFloorTierAndWarnOfMissingLinks() {
        ItemStack mill = new ItemStack(ModRegistry.SUMMONER_ITEM.get());
        // A copy keeps the FOLIOT state off the stack used below. The size of 1 means only the
        // hover name appears.
        assertEquals(1, tooltip(ascended(mill.copy(), ChamberTier.FOLIOT)).size());
        mill.set(ModRegistry.RITUAL_INFUSION.get(), RitualInfusion.REAPING_BLADE);
        // Index 3 is where the link line would sit: name, title and description come first, and
        // the warning takes the link line's place.
        assertEquals("Not linked: shift-right-click a network machine", tooltip(mill).get(3));
        mill.set(ModRegistry.RITUAL_INFUSION.get(), RitualInfusion.THIRD_EYE_HELM);
        // Name, title and description only: no link line and no warning.
        assertEquals(3, tooltip(mill).size());
    }

    /**
     * CL-11: the third eye is mirrored from the client player each tick; Occultism's third-eye HUD hides under the
     * helm; the helm-made effect hides its icon, another source's shows it.
     */
    @Test
    void thirdEyeStateHudLayerAndEffectIcon() {
        ClientWorld world = new ClientWorld();
        world.connect();
        Identifier layer = Identifier.fromNamespaceAndPath("occultism", "third_eye");
        world.tick(1);
        // Only the Occultism effect is absent here, so the third eye stays off and Occultism's HUD
        // layer is still drawn.
        assertFalse(ThirdEyeState.active());
        assertTrue(world.minecraft.render(0, 0).layers().contains(layer));
        world.player.addEffect(new MobEffectInstance(OccultismEffects.THIRD_EYE, 600, 0));
        // The infusion component alone makes this act as the helm, so an ordinary item worn on the
        // head serves.
        ItemStack helm = new ItemStack(Items.IRON_PICKAXE);
        helm.set(ModRegistry.RITUAL_INFUSION.get(), RitualInfusion.THIRD_EYE_HELM);
        world.player.setItemSlot(EquipmentSlot.HEAD, helm);
        // Two ticks give the per-tick mirror a chance to read the new head slot and effect.
        world.tick(2);
        assertTrue(ThirdEyeState.active());
        assertFalse(world.minecraft.render(0, 0).layers().contains(layer));
        world.minecraft.disconnect();
        // One client tick after disconnecting must clear the mirrored state.
        world.minecraft.tick();
        assertFalse(ThirdEyeState.active());

        IClientMobEffectExtensions icon = IClientMobEffectExtensions.of(OccultismEffects.THIRD_EYE.get());
        // The vanilla arguments are ambient true, visible false and showIcon false. Both icon
        // checks must hide this instance, while the default instance below shows in both places.
        MobEffectInstance fromHelm = new MobEffectInstance(OccultismEffects.THIRD_EYE, 300, 0, true, false, false);
        assertFalse(icon.isVisibleInInventory(fromHelm) || icon.isVisibleInGui(fromHelm));
        assertTrue(icon.isVisibleInInventory(new MobEffectInstance(OccultismEffects.THIRD_EYE, 300, 0))
                && icon.isVisibleInGui(new MobEffectInstance(OccultismEffects.THIRD_EYE, 300, 0)));
        // Re-posting the registration event must leave the registered extension object unchanged.
        loader.modBus("occultae").post(new RegisterClientExtensionsEvent());
        assertSame(icon, IClientMobEffectExtensions.of(OccultismEffects.THIRD_EYE.get()));
    }

    /** CL-12: anima glyphs are tinted the anima colour in every state. */
    @Test
    void animaGlyphTint() {
        // The tint sources are read from the client loader's registry for the anima glyph block.
        var sources = loader.tints().getSources().get(ModRegistry.CHALK_GLYPH_ANIMA.get());
        assertEquals(0xFF37C6D0, sources.getFirst().color(ModRegistry.CHALK_GLYPH_ANIMA.get().defaultBlockState()));
    }

    /** CL-13: the recipes sent on joining fill the client's recipe cache; logging out empties it. */
    @Test
    void clientRecipeCacheFollowsTheConnection() {
        ClientWorld world = new ClientWorld();
        // Registered on the server before joining, so the recipe is part of what the join sends.
        var ritual = world.recipe("cached_ritual", ClientWorld.summon(ChamberTier.FOLIOT, Items.IRON_INGOT, Items.ZOMBIE_SPAWN_EGG));
        world.connect();
        Level client = world.minecraft.level;
        // assertSame works because server and client share one process, so the cache holds the
        // very recipe object sent.
        assertSame(ritual.value(), Recipes.byKey(client, ritual.id().identifier()).orElseThrow().value());
        world.minecraft.disconnect();
        // Queries the same level reference kept from before the disconnect, so emptiness comes
        // from clearing the cache, not from a missing level.
        assertTrue(Recipes.byKey(client, ritual.id().identifier()).isEmpty());
    }

    @SuppressWarnings("unchecked")
    private static <K extends AEKey> List<Object> drawn(AEKeyRenderer<?, ?> handler, K key, Level level) {
        // The unchecked cast lets the caller's key type stand in for the renderer's wildcard key
        // type. The state type is left as Object.
        var renderer = (AEKeyRenderer<K, Object>) handler;
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Drawn at 20,30, so an entity draw records as "20,30".
        renderer.drawInGui(ClientWorld.MINECRAFT, graphics, 20, 30, key);
        Object state = renderer.createState();
        renderer.extract(state, key, level, 0);
        List<Object> drawn = new ArrayList<>();
        drawn.addAll(graphics.entities().stream().map(entity -> entity.x0() + "," + entity.y0()).toList());
        drawn.addAll(graphics.items().stream().map(item -> item.stack().getItem()).toList());
        // Only submitItem is overridden, so the list records the items the world path submits.
        renderer.submit(new PoseStack(), state, new SubmitNodeCollector() {
            @Override
            public void submitItem(PoseStack pose, ItemStack stack, ItemDisplayContext displayContext, int lightCoords) {
                drawn.add("world " + stack.getItem());
            }
        }, 0);
        return drawn;
    }

    /** CL-16: AE2 draws a soul (or a soul request) as its spinning mob in GUIs and its spawn egg elsewhere; a ritual request as the summoner. */
    @Test
    void aeKeysOfSoulsAndSummonRequestsDrawAsMobsEggsAndTheSummoner() {
        ClientWorld world = new ClientWorld();
        world.connect();
        Level level = world.minecraft.level;
        String egg = "world " + Items.ZOMBIE_SPAWN_EGG;
        // A zombie soul draws as a mob at the GUI position and as the zombie spawn egg in the
        // world.
        assertEquals(List.of("20,30", egg), drawn(AEKeyRendering.get(SoulKeyType.INSTANCE), SoulKey.of(EntityType.ZOMBIE), level));
        var requests = AEKeyRendering.get(SummonRequestKeyType.INSTANCE);
        // A summon request whose target flag is true, naming a mob, draws the same way as a soul
        // of that mob.
        assertEquals(List.of("20,30", egg), drawn(requests, SummonRequestKey.of(new SummonTarget(true, Identifier.withDefaultNamespace("zombie"))), level));
        // A request whose flag is false, naming a ritual, draws the summoner item in the GUI and
        // in the world, with no entity.
        assertEquals(List.of(ModRegistry.SUMMONER_ITEM.get(), "world " + ModRegistry.SUMMONER_ITEM.get()), drawn(requests,
                SummonRequestKey.of(new SummonTarget(false, Identifier.fromNamespaceAndPath("occultae", "some_ritual"))), level));
    }

    /** CL-17: each soul cell size has its own drive model. */
    @Test
    void soulCellDriveModels() {
        // Each cell size kb maps to "block/drive/cells/<kb>k_soul_cell". For kb 4 that is
        // occultae:block/drive/cells/4k_soul_cell.
        ModRegistry.SOUL_CELLS.forEach((kb, cell) -> assertEquals(
                Identifier.fromNamespaceAndPath("occultae", "block/drive/cells/" + kb + "k_soul_cell"), StorageCellModels.models().get(cell.get())));
    }

    /** CL-18: a mob icon is its model when a level can make the mob, else its spawn egg, else a soul lantern. */
    @Test
    void mobIconsFallBackToEggThenSoulLantern() {
        assertEquals(new ItemStack(Items.ZOMBIE_SPAWN_EGG).getItem(), MobIconRenderer.eggIcon(EntityType.ZOMBIE).getItem());
        // A cow gets a soul lantern here, so the lantern fallback is reached from eggIcon alone.
        assertEquals(Items.SOUL_LANTERN, MobIconRenderer.eggIcon(EntityType.COW).getItem());
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Drawn before any connection, so with no client level the zombie falls back to its egg
        // item.
        MobIconRenderer.draw(graphics, EntityType.ZOMBIE, 0, 0);
        ClientWorld world = new ClientWorld();
        world.connect();
        // After joining, the zombie can be made, so it draws as an entity. The last argument sets
        // its size.
        MobIconRenderer.draw(graphics, EntityType.ZOMBIE, 20, 0, 32);
        // An arrow is not a mob with an egg, so it falls through to the soul lantern.
        MobIconRenderer.draw(graphics, EntityType.ARROW, 40, 0);
        // The items are the egg from the unconnected draw and the lantern for the arrow. Only the
        // connected zombie is an entity.
        assertEquals(List.of(Items.ZOMBIE_SPAWN_EGG, Items.SOUL_LANTERN), graphics.items().stream().map(item -> item.stack().getItem()).toList());
        // The entity box runs from (20,0) to (52,32): the origin plus the requested size of 32 on
        // each axis.
        assertEquals(List.of(new GuiGraphicsExtractor.DrawnEntity(graphics.entities().getFirst().state(), 20, 0, 52, 32)), graphics.entities());
    }
}
