/*
 * Declares the mod's blocks, items, block entity types, data components, menu types, creative tab,
 * condition codec and ritual factory through eight NeoForge deferred registers, all in the
 * occultae namespace. Static initialisation only queues named suppliers, and nothing is built
 * until register(IEventBus) attaches the registers to the mod bus and the game fires its registry
 * events. Items and block entity types that need a block resolve it with get() inside their
 * suppliers, so they depend on the block registry being filled before the item and block entity
 * registries. Each data component pairs a codec for saving with a stream codec for syncing to
 * clients, and the creative tab lists the items in a fixed order, filtered through Feature.allows.
 */
package com.ralrotec.occultae;

import com.ralrotec.occultae.ascension.AscensionSealItem;
import com.ralrotec.occultae.block.ConclavePillarBlock;
import com.ralrotec.occultae.block.ConclaveThroneBlock;
import com.ralrotec.occultae.block.ConclaveThroneBlockEntity;
import com.ralrotec.occultae.block.EtherealCableBlock;
import com.ralrotec.occultae.block.EtherealCableBlockEntity;
import com.ralrotec.occultae.block.LampWardenBlock;
import com.ralrotec.occultae.block.LampWardenBlockEntity;
import com.ralrotec.occultae.block.RitualChamberBlock;
import com.ralrotec.occultae.block.RitualChamberBlockEntity;
import com.ralrotec.occultae.block.RitualTerminalBlock;
import com.ralrotec.occultae.block.RitualTerminalBlockEntity;
import com.ralrotec.occultae.block.SoulDistillerBlock;
import com.ralrotec.occultae.block.SoulDistillerBlockEntity;
import com.ralrotec.occultae.block.SoulEmitterBlock;
import com.ralrotec.occultae.block.SoulEmitterBlockEntity;
import com.ralrotec.occultae.block.SoulReliquaryBlock;
import com.ralrotec.occultae.block.SoulReliquaryBlockEntity;
import com.ralrotec.occultae.block.SpiritCrystallizerBlock;
import com.ralrotec.occultae.block.SpiritCrystallizerBlockEntity;
import com.ralrotec.occultae.block.SpiritFurnaceBlock;
import com.ralrotec.occultae.block.SpiritFurnaceBlockEntity;
import com.ralrotec.occultae.block.SpiritGeodeBlock;
import com.ralrotec.occultae.block.SpiritMachineBlock;
import com.ralrotec.occultae.block.SpiritMachineItem;
import com.ralrotec.occultae.block.SpiritMillBlock;
import com.ralrotec.occultae.block.SpiritMillBlockEntity;
import com.ralrotec.occultae.block.SpiritTraderBlock;
import com.ralrotec.occultae.block.SpiritTraderBlockEntity;
import com.ralrotec.occultae.block.SummonAnchorBlock;
import com.ralrotec.occultae.block.SummonerBlock;
import com.ralrotec.occultae.block.SummonerBlockEntity;
import com.ralrotec.occultae.card.ReliquaryCardItem;
import com.ralrotec.occultae.card.ThaumaturgicCardItem;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.conclave.Demon;
import com.ralrotec.occultae.conclave.SigilItem;
import com.ralrotec.occultae.feature.Feature;
import com.ralrotec.occultae.feature.FeatureEnabledCondition;
import com.ralrotec.occultae.infusion.InfusionRitual;
import com.ralrotec.occultae.infusion.RitualInfusion;
import com.ralrotec.occultae.menu.ConclaveMenu;
import com.ralrotec.occultae.menu.MachineStatusMenu;
import com.ralrotec.occultae.menu.RitualChamberMenu;
import com.ralrotec.occultae.menu.RitualTerminalMenu;
import com.ralrotec.occultae.menu.SoulReliquaryMenu;
import com.ralrotec.occultae.menu.SpiritMachineMenu;
import com.ralrotec.occultae.menu.SummonerMenu;
import com.ralrotec.occultae.soul.SoulCellItem;
import com.ralrotec.occultae.soul.SoulDesignatorItem;
import com.ralrotec.occultae.spirit.CapturedSpirit;
import com.klikli_dev.occultism.common.block.ChalkGlyphBlock;
import com.klikli_dev.occultism.common.item.tool.ChalkItem;
import com.klikli_dev.occultism.common.ritual.RitualFactory;
import com.klikli_dev.occultism.registry.OccultismRituals;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * All registries in one place. Names use the modid as the namespace so data/recipes/code can
 * reference them by {@code occultae:<name>}.
 */
public final class ModRegistry {

