/*
 * Checks, on the mod loaded once for the client distribution, that starting it registers
 * everything the rest of the mod relies on. It covers mod order, config, commands, registry
 * contents, feature gating, capabilities, network payloads, AE key types, pattern decoding, recipe
 * sync and client screens and renderers. All tests share the static loader. Tests that build
 * blocks or recipes get their own level from freshLevel. Tests that change Config restore it in a
 * finally block so later tests still see the defaults.
 */
package com.ralrotec.occultae;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.behaviors.GenericSlotCapacities;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEKeyTypes;

import com.ralrotec.occultae.block.ConclaveThroneBlockEntity;
import com.ralrotec.occultae.block.SpiritMillBlockEntity;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.client.model.DemonModel;
import com.ralrotec.occultae.conclave.Demon;
import com.ralrotec.occultae.feature.Feature;
import com.ralrotec.occultae.feature.FeatureEnabledCondition;
import com.ralrotec.occultae.menu.MachineStatusPayload;
import com.ralrotec.occultae.network.AddReliquaryFilterPayload;
import com.ralrotec.occultae.network.AddReliquaryTagPayload;
import com.ralrotec.occultae.network.ConclaveStatePayload;
import com.ralrotec.occultae.network.RitualTerminalStatePayload;
import com.ralrotec.occultae.network.SetMachineFilterPayload;
import com.ralrotec.occultae.network.SummonRequestPayload;
import com.ralrotec.occultae.network.SummonerStatePayload;
import com.ralrotec.occultae.pattern.PaimonPattern;
import com.ralrotec.occultae.pattern.Recipes;
import com.ralrotec.occultae.pattern.RitualPatternDetails;
import com.ralrotec.occultae.pattern.SoulGemFillPattern;
import com.ralrotec.occultae.pattern.SpiritFirePattern;
import com.ralrotec.occultae.pattern.SummonRequestPattern;
import com.ralrotec.occultae.soul.SoulKeyType;
import com.ralrotec.occultae.summoner.SummonRequestKeyType;
import com.ralrotec.occultae.summoner.SummonTarget;
import com.ralrotec.occultae.summoner.SummonerEntry;
import com.ralrotec.occultae.terminal.RitualTerminalEntry;
import com.klikli_dev.modonomicon.api.ModonomiconAPI;
import com.klikli_dev.modonomicon.api.multiblock.Multiblock;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;
import com.klikli_dev.occultism.crafting.recipe.SpiritFireRecipe;
import com.klikli_dev.occultism.registry.OccultismRecipes;
import com.klikli_dev.occultism.registry.OccultismRituals;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import appeng.api.stacks.GenericStack;
import appeng.api.stacks.AEItemKey;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The start and registration jobs ST-1 to ST-10, on the mod loaded by the stand-in loader. */
class StartTest {
    /**
     * Set once by load before any test runs; every test reads mods, server, capabilities,
     * registries or the overworld from it.
     */
    private static Loader loader;

    @BeforeAll
    static void load() {
        loader = Loader.load(Dist.CLIENT);
    }