    // ---- registers ----

    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("occultae");
    /**
     * Static fields run top to bottom, so each register must be declared above its first register
     * call; a register declared lower would still be null at that call and class loading would
     * fail.
     */
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("occultae");
    /**
     * Block entity types registered here list their valid blocks by calling get() on block
     * holders, which only works once the block registry has been populated.
     */
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "occultae");
    /**
     * Item data components registered here give item stacks typed, persistent and network-synced
     * values under occultae ids.
     */
    private static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "occultae");
    /**
     * Menu types are created through IMenuTypeExtension so each menu constructor can also read
     * extra data that the server sends when the menu opens.
     */
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "occultae");
    /**
     * Holds codecs for load conditions, not the conditions themselves; data files pick a codec by
     * its registered id.
     */
    private static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "occultae");

    /** Condition that checks whether a {@link Feature} is enabled. */
    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<FeatureEnabledCondition>> FEATURE_ENABLED =
            CONDITIONS.register("feature_enabled", () -> FeatureEnabledCondition.CODEC);
    /**
     * Only the single main tab is registered on this register, further down the file.
     */
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "occultae");

    // ---- blocks & items ----

    /** One ritual chamber block per tier; higher tiers glow brighter. */
    public static final Map<ChamberTier, DeferredBlock<RitualChamberBlock>> RITUAL_CHAMBERS;
    /**
     * Filled in the static block below, because one entry is needed per ChamberTier constant and a
     * field initialiser cannot loop.
     */
    public static final Map<ChamberTier, DeferredItem<BlockItem>> RITUAL_CHAMBER_ITEMS;

    static {
        // EnumMap iterates in declaration order of ChamberTier, which fixes the order in which the
        // chambers reach the block entity type and the creative tab.
        Map<ChamberTier, DeferredBlock<RitualChamberBlock>> blocks = new EnumMap<>(ChamberTier.class);
        Map<ChamberTier, DeferredItem<BlockItem>> items = new EnumMap<>(ChamberTier.class);
        // The block name comes from tier.blockName(), so each tier registers under its own id and
        // adding a constant to ChamberTier adds a block and item without other changes here.
        for (ChamberTier tier : ChamberTier.values()) {
            // The light function ignores the block state and depends only on the tier: the first
            // constant emits light 0 and each later one adds 3, so the third constant emits 6.
            DeferredBlock<RitualChamberBlock> block = BLOCKS.registerBlock(
                    tier.blockName(),
                    props -> new RitualChamberBlock(props, tier),
                    props -> props.strength(2.5f, 12.0f)
                            .sound(SoundType.STONE)
                            .requiresCorrectToolForDrops()
                            .lightLevel(state -> tier.ordinal() * 3));
            // The holder is stored before the item is registered so that the item and the map both
            // refer to the same deferred block.
            blocks.put(tier, block);
            // The simple block item takes the block's registered name, so block and item share one
            // id per tier.
            items.put(tier, ITEMS.registerSimpleBlockItem(block));
        }
        // The working maps are wrapped read-only before publication, so callers cannot add or
        // remove tiers at runtime.
        RITUAL_CHAMBERS = Collections.unmodifiableMap(blocks);
        RITUAL_CHAMBER_ITEMS = Collections.unmodifiableMap(items);
    }

    /**
     * noOcclusion stops the block from hiding neighbouring faces, and it emits a constant light of
     * 6 regardless of state.
     */
    public static final DeferredBlock<SoulReliquaryBlock> SOUL_RELIQUARY = BLOCKS.registerBlock(
            "soul_reliquary",
            SoulReliquaryBlock::new,
            props -> props.strength(3.0f, 12.0f)
                    .sound(SoundType.SCULK_CATALYST)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .lightLevel(state -> 6));
    /**
     * Registered right after its block so the pair shares the soul_reliquary id.
     */
    public static final DeferredItem<BlockItem> SOUL_RELIQUARY_ITEM =
            ITEMS.registerSimpleBlockItem(SOUL_RELIQUARY);

    /**
     * Plain stone-sounding block with a constant light of 7; it needs the correct tool to drop
     * itself.
     */
    public static final DeferredBlock<SummonerBlock> SUMMONER = BLOCKS.registerBlock(
            "summoner",
            SummonerBlock::new,
            props -> props.strength(3.0f, 12.0f)
                    .sound(SoundType.STONE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 7));
    public static final DeferredItem<BlockItem> SUMMONER_ITEM =
            ITEMS.registerSimpleBlockItem(SUMMONER);

    /**
     * Same hardness and blast resistance as the summoner, with a constant light of 5.
     */
    public static final DeferredBlock<SoulDistillerBlock> SOUL_DISTILLER = BLOCKS.registerBlock(
            "soul_distiller",
            SoulDistillerBlock::new,
            props -> props.strength(3.0f, 12.0f)
                    .sound(SoundType.STONE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 5));
    /**
     * The simple block item reuses the soul_distiller name of its block.
     */
    public static final DeferredItem<BlockItem> SOUL_DISTILLER_ITEM =
            ITEMS.registerSimpleBlockItem(SOUL_DISTILLER);

    /** Spirit machines share their block properties and item type. */
    public static final DeferredBlock<SpiritMillBlock> SPIRIT_MILL = BLOCKS.registerBlock(
            "spirit_mill",
            SpiritMillBlock::new,
            ModRegistry::spiritMachineProperties);
    /**
     * The item is created with registerItem instead of registerSimpleBlockItem so it can be a
     * SpiritMachineItem; SPIRIT_MILL.get() runs only inside the supplier, and
     * useBlockDescriptionPrefix makes the item use the block's translation key.
     */
    public static final DeferredItem<SpiritMachineItem> SPIRIT_MILL_ITEM = ITEMS.registerItem(
            "spirit_mill",
            props -> new SpiritMachineItem(SPIRIT_MILL.get(), props.useBlockDescriptionPrefix()));

    /**
     * Uses the same shared properties as the other spirit machines, so its light follows the
     * WORKING state.
     */
    public static final DeferredBlock<SpiritFurnaceBlock> SPIRIT_FURNACE = BLOCKS.registerBlock(
            "spirit_furnace",
            SpiritFurnaceBlock::new,
            ModRegistry::spiritMachineProperties);
    /**
     * Same pattern as the mill item: the block is looked up lazily and the block's name key is
     * reused for the item.
     */
    public static final DeferredItem<SpiritMachineItem> SPIRIT_FURNACE_ITEM = ITEMS.registerItem(
            "spirit_furnace",
            props -> new SpiritMachineItem(SPIRIT_FURNACE.get(), props.useBlockDescriptionPrefix()));

    /**
     * Shares spiritMachineProperties, so hardness, sound and light match the other machines.
     */
    public static final DeferredBlock<SpiritCrystallizerBlock> SPIRIT_CRYSTALLIZER = BLOCKS.registerBlock(
            "spirit_crystallizer",
            SpiritCrystallizerBlock::new,
            ModRegistry::spiritMachineProperties);
    /**
     * Built as a SpiritMachineItem around the crystallizer block fetched at item registration
     * time.
     */
    public static final DeferredItem<SpiritMachineItem> SPIRIT_CRYSTALLIZER_ITEM = ITEMS.registerItem(
            "spirit_crystallizer",
            props -> new SpiritMachineItem(SPIRIT_CRYSTALLIZER.get(), props.useBlockDescriptionPrefix()));

    /**
     * Shares spiritMachineProperties with the mill, furnace and crystallizer.
     */
    public static final DeferredBlock<SpiritTraderBlock> SPIRIT_TRADER = BLOCKS.registerBlock(
            "spirit_trader",
            SpiritTraderBlock::new,
            ModRegistry::spiritMachineProperties);
    /**
     * Built as a SpiritMachineItem; the block holder is dereferenced only when the item registry
     * event runs.
     */
    public static final DeferredItem<SpiritMachineItem> SPIRIT_TRADER_ITEM = ITEMS.registerItem(
            "spirit_trader",
            props -> new SpiritMachineItem(SPIRIT_TRADER.get(), props.useBlockDescriptionPrefix()));

    /**
     * Metal-sounding, non-occluding block with a constant light of 5.
     */
    public static final DeferredBlock<RitualTerminalBlock> RITUAL_TERMINAL = BLOCKS.registerBlock(
            "ritual_terminal",
            RitualTerminalBlock::new,
            props -> props.strength(3.0f, 12.0f)
                    .noOcclusion()
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 5));
    /**
     * Registered under the same ritual_terminal id as its block.
     */
    public static final DeferredItem<BlockItem> RITUAL_TERMINAL_ITEM =
            ITEMS.registerSimpleBlockItem(RITUAL_TERMINAL);

    /**
     * Amethyst sound and a constant light of 8; no block entity type is registered for it in this
     * class.
     */
    public static final DeferredBlock<SummonAnchorBlock> SUMMON_ANCHOR = BLOCKS.registerBlock(
            "summon_anchor",
            SummonAnchorBlock::new,
            props -> props.strength(3.0f, 12.0f)
                    .sound(SoundType.AMETHYST)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 8));
    /**
     * Simple block item sharing the summon_anchor id.
     */
    public static final DeferredItem<BlockItem> SUMMON_ANCHOR_ITEM =
            ITEMS.registerSimpleBlockItem(SUMMON_ANCHOR);

    /**
     * Stack size is capped at 1, so each designator stack holds a single item.
     */
    public static final DeferredItem<SoulDesignatorItem> SOUL_DESIGNATOR = ITEMS.registerItem(
            "soul_designator",
            SoulDesignatorItem::new,
            props -> props.stacksTo(1));

    /**
     * Metal sound and a constant light of 8; it has its own block entity type registered below.
     */
    public static final DeferredBlock<LampWardenBlock> LAMP_WARDEN = BLOCKS.registerBlock(
            "lamp_warden",
            LampWardenBlock::new,
            props -> props.strength(2.5f, 12.0f)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 8));
    /**
     * Simple block item sharing the lamp_warden id.
     */
    public static final DeferredItem<BlockItem> LAMP_WARDEN_ITEM =
            ITEMS.registerSimpleBlockItem(LAMP_WARDEN);

    /** Glows brighter while powered. */
    public static final DeferredBlock<SoulEmitterBlock> SOUL_EMITTER = BLOCKS.registerBlock(
            "soul_emitter",
            SoulEmitterBlock::new,
            props -> props.strength(2.5f, 12.0f)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> state.getValue(SoulEmitterBlock.POWERED) ? 7 : 2));
    /**
     * The light function reads SoulEmitterBlock.POWERED from the state, giving 7 when true and 2
     * when false.
     */
    public static final DeferredItem<BlockItem> SOUL_EMITTER_ITEM =
            ITEMS.registerSimpleBlockItem(SOUL_EMITTER);

    /** Soul storage cells keyed by size in k; the idle drain doubles with each size. */
    public static final Map<Integer, DeferredItem<SoulCellItem>> SOUL_CELLS;

    static {
        // LinkedHashMap keeps insertion order, so the cells stay ordered 1k, 4k, 16k, 64k wherever
        // the map is iterated, including the creative tab.
        Map<Integer, DeferredItem<SoulCellItem>> cells = new LinkedHashMap<>();
        // Starting idle drain for the smallest cell; it doubles on each pass, giving 0.5, 1.0, 2.0
        // and 4.0 for the four sizes.
        double drain = 0.5;
        // The sizes double twice per step (multiply by 4) while the drain only doubles, so 64k
        // drains 4.0, eight times the 1k cell's 0.5.
        for (int tier : new int[] { 1, 4, 16, 64 }) {
            // A fresh local copy is needed because the lambda below may only capture effectively
            // final variables, and drain changes each pass.
            double idle = drain;
            // The id is built from the size, so a size of 16 registers as soul_storage_cell_16k.
            cells.put(tier, ITEMS.registerItem(
                    "soul_storage_cell_" + tier + "k",
                    props -> new SoulCellItem(props, tier, idle),
                    props -> props));
            // Doubled only after the item was registered with the current value, so the first cell
            // keeps 0.5.
            drain *= 2;
        }
        // Published read-only so the set of cell sizes cannot change after class initialisation.
        SOUL_CELLS = Collections.unmodifiableMap(cells);
    }

    /**
     * Each card item carries its effect as a constructor argument rather than being a separate
     * class.
     */
    public static final DeferredItem<ThaumaturgicCardItem> CELERITY_CARD = ITEMS.registerItem(
            "thaumaturgic_card_celerity",
            props -> new ThaumaturgicCardItem(props, ThaumaturgicCardItem.Effect.CELERITY),
            props -> props);
    /**
     * Same item class as the celerity card, selected by the EPIPHANY effect.
     */
    public static final DeferredItem<ThaumaturgicCardItem> EPIPHANY_CARD = ITEMS.registerItem(
            "thaumaturgic_card_epiphany",
            props -> new ThaumaturgicCardItem(props, ThaumaturgicCardItem.Effect.EPIPHANY),
            props -> props);

    /**
     * Reliquary cards use their own item class and effect enum, distinct from the thaumaturgic
     * cards.
     */
    public static final DeferredItem<ReliquaryCardItem> RANGE_CARD = ITEMS.registerItem(
            "reliquary_card_range",
            props -> new ReliquaryCardItem(props, ReliquaryCardItem.Effect.RANGE),
            props -> props);
    /**
     * Registered under reliquary_card_amplifier while its enum value is AMPLIFY.
     */
    public static final DeferredItem<ReliquaryCardItem> AMPLIFIER_CARD = ITEMS.registerItem(
            "reliquary_card_amplifier",
            props -> new ReliquaryCardItem(props, ReliquaryCardItem.Effect.AMPLIFY),
            props -> props);

    /**
     * Plain item with default properties.
     */
    public static final DeferredItem<Item> SPIRIT_QUARTZ =
            ITEMS.registerSimpleItem("spirit_quartz");

    /**
     * Only a hardness is given, so strength(1.5f) sets both hardness and blast resistance to 1.5.
     */
    public static final DeferredBlock<SpiritGeodeBlock> SPIRIT_GEODE = BLOCKS.registerBlock(
            "spirit_geode",
            SpiritGeodeBlock::new,
            props -> props.strength(1.5f)
                    .sound(SoundType.AMETHYST)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 3));
    /**
     * Simple block item sharing the spirit_geode id.
     */
    public static final DeferredItem<BlockItem> SPIRIT_GEODE_ITEM =
            ITEMS.registerSimpleBlockItem(SPIRIT_GEODE);

    /** Amethyst-cluster shapes in spirit quartz. */
    public static final DeferredBlock<AmethystClusterBlock> SPIRIT_QUARTZ_CLUSTER =
            spiritQuartzBud("spirit_quartz_cluster", 7.0f, 3.0f, 6, SoundType.AMETHYST_CLUSTER);
    /**
     * Each bud passes a height, a second shape value, a light level and a sound to
     * spiritQuartzBud; light drops from 6 for the cluster to 1 for the small bud.
     */
    public static final DeferredBlock<AmethystClusterBlock> LARGE_SPIRIT_QUARTZ_BUD =
            spiritQuartzBud("large_spirit_quartz_bud", 5.0f, 3.0f, 4, SoundType.LARGE_AMETHYST_BUD);
    /**
     * Medium bud emits light 2, half that of the large bud.
     */
    public static final DeferredBlock<AmethystClusterBlock> MEDIUM_SPIRIT_QUARTZ_BUD =
            spiritQuartzBud("medium_spirit_quartz_bud", 4.0f, 3.0f, 2, SoundType.MEDIUM_AMETHYST_BUD);
    /**
     * Small bud is the only one whose second shape value (4.0) is larger than its height (3.0).
     */
    public static final DeferredBlock<AmethystClusterBlock> SMALL_SPIRIT_QUARTZ_BUD =
            spiritQuartzBud("small_spirit_quartz_bud", 3.0f, 4.0f, 1, SoundType.SMALL_AMETHYST_BUD);

    /**
     * The four bud items are registered after all four bud blocks, each under its block's id.
     */
    public static final DeferredItem<BlockItem> SPIRIT_QUARTZ_CLUSTER_ITEM =
            ITEMS.registerSimpleBlockItem(SPIRIT_QUARTZ_CLUSTER);
    /**
     * Simple block item for the large bud.
     */
    public static final DeferredItem<BlockItem> LARGE_SPIRIT_QUARTZ_BUD_ITEM =
            ITEMS.registerSimpleBlockItem(LARGE_SPIRIT_QUARTZ_BUD);
    /**
     * Simple block item for the medium bud.
     */
    public static final DeferredItem<BlockItem> MEDIUM_SPIRIT_QUARTZ_BUD_ITEM =
            ITEMS.registerSimpleBlockItem(MEDIUM_SPIRIT_QUARTZ_BUD);
    /**
     * Simple block item for the small bud.
     */
    public static final DeferredItem<BlockItem> SMALL_SPIRIT_QUARTZ_BUD_ITEM =
            ITEMS.registerSimpleBlockItem(SMALL_SPIRIT_QUARTZ_BUD);

    /** Colour of the glyphs drawn by the anima chalk. */
    public static final int ANIMA_CHALK_COLOR = 0xFF37C6D0;

    /**
     * The colour and the chalk item reach the glyph through suppliers; the item supplier names
     * ModRegistry.ANIMA_CHALK by its qualified name because the field is declared further down and
     * is not yet assigned while this line runs. noLootTable means a broken glyph drops nothing,
     * and pistons destroy it.
     */
    public static final DeferredBlock<ChalkGlyphBlock> CHALK_GLYPH_ANIMA = BLOCKS.registerBlock(
            "chalk_glyph_anima",
            props -> new ChalkGlyphBlock(props, () -> ANIMA_CHALK_COLOR, () -> ModRegistry.ANIMA_CHALK.get()),
            props -> props.sound(SoundType.WOOL)
                    .pushReaction(PushReaction.DESTROY)
                    .replaceable()
                    .noCollision()
                    .noLootTable()
                    .strength(5.0f, 30.0f));
    /**
     * The chalk needs the glyph block, so its supplier fetches CHALK_GLYPH_ANIMA.get() at item
     * registration; with durability 256 each stack is a single item that wears down with use.
     */
    public static final DeferredItem<ChalkItem> ANIMA_CHALK = ITEMS.registerItem(
            "chalk_anima",
            props -> new ChalkItem(props, CHALK_GLYPH_ANIMA.get()),
            props -> props.durability(256)
                    .rarity(Rarity.UNCOMMON)
                    .fireResistant());

    /**
     * Plain crafting item with default properties.
     */
    public static final DeferredItem<Item> ANIMA_CHALK_IMPURE =
            ITEMS.registerSimpleItem("chalk_anima_impure");

    /**
     * Plain item with default properties.
     */
    public static final DeferredItem<Item> ANIMA_ALLOY_INGOT =
            ITEMS.registerSimpleItem("anima_alloy_ingot");

    /**
     * Plain item with default properties.
     */
    public static final DeferredItem<Item> ANIMA_PRESS =
            ITEMS.registerSimpleItem("anima_press");

    /**
     * Plain item with default properties.
     */
    public static final DeferredItem<Item> PRINTED_ANIMA_CIRCUIT =
            ITEMS.registerSimpleItem("printed_anima_circuit");

    /**
     * Plain item with default properties.
     */
    public static final DeferredItem<Item> ANIMA_PROCESSOR =
            ITEMS.registerSimpleItem("anima_processor");

    /**
     * Plain item with default properties.
     */
    public static final DeferredItem<Item> IESNIUM_ALLOY_INGOT =
            ITEMS.registerSimpleItem("iesnium_alloy_ingot");

    /** Ascension seals for the Djinni, Afrit and Marid tiers. */
    public static final Map<ChamberTier, DeferredItem<AscensionSealItem>> ASCENSION_SEALS;

    static {
        // EnumMap iteration follows ChamberTier order, not the order of the list below.
        Map<ChamberTier, DeferredItem<AscensionSealItem>> seals = new EnumMap<>(ChamberTier.class);
        // Only these three tiers get a seal; other ChamberTier constants have no entry, so a
        // lookup for them returns null.
        for (ChamberTier tier : List.of(ChamberTier.DJINNI, ChamberTier.AFRIT, ChamberTier.MARID)) {
            // Ids are built from tier.id(), and seals stack to 16.
            seals.put(tier, ITEMS.registerItem(
                    "ascension_seal_" + tier.id(),
                    props -> new AscensionSealItem(props, tier),
                    props -> props.stacksTo(16)));
        }
        // Published read-only like the other per-tier maps.
        ASCENSION_SEALS = Collections.unmodifiableMap(seals);
    }

    /**
     * A blast resistance of 1200 is a hundred times the 12 used by the machine blocks.
     */
    public static final DeferredBlock<Block> CONCLAVE_STONE = BLOCKS.registerBlock(
            "conclave_stone",
            Block::new,
            props -> props.strength(4.0f, 1200.0f)
                    .sound(SoundType.DEEPSLATE_BRICKS)
                    .requiresCorrectToolForDrops());
    /**
     * Simple block item sharing the conclave_stone id.
     */
    public static final DeferredItem<BlockItem> CONCLAVE_STONE_ITEM =
            ITEMS.registerSimpleBlockItem(CONCLAVE_STONE);

    /**
     * Same strength and sound as conclave stone, plus noOcclusion so neighbouring faces stay
     * rendered.
     */
    public static final DeferredBlock<ConclavePillarBlock> CONCLAVE_PILLAR = BLOCKS.registerBlock(
            "conclave_pillar",
            ConclavePillarBlock::new,
            props -> props.strength(4.0f, 1200.0f)
                    .sound(SoundType.DEEPSLATE_BRICKS)
                    .requiresCorrectToolForDrops()
                    .noOcclusion());
    /**
     * Simple block item sharing the conclave_pillar id.
     */
    public static final DeferredItem<BlockItem> CONCLAVE_PILLAR_ITEM =
            ITEMS.registerSimpleBlockItem(CONCLAVE_PILLAR);

    /**
     * The hardest block here at 6.0, with a constant light of 10.
     */
    public static final DeferredBlock<ConclaveThroneBlock> CONCLAVE_THRONE = BLOCKS.registerBlock(
            "conclave_throne",
            ConclaveThroneBlock::new,
            props -> props.strength(6.0f, 1200.0f)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .lightLevel(state -> 10));
    /**
     * Simple block item sharing the conclave_throne id.
     */
    public static final DeferredItem<BlockItem> CONCLAVE_THRONE_ITEM =
            ITEMS.registerSimpleBlockItem(CONCLAVE_THRONE);

    /** One sigil per demon. */
    public static final Map<Demon, DeferredItem<SigilItem>> SIGILS;

    static {
        // EnumMap keeps sigils in Demon declaration order for the creative tab.
        Map<Demon, DeferredItem<SigilItem>> sigils = new EnumMap<>(Demon.class);
        // Every Demon constant gets exactly one sigil, so adding a demon adds its item
        // automatically.
        for (Demon demon : Demon.values()) {
            // Ids come from demon.id(), giving sigil_ followed by that id.
            sigils.put(demon, ITEMS.registerItem(
                    "sigil_" + demon.id(),
                    props -> new SigilItem(props, demon),
                    props -> props));
        }
        // Read-only so the demon-to-sigil mapping is fixed after initialisation.
        SIGILS = Collections.unmodifiableMap(sigils);
    }

    /**
     * Stacks to 1, so each pattern stack holds a single item.
     */
    public static final DeferredItem<Item> RITUAL_PATTERN =
            ITEMS.registerSimpleItem("ritual_pattern", props -> props.stacksTo(1));

    // ---- block entities ----

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RitualChamberBlockEntity>> RITUAL_CHAMBER_BE =
            BLOCK_ENTITIES.register(
                    "ritual_chamber",
                    () -> new BlockEntityType<>(
                            RitualChamberBlockEntity::new,
                            RITUAL_CHAMBERS.values().stream()
                                    .map(DeferredBlock::get)
                                    .toArray(Block[]::new)));

    /**
     * A block entity type only attaches to the blocks listed here; the ritual chamber type above
     * lists every tier's chamber block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SoulReliquaryBlockEntity>> SOUL_RELIQUARY_BE =
            BLOCK_ENTITIES.register(
                    "soul_reliquary",
                    () -> new BlockEntityType<>(
                            SoulReliquaryBlockEntity::new,
                            SOUL_RELIQUARY.get()));

    /**
     * Bound only to the soul distiller block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SoulDistillerBlockEntity>> SOUL_DISTILLER_BE =
            BLOCK_ENTITIES.register(
                    "soul_distiller",
                    () -> new BlockEntityType<>(
                            SoulDistillerBlockEntity::new,
                            SOUL_DISTILLER.get()));

    /**
     * Bound only to the spirit furnace block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpiritFurnaceBlockEntity>> SPIRIT_FURNACE_BE =
            BLOCK_ENTITIES.register(
                    "spirit_furnace",
                    () -> new BlockEntityType<>(
                            SpiritFurnaceBlockEntity::new,
                            SPIRIT_FURNACE.get()));

    /**
     * Bound only to the spirit crystallizer block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpiritCrystallizerBlockEntity>> SPIRIT_CRYSTALLIZER_BE =
            BLOCK_ENTITIES.register(
                    "spirit_crystallizer",
                    () -> new BlockEntityType<>(
                            SpiritCrystallizerBlockEntity::new,
                            SPIRIT_CRYSTALLIZER.get()));

    /**
     * The boolean constructor argument is the only difference between the normal and dense cable
     * blocks; both share etherealCableProperties.
     */
    public static final DeferredBlock<EtherealCableBlock> ETHEREAL_CABLE = BLOCKS.registerBlock(
            "ethereal_cable",
            props -> new EtherealCableBlock(props, false),
            ModRegistry::etherealCableProperties);
    /**
     * Simple block item sharing the ethereal_cable id.
     */
    public static final DeferredItem<BlockItem> ETHEREAL_CABLE_ITEM =
            ITEMS.registerSimpleBlockItem(ETHEREAL_CABLE);

    /**
     * Passes true where the plain cable passes false.
     */
    public static final DeferredBlock<EtherealCableBlock> ETHEREAL_CABLE_DENSE = BLOCKS.registerBlock(
            "ethereal_cable_dense",
            props -> new EtherealCableBlock(props, true),
            ModRegistry::etherealCableProperties);
    /**
     * Simple block item sharing the ethereal_cable_dense id.
     */
    public static final DeferredItem<BlockItem> ETHEREAL_CABLE_DENSE_ITEM =
            ITEMS.registerSimpleBlockItem(ETHEREAL_CABLE_DENSE);

    /**
     * One block entity type serves both cable blocks, so code reading it cannot tell them apart by
     * type and must ask the block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EtherealCableBlockEntity>> ETHEREAL_CABLE_BE =
            BLOCK_ENTITIES.register(
                    "ethereal_cable",
                    () -> new BlockEntityType<>(
                            EtherealCableBlockEntity::new,
                            ETHEREAL_CABLE.get(), ETHEREAL_CABLE_DENSE.get()));

    /**
     * Bound only to the spirit trader block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpiritTraderBlockEntity>> SPIRIT_TRADER_BE =
            BLOCK_ENTITIES.register(
                    "spirit_trader",
                    () -> new BlockEntityType<>(
                            SpiritTraderBlockEntity::new,
                            SPIRIT_TRADER.get()));

    /**
     * Bound only to the spirit mill block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpiritMillBlockEntity>> SPIRIT_MILL_BE =
            BLOCK_ENTITIES.register(
                    "spirit_mill",
                    () -> new BlockEntityType<>(
                            SpiritMillBlockEntity::new,
                            SPIRIT_MILL.get()));

    /**
     * Bound only to the summoner block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SummonerBlockEntity>> SUMMONER_BE =
            BLOCK_ENTITIES.register(
                    "summoner",
                    () -> new BlockEntityType<>(
                            SummonerBlockEntity::new,
                            SUMMONER.get()));

    /**
     * Bound only to the lamp warden block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LampWardenBlockEntity>> LAMP_WARDEN_BE =
            BLOCK_ENTITIES.register(
                    "lamp_warden",
                    () -> new BlockEntityType<>(
                            LampWardenBlockEntity::new,
                            LAMP_WARDEN.get()));

    /**
     * Bound only to the soul emitter block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SoulEmitterBlockEntity>> SOUL_EMITTER_BE =
            BLOCK_ENTITIES.register(
                    "soul_emitter",
                    () -> new BlockEntityType<>(
                            SoulEmitterBlockEntity::new,
                            SOUL_EMITTER.get()));

    /**
     * Only the throne has a block entity; conclave stone and pillars have none here.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ConclaveThroneBlockEntity>> CONCLAVE_THRONE_BE =
            BLOCK_ENTITIES.register(
                    "conclave_throne",
                    () -> new BlockEntityType<>(
                            ConclaveThroneBlockEntity::new,
                            CONCLAVE_THRONE.get()));

    /**
     * Bound only to the ritual terminal block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RitualTerminalBlockEntity>> RITUAL_TERMINAL_BE =
            BLOCK_ENTITIES.register(
                    "ritual_terminal",
                    () -> new BlockEntityType<>(
                            RitualTerminalBlockEntity::new,
                            RITUAL_TERMINAL.get()));

    // ---- data components ----

    /** Material id -> count. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Map<Identifier, Integer>>> CHAMBER_MATERIALS =
            DATA_COMPONENTS.register(
                    "chamber_materials",
                    () -> DataComponentType.<Map<Identifier, Integer>>builder()
                            .persistent(Codec.unboundedMap(Identifier.CODEC, Codec.INT))
                            .networkSynchronized(ByteBufCodecs.map(
                                    HashMap::new, Identifier.STREAM_CODEC, ByteBufCodecs.VAR_INT))
                            .build());

    /**
     * Stored as an Identifier, saved with its codec and synced with the stream codec, so clients
     * see the same value.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Identifier>> REPAIR_TARGET =
            DATA_COMPONENTS.register(
                    "repair_target",
                    () -> DataComponentType.<Identifier>builder()
                            .persistent(Identifier.CODEC)
                            .networkSynchronized(Identifier.STREAM_CODEC)
                            .build());

    /**
     * Holds an ItemStackTemplate rather than a live ItemStack, using the template's own codecs for
     * saving and syncing.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemStackTemplate>> REPAIR_RESULT =
            DATA_COMPONENTS.register(
                    "repair_result",
                    () -> DataComponentType.<ItemStackTemplate>builder()
                            .persistent(ItemStackTemplate.CODEC)
                            .networkSynchronized(ItemStackTemplate.STREAM_CODEC)
                            .build());

    /**
     * Stores an arbitrary CompoundTag, synced as raw NBT, so its contents are not checked by this
     * component type.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> EXPORTED_SETTINGS =
            DATA_COMPONENTS.register(
                    "exported_settings",
                    () -> DataComponentType.<CompoundTag>builder()
                            .persistent(CompoundTag.CODEC)
                            .networkSynchronized(ByteBufCodecs.COMPOUND_TAG)
                            .build());

    /**
     * Also a raw CompoundTag; its keys are defined entirely by the code that writes it.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> SUMMON_REQUEST =
            DATA_COMPONENTS.register(
                    "summon_request",
                    () -> DataComponentType.<CompoundTag>builder()
                            .persistent(CompoundTag.CODEC)
                            .networkSynchronized(ByteBufCodecs.COMPOUND_TAG)
                            .build());

    /**
     * Stored as an Identifier, saved and synced like the other id components.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Identifier>> PAIMON_RECIPE =
            DATA_COMPONENTS.register(
                    "paimon_recipe",
                    () -> DataComponentType.<Identifier>builder()
                            .persistent(Identifier.CODEC)
                            .networkSynchronized(Identifier.STREAM_CODEC)
                            .build());

    /**
     * VAR_INT encodes small non-negative values in fewer bytes than a fixed four-byte int.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CHAIN_PATH =
            DATA_COMPONENTS.register(
                    "chain_path",
                    () -> DataComponentType.<Integer>builder()
                            .persistent(Codec.INT)
                            .networkSynchronized(ByteBufCodecs.VAR_INT)
                            .build());

    /** See {@link CapturedSpirit}. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CapturedSpirit>> CAPTURED_SPIRIT =
            DATA_COMPONENTS.register(
                    "captured_spirit",
                    () -> DataComponentType.<CapturedSpirit>builder()
                            .persistent(CapturedSpirit.CODEC)
                            .networkSynchronized(CapturedSpirit.STREAM_CODEC)
                            .build());

    /**
     * The UUID uses UUIDUtil's codecs for both saving and network sync.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> BUNE_VAULT =
            DATA_COMPONENTS.register(
                    "bune_vault",
                    () -> DataComponentType.<UUID>builder()
                            .persistent(UUIDUtil.CODEC)
                            .networkSynchronized(UUIDUtil.STREAM_CODEC)
                            .build());

    /**
     * Codecs come from RitualInfusion itself, so its saved and synced shape is defined there.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<RitualInfusion>> RITUAL_INFUSION =
            DATA_COMPONENTS.register(
                    "ritual_infusion",
                    () -> DataComponentType.<RitualInfusion>builder()
                            .persistent(RitualInfusion.CODEC)
                            .networkSynchronized(RitualInfusion.STREAM_CODEC)
                            .build());

    /**
     * GlobalPos records both dimension and block position, so the link stays valid across
     * dimensions.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> INFUSION_LINK =
            DATA_COMPONENTS.register(
                    "infusion_link",
                    () -> DataComponentType.<GlobalPos>builder()
                            .persistent(GlobalPos.CODEC)
                            .networkSynchronized(GlobalPos.STREAM_CODEC)
                            .build());

    /** Time at which an item's infusion is ready. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> INFUSION_READY_AT =
            DATA_COMPONENTS.register(
                    "infusion_ready_at",
                    () -> DataComponentType.<Long>builder()
                            .persistent(Codec.LONG)
                            .networkSynchronized(ByteBufCodecs.VAR_LONG)
                            .build());

    /**
     * Declared here, just above its first use, rather than with the other registers at the top;
     * moving INFUSE_RITUAL above this line would make class initialisation fail.
     */
    private static final DeferredRegister<RitualFactory> RITUAL_FACTORIES =
            DeferredRegister.create(OccultismRituals.RITUAL_FACTORIES_KEY,
                    "occultae");
    /**
     * The factory creates a new InfusionRitual through its constructor reference each time the
     * factory is asked for one.
     */
    public static final DeferredHolder<RitualFactory, RitualFactory> INFUSE_RITUAL =
            RITUAL_FACTORIES.register("infuse",
                    () -> new RitualFactory(InfusionRitual::new));

    // ---- linked positions and ritual components ----

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> LINKED_RELIQUARY =
            DATA_COMPONENTS.register(
                    "linked_reliquary",
                    () -> DataComponentType.<GlobalPos>builder()
                            .persistent(GlobalPos.CODEC)
                            .networkSynchronized(GlobalPos.STREAM_CODEC)
                            .build());

    /**
     * Same GlobalPos component shape as linked_reliquary, under its own id.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> LINKED_SUMMONER =
            DATA_COMPONENTS.register(
                    "linked_summoner",
                    () -> DataComponentType.<GlobalPos>builder()
                            .persistent(GlobalPos.CODEC)
                            .networkSynchronized(GlobalPos.STREAM_CODEC)
                            .build());

    /**
     * Identifier component, saved and synced like the other id components.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Identifier>> RITUAL_RECIPE =
            DATA_COMPONENTS.register(
                    "ritual_recipe",
                    () -> DataComponentType.<Identifier>builder()
                            .persistent(Identifier.CODEC)
                            .networkSynchronized(Identifier.STREAM_CODEC)
                            .build());

    /**
     * Identifier component under soul_gem_fill.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Identifier>> SOUL_GEM_FILL =
            DATA_COMPONENTS.register(
                    "soul_gem_fill",
                    () -> DataComponentType.<Identifier>builder()
                            .persistent(Identifier.CODEC)
                            .networkSynchronized(Identifier.STREAM_CODEC)
                            .build());

    /**
     * Identifier component under spirit_fire_recipe.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Identifier>> SPIRIT_FIRE_RECIPE =
            DATA_COMPONENTS.register(
                    "spirit_fire_recipe",
                    () -> DataComponentType.<Identifier>builder()
                            .persistent(Identifier.CODEC)
                            .networkSynchronized(Identifier.STREAM_CODEC)
                            .build());

    // ---- menus ----

    public static final DeferredHolder<MenuType<?>, MenuType<RitualChamberMenu>> RITUAL_CHAMBER_MENU =
            MENUS.register("ritual_chamber", () -> IMenuTypeExtension.create(RitualChamberMenu::new));

    /**
     * Each menu type wraps its menu constructor via IMenuTypeExtension.create.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SummonerMenu>> SUMMONER_MENU =
            MENUS.register("summoner", () -> IMenuTypeExtension.create(SummonerMenu::new));

    /**
     * Menu type for the soul reliquary screen.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SoulReliquaryMenu>> SOUL_RELIQUARY_MENU =
            MENUS.register("soul_reliquary", () -> IMenuTypeExtension.create(SoulReliquaryMenu::new));

    /**
     * Menu type for the machine status screen.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MachineStatusMenu>> MACHINE_STATUS_MENU =
            MENUS.register("machine_status", () -> IMenuTypeExtension.create(MachineStatusMenu::new));

    /**
     * One menu type for the spirit machine screen, registered under spirit_machine.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SpiritMachineMenu>> SPIRIT_MACHINE_MENU =
            MENUS.register("spirit_machine", () -> IMenuTypeExtension.create(SpiritMachineMenu::new));

    /**
     * Menu type for the conclave screen.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ConclaveMenu>> CONCLAVE_MENU =
            MENUS.register("conclave", () -> IMenuTypeExtension.create(ConclaveMenu::new));

    /**
     * Menu type for the ritual terminal screen.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RitualTerminalMenu>> RITUAL_TERMINAL_MENU =
            MENUS.register("ritual_terminal", () -> IMenuTypeExtension.create(RitualTerminalMenu::new));

    // ---- creative tab ----

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CREATIVE_TAB = CREATIVE_TABS.register(
            "main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.occultae"))
                    .icon(() -> new ItemStack(RITUAL_CHAMBER_ITEMS.get(ChamberTier.MARID).get()))
                    .displayItems((parameters, allItems) -> {
                        // Feature-hidden items are never offered in the tab.
                        CreativeModeTab.Output output = new CreativeModeTab.Output() {
                            // The icon uses the MARID chamber item, and every entry goes through
                            // this wrapper; only the two-argument accept is overridden because the
                            // Output interface's other accept overloads delegate to it.
                            @Override
                            public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
                                // Feature.allows decides per item, so a disabled feature removes
                                // its items from the tab.
                                if (Feature.allows(stack.getItem())) {
                                    // Visibility is passed on unchanged to the real tab output.
                                    allItems.accept(stack, visibility);
                                }
                            }
                        };
                        // Chambers appear first, in ChamberTier order.
                        RITUAL_CHAMBER_ITEMS.values().forEach(output::accept);
                        // Spirit quartz material and its geode come next.
                        output.accept(SPIRIT_QUARTZ);
                        output.accept(SPIRIT_GEODE_ITEM);
                        // Buds go from small to large and end with the full cluster.
                        output.accept(SMALL_SPIRIT_QUARTZ_BUD_ITEM);
                        output.accept(MEDIUM_SPIRIT_QUARTZ_BUD_ITEM);
                        output.accept(LARGE_SPIRIT_QUARTZ_BUD_ITEM);
                        output.accept(SPIRIT_QUARTZ_CLUSTER_ITEM);
                        // Impure chalk is listed before the finished chalk.
                        output.accept(ANIMA_CHALK_IMPURE);
                        output.accept(ANIMA_CHALK);
                        // Anima crafting components follow in their crafting sequence.
                        output.accept(ANIMA_ALLOY_INGOT);
                        output.accept(ANIMA_PRESS);
                        output.accept(PRINTED_ANIMA_CIRCUIT);
                        output.accept(ANIMA_PROCESSOR);
                        // The iesnium ingot closes the materials group.
                        output.accept(IESNIUM_ALLOY_INGOT);
                        // Seals appear in ChamberTier order because the map is an EnumMap.
                        ASCENSION_SEALS.values().forEach(output::accept);
                        // Conclave blocks: throne first, then stone and pillar.
                        output.accept(CONCLAVE_THRONE_ITEM);
                        output.accept(CONCLAVE_STONE_ITEM);
                        output.accept(CONCLAVE_PILLAR_ITEM);
                        // Sigils appear in Demon declaration order.
                        SIGILS.values().forEach(output::accept);
                        // Reliquary and its designator are listed together.
                        output.accept(SOUL_RELIQUARY_ITEM);
                        output.accept(SOUL_DESIGNATOR);
                        // Summoner precedes the spirit machines.
                        output.accept(SUMMONER_ITEM);
                        // The four spirit machine items follow.
                        output.accept(SPIRIT_MILL_ITEM);
                        output.accept(SPIRIT_FURNACE_ITEM);
                        output.accept(SPIRIT_CRYSTALLIZER_ITEM);
                        output.accept(SPIRIT_TRADER_ITEM);
                        // Both cable variants, plain first.
                        output.accept(ETHEREAL_CABLE_ITEM);
                        output.accept(ETHEREAL_CABLE_DENSE_ITEM);
                        // Terminal and anchor follow the cables.
                        output.accept(RITUAL_TERMINAL_ITEM);
                        output.accept(SUMMON_ANCHOR_ITEM);
                        // Cells appear ascending by size because SOUL_CELLS is a LinkedHashMap.
                        SOUL_CELLS.values().forEach(output::accept);
                        // Lamp warden and soul emitter follow the cells.
                        output.accept(LAMP_WARDEN_ITEM);
                        output.accept(SOUL_EMITTER_ITEM);
                        // The two thaumaturgic cards, then the two reliquary cards.
                        output.accept(CELERITY_CARD);
                        output.accept(EPIPHANY_CARD);
                        output.accept(RANGE_CARD);
                        output.accept(AMPLIFIER_CARD);
                    })
                    .build());

    /** Shared spirit machine properties; brighter while working. */
    private static BlockBehaviour.Properties spiritMachineProperties(
            BlockBehaviour.Properties props) {
        // Light is chosen from the WORKING state: 10 while working, 5 otherwise, so light updates
        // whenever that state changes.
        return props.strength(3.0f, 12.0f)
                .noOcclusion()
                .sound(SoundType.STONE)
                .requiresCorrectToolForDrops()
                .lightLevel(state -> state.getValue(SpiritMachineBlock.WORKING) ? 10 : 5);
    }

    /**
     * Registers one cluster-shaped block and returns its holder; the caller still registers the
     * item separately.
     */
    private static DeferredBlock<AmethystClusterBlock> spiritQuartzBud(
            String name, float height, float width, int light, SoundType sound) {
        // height and width go straight to the AmethystClusterBlock constructor, which uses them to
        // shape the block; forceSolidOn keeps it treated as solid despite noOcclusion, and pistons
        // destroy it.
        return BLOCKS.registerBlock(
                name,
                props -> new AmethystClusterBlock(height, width, props),
                props -> props.strength(1.5f)
                        .sound(sound)
                        .noOcclusion()
                        .forceSolidOn()
                        .pushReaction(PushReaction.DESTROY)
                        .lightLevel(state -> light));
    }

    /**
     * Shared by both cable blocks so they cannot drift apart in hardness, sound or collision.
     */
    private static BlockBehaviour.Properties etherealCableProperties(
            BlockBehaviour.Properties props) {
        // noCollision lets entities pass through cables, and PushReaction.BLOCK means pistons
        // cannot move them.
        return props.strength(1.0f, 6.0f)
                .noOcclusion()
                .noCollision()
                .sound(SoundType.AMETHYST)
                .pushReaction(PushReaction.BLOCK);
    }

    /**
     * Must be called once with the mod event bus during mod construction; each register then
     * listens for its registry event, and the game's registry order, not the order of these calls,
     * decides when each supplier runs.
     */
    static void register(IEventBus modBus) {
        // Blocks are attached first, though their suppliers run when the block registry event
        // fires.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        DATA_COMPONENTS.register(modBus);
        CREATIVE_TABS.register(modBus);
        CONDITIONS.register(modBus);
        MENUS.register(modBus);
        // The ritual factory register targets Occultism's registry key, so its entry only resolves
        // if that registry exists.
        RITUAL_FACTORIES.register(modBus);
    }

    /**
     * Private constructor because the class only holds static registrations and is never
     * instantiated.
     */
    private ModRegistry() {
    }
}