    /**
     * Keeps only keys in the mod's own namespace and returns their paths, so the counts below
     * ignore vanilla and other mods; for example occultae:spirit_mill becomes "spirit_mill".
     */
    private static List<String> ids(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(OccultAE.MODID)).map(Identifier::getPath).toList();
    }

    /**
     * Builds a new server holding one overworld that shares the loaded overworld's registry
     * access, so placed blocks and added recipes do not land in loader.overworld().
     */
    private static ServerLevel freshLevel() {
        MinecraftServer server = new MinecraftServer();
        server.addLevel(new ServerLevel(server, Level.OVERWORLD, loader.overworld().registryAccess()));
        return server.overworld();
    }

    @Test
    void modIsConstructedAfterOccultismWithItsConfigCommandsAndGameTests() {
        // Set equality ignores order, so the next line checks order separately by taking the last
        // key of an ordered copy: occultae must come last.
        assertEquals(Set.of("ae2", "occultism", "occultae"), loader.mods().keySet());
        assertEquals("occultae", List.copyOf(loader.mods().keySet()).getLast());
        assertTrue(Config.SPEC.isLoaded());
        // The occultae command node must have exactly these four children, so adding or renaming a
        // subcommand fails this assertion.
        assertEquals(Set.of("demon", "demonio", "spirit", "minerkit"), loader.server().getCommands().getDispatcher().getRoot()
                .getChild("occultae").getChildren().stream().map(node -> node.getName()).collect(Collectors.toSet()));
        // Only requires at least one game test function in the mod's namespace, not a particular
        // count.
        assertFalse(ids(BuiltInRegistries.TEST_FUNCTION).isEmpty());
    }

    @Test
    void registriesHoldEveryChamberTierAndTheModsTypes() {
        // For each tier the chamber item must place the very block registered for that tier, which
        // catches an item wired to the wrong tier.
        for (ChamberTier tier : ChamberTier.values()) {
            assertSame(ModRegistry.RITUAL_CHAMBERS.get(tier).get(), ((BlockItem) ModRegistry.RITUAL_CHAMBER_ITEMS.get(tier).get()).getBlock());
        }
        // These exact counts (13 block entity types, 17 data components, 7 menus) must be updated
        // whenever one is added or removed.
        assertEquals(13, ids(BuiltInRegistries.BLOCK_ENTITY_TYPE).size());
        List<DataComponentType<?>> components = BuiltInRegistries.DATA_COMPONENT_TYPE.stream()
                .filter(type -> BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).getNamespace().equals(OccultAE.MODID)).toList();
        assertEquals(17, components.size());
        // Every component needs both a codec for saving and a stream codec for the network.
        assertTrue(components.stream().allMatch(type -> type.codec() != null && type.streamCodec() != null));
        assertEquals(7, ids(BuiltInRegistries.MENU).size());
        assertSame(FeatureEnabledCondition.CODEC, NeoForgeRegistries.CONDITION_SERIALIZERS.getValue(Identifier.fromNamespaceAndPath("occultae", "feature_enabled")));
        assertNotNull(OccultismRituals.REGISTRY.getValue(Identifier.fromNamespaceAndPath("occultae", "infuse")));
    }

    @Test
    void configLoadsDefaultsAndClampsToItsRanges() {
        // The default is 100; setting 5 must read back as 20, which the test treats as the lower
        // bound of the range. The finally block puts 100 back.
        assertEquals(100, Config.PATTERN_SCAN_INTERVAL.get());
        try {
            Config.PATTERN_SCAN_INTERVAL.set(5);
            assertEquals(20, Config.PATTERN_SCAN_INTERVAL.get());
        } finally {
            Config.PATTERN_SCAN_INTERVAL.set(100);
        }
    }

    @Test
    void disabledFeatureLeavesTheCreativeTabAndFailsItsCondition() {
        CreativeModeTab tab = ModRegistry.CREATIVE_TAB.get();
        // Rebuilds the display items on each call, so each application reflects the config as it
        // is at that moment.
        Function<CreativeModeTab, List<Item>> shown = shownTab -> shownTab.getDisplayItems(new CreativeModeTab.ItemDisplayParameters(true))
                .stream().map(ItemStack::getItem).toList();
        assertTrue(shown.apply(tab).contains(ModRegistry.SUMMONER_ITEM.get()));
        // The soul distiller item is expected to be absent from the tab under the default config.
        assertFalse(shown.apply(tab).contains(ModRegistry.SOUL_DISTILLER_ITEM.get()));
        // The condition is tested with a null context, so its result here depends only on the
        // config.
        assertTrue(new FeatureEnabledCondition("summoner").test(null));
        // Turning off "summoner" must hide both the summoner and the summon anchor items and fail
        // its condition. It must leave the spirit mill and the "spirit_machines" condition alone.
        // The finally block turns the feature back on.
        Config.FEATURES.get("summoner").set(false);
        try {
            List<Item> items = shown.apply(tab);
            assertFalse(items.contains(ModRegistry.SUMMONER_ITEM.get()) || items.contains(ModRegistry.SUMMON_ANCHOR_ITEM.get()));
            assertTrue(items.contains(ModRegistry.SPIRIT_MILL_ITEM.get()));
            assertFalse(Feature.allows(ModRegistry.SUMMONER_ITEM.get()));
            assertFalse(new FeatureEnabledCondition("summoner").test(null));
            assertTrue(new FeatureEnabledCondition("spirit_machines").test(null));
        } finally {
            Config.FEATURES.get("summoner").set(true);
        }
    }

    @Test
    void itemsNoFeatureListsStayAllowedAndUnknownFeaturesAreNone() {
        // An item that no feature lists stays allowed; INFUSIONS lists no items; an unknown key
        // has no feature, and its condition fails rather than passing.
        assertTrue(Feature.allows(ModRegistry.SPIRIT_QUARTZ.get()));
        assertTrue(Feature.INFUSIONS.items().isEmpty());
        assertNull(Feature.byKey("no_such_feature"));
        assertFalse(new FeatureEnabledCondition("no_such_feature").test(null));
    }

    @Test
    void capabilitiesExposeGridHostsAndItemHandlers() {
        // Groups capability bindings on occultae block entity types by capability path, each
        // mapping to the set of type paths; spirit_mill, for example, appears under both
        // inworld_gridnode_host and item_handler.
        Map<String, Set<String>> bound = loader.capabilities().getBindings().stream()
                .filter(binding -> BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(binding.type()).getNamespace().equals("occultae")).collect(Collectors.groupingBy(
                binding -> binding.capability().name().getPath(),
                Collectors.mapping(binding -> BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(binding.type()).getPath(), Collectors.toSet())));
        // All 13 block entity types host a grid node, matching the count checked earlier; only the
        // six listed next also expose an item handler.
        assertEquals(Set.of("ritual_chamber", "soul_reliquary", "lamp_warden", "summoner", "soul_distiller", "ethereal_cable",
                "spirit_mill", "spirit_furnace", "spirit_crystallizer", "spirit_trader", "ritual_terminal", "conclave_throne",
                "soul_emitter"), bound.get("inworld_gridnode_host"));
        assertEquals(Set.of("ritual_chamber", "soul_reliquary", "spirit_mill", "spirit_furnace", "spirit_crystallizer",
                "spirit_trader"), bound.get("item_handler"));
        // Places a real spirit mill and looks both capabilities up by position. The grid node host
        // must be the block entity itself. The item capability must be its externalHandler
        // instance.
        ServerLevel level = freshLevel();
        BlockPos pos = new BlockPos(0, 1, 0);
        level.setBlockAndUpdate(pos, ModRegistry.SPIRIT_MILL.get().defaultBlockState());
        SpiritMillBlockEntity mill = (SpiritMillBlockEntity) level.getBlockEntity(pos);
        assertSame(mill, AECapabilities.IN_WORLD_GRID_NODE_HOST.getCapability(level, pos, null, null, null));
        assertSame(mill.externalHandler(), Capabilities.Item.BLOCK.getCapability(level, pos, null, null, null));
    }

    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T payload) {
        // The buffer carries the overworld's registry access, which registry-aware codecs such as
        // components and item keys need. Decoding reads back from the same buffer that was just
        // written.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(loader.overworld().registryAccess());
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }

    @Test
    void payloadsAreRegisteredByDirectionAndCrossThroughTheirCodecs() {
        // Each list is compared in order, so the registration order of payloads in each direction
        // is part of what is tested.
        assertEquals(List.of("add_reliquary_filter", "add_reliquary_tag", "set_machine_filter", "summon_request"),
                PayloadRegistrar.registered(true).stream().map(Identifier::getPath).toList());
        assertEquals(List.of("conclave_state", "machine_status", "ritual_terminal_state", "summoner_state"),
                PayloadRegistrar.registered(false).stream().map(Identifier::getPath).toList());
        // The target and line objects are shared across payloads, so nested values compare through
        // their own equals after decoding.
        Identifier zombie = Identifier.withDefaultNamespace("zombie");
        SummonTarget target = new SummonTarget(true, zombie);
        Component line = Component.literal("line");
        // One payload of each registered type, covering present and empty Optionals, nested lists
        // and block positions.
        List<Object> payloads = List.of(
                new AddReliquaryFilterPayload(3, zombie),
                new SetMachineFilterPayload(3, 1, Identifier.withDefaultNamespace("arrow")),
                new AddReliquaryTagPayload(3, Identifier.fromNamespaceAndPath("c", "bosses")),
                new SummonRequestPayload(3, target, 4, true),
                new MachineStatusPayload(3, List.of(line)),
                new ConclaveStatePayload(3, List.of(new ConclaveThroneBlockEntity.Requirement(new GenericStack(AEItemKey.of(Items.ARROW), 8), 2)),
                        Optional.of(line), 30, List.of(line)),
                new SummonerStatePayload(3, List.of(new SummonerEntry(target, 5, 2, 100)), Optional.of(target), Optional.empty(),
                        Optional.of(target), Optional.of(BlockPos.ZERO), List.of(BlockPos.ZERO)),
                new RitualTerminalStatePayload(3, List.of(new RitualTerminalEntry(BlockPos.ZERO, line, line, 40, true, Optional.empty()))));
        // List equality compares each decoded payload with its original by index, so every cast
        // must match its position in payloads.
        assertEquals(payloads, List.of(
                roundTrip(AddReliquaryFilterPayload.STREAM_CODEC, (AddReliquaryFilterPayload) payloads.get(0)),
                roundTrip(SetMachineFilterPayload.STREAM_CODEC, (SetMachineFilterPayload) payloads.get(1)),
                roundTrip(AddReliquaryTagPayload.STREAM_CODEC, (AddReliquaryTagPayload) payloads.get(2)),
                roundTrip(SummonRequestPayload.STREAM_CODEC, (SummonRequestPayload) payloads.get(3)),
                roundTrip(MachineStatusPayload.STREAM_CODEC, (MachineStatusPayload) payloads.get(4)),
                roundTrip(ConclaveStatePayload.STREAM_CODEC, (ConclaveStatePayload) payloads.get(5)),
                roundTrip(SummonerStatePayload.STREAM_CODEC, (SummonerStatePayload) payloads.get(6)),
                roundTrip(RitualTerminalStatePayload.STREAM_CODEC, (RitualTerminalStatePayload) payloads.get(7))));
    }

    @Test
    void keyTypesAndSlotCapacitiesAreRegistered() {
        // Each key type must be the registered singleton for its id. Generic slots hold up to 64
        // of a soul key but only 1 of a summon request.
        assertSame(SoulKeyType.INSTANCE, AEKeyTypes.get(Identifier.fromNamespaceAndPath("occultae", "soul")));
        assertSame(SummonRequestKeyType.INSTANCE, AEKeyTypes.get(Identifier.fromNamespaceAndPath("occultae", "summon_request")));
        assertEquals(64L, GenericSlotCapacities.getMap().get(SoulKeyType.INSTANCE));
        assertEquals(1L, GenericSlotCapacities.getMap().get(SummonRequestKeyType.INSTANCE));
    }

    /**
     * Adds the recipe to the level's recipe access under occultae:name and returns the holder, so
     * patterns can be built from it.
     */
    private static <R extends Recipe<?>> RecipeHolder<R> add(ServerLevel level, String name, R recipe) {
        RecipeHolder<R> holder = new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("occultae", name)), recipe);
        level.recipeAccess().add(holder);
        return holder;
    }

    /**
     * Turns a pattern definition key back into a stack and decodes it. For an unknown pattern this
     * returns null rather than throwing.
     */
    private static IPatternDetails decode(AEItemKey definition, Level level) {
        return PatternDetailsHelper.decodePattern(definition.toStack(), level);
    }

    @Test
    void patternDecoderTurnsEachKindOfPatternBackAndUnknownOnesIntoNull() {
        ServerLevel level = freshLevel();
        Identifier pentacle = Identifier.fromNamespaceAndPath("occultae", "start_test_pentacle");
        // Registers an empty multiblock under the pentacle id before the ritual recipe that names
        // it is built.
        ModonomiconAPI.get().registerMultiblock(pentacle, new Multiblock(Map.of()));
        var ritual = add(level, "ritual", new RitualRecipe(pentacle, Identifier.fromNamespaceAndPath("occultism", "craft"),
                new ItemStack(Items.NETHER_STAR), List.of(Ingredient.of(Items.GOLD_BLOCK)), Ingredient.of(Items.ARROW), 20,
                null, null, "", null));
        var spiritFire = add(level, "spirit_fire", new SpiritFireRecipe(Ingredient.of(Items.GOLD_BLOCK), new ItemStack(Items.NETHER_STAR)));
        var crafting = add(level, "paimon", new ShapedRecipe(1, 1, List.of(Optional.of(Ingredient.of(Items.GOLD_BLOCK))),
                new ItemStack(Items.EMERALD_BLOCK)));
        // One pattern of each of the five kinds, built from the recipes just added to this level.
        List<IPatternDetails> patterns = List.of(
                SummonRequestPattern.create(new SummonTarget(false, Identifier.withDefaultNamespace("cow"))),
                PaimonPattern.create((RecipeHolder) crafting, level),
                SoulGemFillPattern.create(EntityType.COW),
                SpiritFirePattern.create(spiritFire),
                RitualPatternDetails.create(ritual, level));
        // Each pattern's own definition must decode to an equal pattern, which proves that
        // encoding and decoding agree for every kind.
        for (IPatternDetails pattern : patterns) {
            assertEquals(pattern, decode(pattern.getDefinition(), level));
        }
        // A ritual definition naming a missing recipe decodes to null. So does one naming the
        // spirit fire recipe, whose type is not ritual.
        assertNull(decode(RitualPatternDetails.definitionFor(Identifier.fromNamespaceAndPath("occultae", "no_such_recipe")), level));
        assertNull(decode(RitualPatternDetails.definitionFor(spiritFire.id().identifier()), level));
        // A pattern item whose soul gem fill component names an unknown mob decodes to null. A
        // bare pattern item with no data is not an encoded pattern at all.
        ItemStack unknownMob = new ItemStack(ModRegistry.RITUAL_PATTERN.get());
        unknownMob.set(ModRegistry.SOUL_GEM_FILL.get(), Identifier.fromNamespaceAndPath("occultae", "no_such_mob"));
        assertNull(PatternDetailsHelper.decodePattern(unknownMob, level));
        assertFalse(PatternDetailsHelper.isEncodedPattern(new ItemStack(ModRegistry.RITUAL_PATTERN.get())));
    }

    @Test
    void recipeSyncSendsRitualSpiritFireAndCraftingRecipes() {
        // Posting the event runs the mod's listener, which must request sync of exactly these
        // three recipe types.
        OnDatapackSyncEvent event = NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent());
        assertEquals(Set.of(OccultismRecipes.RITUAL_TYPE.get(), OccultismRecipes.SPIRIT_FIRE_TYPE.get(), RecipeType.CRAFTING),
                event.getRecipeTypes());
        // Recipes.map must return the level's own recipe map instance, not a copy.
        assertSame(loader.overworld().recipeAccess().recipeMap(), Recipes.map(loader.overworld()));
    }

    @Test
    void clientStartPairsEveryMenuWithAScreenAndBuildsEveryRendererFromBakedDemonLayers() {
        // Set equality checks both ways: every occultae menu type has a screen registered, and no
        // screen is registered for any other menu.
        assertEquals(Set.copyOf(BuiltInRegistries.MENU.stream().filter(menu -> BuiltInRegistries.MENU.getKey(menu).getNamespace()
                .equals(OccultAE.MODID)).toList()), Set.copyOf(loader.screens().getMenuTypes()));
        // Seven renderers are expected, and every demon's model layer must bake without returning
        // null.
        assertEquals(7, loader.renderers().size());
        for (Demon demon : Demon.values()) {
            assertNotNull(loader.entityModels().bakeLayer(DemonModel.layer(demon)));
        }
    }
}
