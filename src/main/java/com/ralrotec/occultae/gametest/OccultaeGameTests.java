/*
 * Game tests for the mod's blocks, items, commands and client screens; each is a static method
 * marked with GameTest and run on the empty template within its tick budget. Shared helpers build
 * what a test needs. powerGrid mounts an in-memory ME storage on a machine's grid, adds crafting
 * CPUs and injects a million AE, then returns the live KeyCounter the asserts read. Other helpers
 * stand in for a player's use, a menu button, a datapack recipe or a Modonomicon pentacle. A
 * machine only has its grid node after the level's first tick, so most tests do their grid work in
 * runAfterDelay(1, ...) and check later with succeedWhen or more delays. Client tests connect the
 * one Minecraft instance to a mock server player, and several disconnect it before succeeding.
 */
package com.ralrotec.occultae.gametest;

import com.klikli_dev.modonomicon.api.ModonomiconAPI;
import com.klikli_dev.modonomicon.api.multiblock.Multiblock;
import com.klikli_dev.modonomicon.api.multiblock.StateMatcher;
import com.klikli_dev.occultism.common.blockentity.DimensionalMineshaftBlockEntity;
import com.klikli_dev.occultism.common.entity.spirit.SpiritEntity;
import com.klikli_dev.occultism.crafting.recipe.CrushingRecipe;
import com.klikli_dev.occultism.crafting.recipe.CrystallizeRecipe;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;
import com.klikli_dev.occultism.crafting.recipe.SpiritFireRecipe;
import com.klikli_dev.occultism.crafting.recipe.SpiritTradeRecipe;
import com.klikli_dev.occultism.crafting.recipe.result.WeightedRecipeResult;
import com.klikli_dev.occultism.registry.OccultismBlocks;
import com.klikli_dev.occultism.registry.OccultismEffects;
import com.klikli_dev.occultism.registry.OccultismEntities;
import com.klikli_dev.occultism.registry.OccultismItems;
import com.klikli_dev.occultism.registry.OccultismRecipes;
import com.klikli_dev.occultism.registry.OccultismSpiritJobs;
import com.klikli_dev.occultism.util.ItemNBTUtil;
import com.mojang.brigadier.suggestion.Suggestion;
import com.ralrotec.occultae.Config;
import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.ascension.Ascension;
import com.ralrotec.occultae.block.ConclavePillarBlock;
import com.ralrotec.occultae.block.ConclaveThroneBlockEntity;
import com.ralrotec.occultae.block.EtherealCableBlockEntity;
import com.ralrotec.occultae.block.LampWardenBlockEntity;
import com.ralrotec.occultae.block.RitualChamberBlock;
import com.ralrotec.occultae.block.RitualChamberBlockEntity;
import com.ralrotec.occultae.block.SoulEmitterBlockEntity;
import com.ralrotec.occultae.block.SoulReliquaryBlockEntity;
import com.ralrotec.occultae.block.SpiritMachineBlock;
import com.ralrotec.occultae.block.SpiritMachineBlockEntity;
import com.ralrotec.occultae.block.SpiritMachineItem;
import com.ralrotec.occultae.block.SummonerBlockEntity;
import com.ralrotec.occultae.card.ReliquaryCardItem;
import com.ralrotec.occultae.chamber.ChamberMaterials;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.chamber.ChamberTrack;
import com.ralrotec.occultae.client.ConclaveScreen;
import com.ralrotec.occultae.client.MachineStatusScreen;
import com.ralrotec.occultae.client.RitualChamberScreen;
import com.ralrotec.occultae.client.RitualTerminalScreen;
import com.ralrotec.occultae.client.SoulReliquaryScreen;
import com.ralrotec.occultae.client.SpiritMachineScreen;
import com.ralrotec.occultae.client.SummonerScreen;
import com.ralrotec.occultae.conclave.BuneVault;
import com.ralrotec.occultae.conclave.ConclaveAltar;
import com.ralrotec.occultae.conclave.Demon;
import com.ralrotec.occultae.conclave.MarbasWorkshop;
import com.ralrotec.occultae.infusion.RitualInfusion;
import com.ralrotec.occultae.infusion.RitualInfusions;
import com.ralrotec.occultae.menu.ConclaveMenu;
import com.ralrotec.occultae.menu.MachineStatusMenu;
import com.ralrotec.occultae.menu.RitualChamberMenu;
import com.ralrotec.occultae.menu.SummonerMenu;
import com.ralrotec.occultae.network.SummonRequestPayload;
import com.ralrotec.occultae.pattern.RitualPatternDetails;
import com.ralrotec.occultae.pattern.SoulGemFillPattern;
import com.ralrotec.occultae.pattern.SpiritFirePattern;
import com.ralrotec.occultae.pattern.SummonRequestPattern;
import com.ralrotec.occultae.soul.FilterEntry;
import com.ralrotec.occultae.soul.OccultaeFakePlayer;
import com.ralrotec.occultae.soul.SoulCosts;
import com.ralrotec.occultae.soul.SoulKey;
import com.ralrotec.occultae.soul.SoulSummons;
import com.ralrotec.occultae.spirit.CapturedSpirit;
import com.ralrotec.occultae.spirit.SpiritNames;
import com.ralrotec.occultae.summoner.SummonRequestKey;
import com.ralrotec.occultae.summoner.SummonTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Stream;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.pathing.ChannelMode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageCells;
import appeng.blockentity.crafting.MolecularAssemblerBlockEntity;
import appeng.blockentity.misc.InscriberBlockEntity;
import appeng.core.AppEng;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmokingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.entity.living.MobSplitEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.jetbrains.annotations.Nullable;

/** The mod's game tests: static {@link GameTest} methods, registered by {@link OccultaeGameTestRegistry}. */
public final class OccultaeGameTests {

    private OccultaeGameTests() {
    }

    /**
     * {@link #powerGrid(IInWorldGridNodeHost, int...)} for the machine at pos. Call it once AE2 has made the machine's
     * node (from the level's first tick on, e.g. in runAfterDelay(1, ...)).
     */
    private static KeyCounter powerGrid(GameTestHelper helper, BlockPos pos, int... cpuCoProcessors) {
        // The block entity at pos must host a grid node, or getBlockEntity fails the test right
        // there.
        return powerGrid(helper.getBlockEntity(pos, IInWorldGridNodeHost.class), cpuCoProcessors);
    }

    /**
     * Puts the machine's grid under power with an empty ME storage mounted and one crafting CPU per co-processor count
     * given; returns the storage's live contents (public: the client JUnit tests use it too).
     */
    public static KeyCounter powerGrid(IInWorldGridNodeHost machine, int... cpuCoProcessors) {
        // getGridNode(null) asks for the node without naming a side. The cast to Grid gives the
        // mountStorage and addCpu calls below, and pushPatterns elsewhere.
        Grid grid = (Grid) machine.getGridNode(null).getGrid();
        KeyCounter stored = new KeyCounter();
        // The anonymous storage takes everything: insert reports the full amount in both modes, so
        // the grid never sees it full, and only MODULATE changes the counter. It is mounted at
        // priority 0.
        grid.mountStorage(new MEStorage() {
            @Override
            public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
                if (mode == Actionable.MODULATE) {
                    stored.add(what, amount);
                }
                return amount;
            }

            @Override
            public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
                // Extraction is capped by what the counter holds: asking for 5 with 3 stored
                // returns 3 in both modes, and only MODULATE removes them.
                long taken = Math.min(amount, stored.get(what));
                if (mode == Actionable.MODULATE) {
                    stored.remove(what, taken);
                }
                return taken;
            }

            @Override
            public void getAvailableStacks(KeyCounter out) {
                // The grid is handed the counter's current contents; tests hold the same counter
                // object, so whatever the grid inserts shows up in their asserts at once.
                out.addAll(stored);
            }

            @Override
            public Component getDescription() {
                return Component.literal("game-test storage");
            }
        }, 0);
        // Each varargs value adds one CPU with that many co-processors. Passing none adds no CPU
        // at all, which the chamber test relies on to get its no-co-processors refusal.
        for (int coProcessors : cpuCoProcessors) {
            grid.addCpu(coProcessors);
        }
        // A million AE covers every cost the tests pay; leavePower trims it when a test needs a
        // shortfall.
        grid.getEnergyService().injectAEPower(1_000_000, Actionable.MODULATE);
        return stored;
    }

    /** The grid of the machine at pos. */
    private static Grid gridAt(GameTestHelper helper, BlockPos pos) {
        // Reads the node on each call, so after cables join or split grids it returns the grid the
        // machine is on now.
        return (Grid) helper.getBlockEntity(pos, IInWorldGridNodeHost.class).getGridNode(null).getGrid();
    }

    /** Leaves the grid of the machine at pos with this much power. */
    private static void leavePower(GameTestHelper helper, BlockPos pos, double left) {
        IEnergyService energy = gridAt(helper, pos).getEnergyService();
        // Extracts the difference from what is stored: with 1,000,000 stored and left = 500, it
        // takes 999,500. PowerMultiplier.ONE takes the amount as AE with no conversion.
        energy.extractAEPower(energy.getStoredPower() - left, Actionable.MODULATE, PowerMultiplier.ONE);
    }

    /** Plans and submits a crafting job for the key as a terminal request would; whether it started. */
    private static boolean requestCraft(GameTestHelper helper, IGrid grid, IActionSource source, AEKey what, long amount) {
        var crafting = grid.getCraftingService();
        // resultNow needs the planning future to be complete when it is called, or it throws
        // IllegalStateException. REPORT_MISSING_ITEMS still returns a plan when inputs are short,
        // and submitJob then reports whether it could start.
        var plan = crafting.beginCraftingCalculation(helper.getLevel(), () -> source, what, amount, CalculationStrategy.REPORT_MISSING_ITEMS).resultNow();
        // Submitted with no requesting machine and no chosen CPU, as a terminal request is.
        // successful() is the only thing the callers look at.
        return crafting.submitJob(plan, null, null, false, source).successful();
    }

    /** The player uses the stack, put in its main hand, on the top of the block at pos (an empty stack: an empty-hand use). */
    private static void useOn(ServerPlayer player, ItemStack stack, BlockPos pos) {
        // The stack goes into the hand first, so game code that reads the player's hand sees the
        // same stack that is passed in.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit is the block's centre on its top face, as a click from above gives; an empty
        // stack takes the empty-hand use path.
        player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The item handler a pipe on that side of the block at pos reaches. */
    private static ResourceHandler<ItemResource> pipeAt(GameTestHelper helper, BlockPos pos, Direction side) {
        // The side matters: the reliquary tests ask from the north face and the machine tests from
        // the top.
        return helper.getLevel().getCapability(Capabilities.Item.BLOCK, pos, side);
    }

    /** A linkable infusion on a fresh stack of the item, linked the way a player does it: sneak-use on the grid machine. */
    private static ItemStack linkedInfusion(ServerPlayer player, RitualInfusion infusion, Item item, BlockPos machine) {
        // applyTo returns the infused stack; the link is only added by the sneak-use below.
        ItemStack stack = infusion.applyTo(new ItemStack(item));
        // Sneaking is on only for this use and is cleared right after, so later uses in the test
        // are plain ones.
        player.setShiftKeyDown(true);
        useOn(player, stack, machine);
        player.setShiftKeyDown(false);
        // The hand is emptied so the caller decides where the linked stack goes next: a hand, a
        // chest slot or the legs.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return stack;
    }

    /** The player, sneaking, uses a new soul designator on each block in turn; returns the designator. */
    private static ItemStack designate(ServerPlayer player, BlockPos... targets) {
        // One designator stack is used on every target, so each sneak-use adds its link to the
        // same item. Sneaking is left on, and callers that need plain uses turn it off.
        ItemStack designator = new ItemStack(ModRegistry.SOUL_DESIGNATOR.get());
        player.setShiftKeyDown(true);
        for (BlockPos target : targets) {
            useOn(player, designator, target);
        }
        return designator;
    }

    /** A click on a button of the player's open menu, as the server handles it; whether it did something. */
    private static boolean pressMenuButton(ServerPlayer player, int id) {
        AbstractContainerMenu menu = player.containerMenu;
        // stillValid is checked first, as the server does before a button click. broadcastChanges
        // then syncs the menu's slots and data, so the changes reach tracked clients.
        boolean done = menu.stillValid(player) && menu.clickMenuButton(player, id);
        menu.broadcastChanges();
        return done;
    }

    /** The client of the player, joined to the server, with the screen opened by an empty-hand use of the block at pos. */
    private static Minecraft openFromClient(ServerPlayer player, BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        // Joins the shared client to the server as this player before the use, so the screen that
        // opens belongs to that player's menu.
        minecraft.connect(player);
        useFromClient(minecraft, pos);
        return minecraft;
    }

    /** The client's player uses the block at pos with an empty hand. */
    private static void useFromClient(Minecraft minecraft, BlockPos pos) {
        // The client's own use packet path, hitting the block's top face at its centre with an
        // empty main hand.
        minecraft.gameMode.useItemOn(minecraft.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** A click on the button of the client's open screen. */
    private static void clickButton(Minecraft minecraft, Button button) {
        // Presses the left button (0) one pixel inside the button's top-left corner, through the
        // screen, the way a real click arrives.
        minecraft.screen.mouseClicked(new MouseButtonEvent(button.getX() + 1, button.getY() + 1, 0), false);
    }

    /** The translation key of a message, or its plain text when it is not translatable ("" for none). */
    private static String translationKey(@Nullable Component message) {
        // A non-translatable message falls back to its text, which lets summonerClick match
        // literal labels such as "X" and "A".
        return message == null ? "" : message.getContents() instanceof TranslatableContents translatable ? translatable.getKey() : message.getString();
    }

    /** The translation key of the player's last overlay message ("" for none). */
    private static String lastOverlay(ServerPlayer player) {
        // getLast is the newest overlay message, the answer to the use that came just before.
        return player.getOverlayMessages().isEmpty() ? "" : translationKey(player.getOverlayMessages().getLast());
    }

    /** The non-empty stacks of the player's inventory. */
    private static List<ItemStack> inventoryStacks(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        // The stacks in the list are the inventory's own stacks, read slot by slot across the
        // whole container.
        return java.util.stream.IntStream.range(0, inventory.getContainerSize()).mapToObj(inventory::getItem).filter(stack -> !stack.isEmpty()).toList();
    }

    /** The stacks of the item lying on the ground within two blocks of pos. */
    private static List<ItemStack> droppedNear(GameTestHelper helper, BlockPos pos, Item item) {
        // new AABB(pos).inflate(2) covers the block plus two blocks on every side, a 5x5x5 box.
        return helper.getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream().map(ItemEntity::getItem).filter(stack -> stack.is(item)).toList();
    }

    /**
     * Spawns a mob for a command, with no spawn item and no spawning player; neither boolean
     * shifts it vertically, so it stands at pos.
     */
    private static LivingEntity spawnMob(GameTestHelper helper, EntityType<? extends LivingEntity> type, BlockPos pos) {
        return type.spawn(helper.getLevel(), null, null, pos, EntitySpawnReason.COMMAND, false, false);
    }

    /** The player strikes the mob with a killing blow. */
    private static void killAsPlayer(GameTestHelper helper, ServerPlayer player, LivingEntity mob) {
        // 1000 damage is far above the health of every mob these tests spawn, so one hit kills.
        // playerAttack makes the player the killer, as a sword strike would.
        mob.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 1000);
    }

    /** Adds the recipe under the id, as a datapack would. */
    private static void addRecipe(ServerLevel level, Identifier id, Recipe<?> recipe) {
        // The holder's key sits in the recipe registry under the given id, so the recipe can be
        // looked up like a datapack one.
        level.recipeAccess().add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), recipe));
    }

    /**
     * Occultism's ids for pentacles, ritual types and its own rituals are all built here.
     */
    private static Identifier occultism(String path) {
        return Identifier.fromNamespaceAndPath("occultism", path);
    }

    /** Registers a pentacle as Modonomicon loads it: the blocks at their offsets, one matcher per distinct block. */
    private static void pentacle(Identifier id, Map<BlockPos, Block> layout) {
        // One matcher per distinct block, reused for every offset that holds that block; each
        // matcher accepts any state of its block, not only the default state.
        Map<Block, StateMatcher> byBlock = new HashMap<>();
        Map<BlockPos, StateMatcher> matchers = new HashMap<>();
        layout.forEach((offset, block) -> matchers.put(offset, byBlock.computeIfAbsent(block, b -> new StateMatcher(
                Identifier.fromNamespaceAndPath("modonomicon", "block"), b.defaultBlockState(), (getter, pos, state) -> state.is(b)))));
        // A later call with the same id registers again under that id.
        ModonomiconAPI.get().registerMultiblock(id, new Multiblock(matchers));
    }

    /** An empty pentacle under the id, unless one is registered already. */
    private static void pentacleIfAbsent(Identifier id) {
        // An existing pentacle is kept as it is, so one that another test filled with blocks on
        // the shared server is not emptied.
        if (ModonomiconAPI.get().getMultiblock(id) == null) {
            ModonomiconAPI.get().registerMultiblock(id, new Multiblock(Map.of()));
        }
    }

    /** SG-1: a geode fed by spirit fire grows a bud on its one free face, up to a cluster; an unfed one grows nothing. */
    @GameTest(template = "empty", timeoutTicks = 80)
    public static void spiritGeodeGrowsOnlyWhenFed(GameTestHelper helper) {
        // The geodes are sixteen blocks apart; only the fed one has the spirit fire placed two
        // blocks east of it.
        BlockPos fed = new BlockPos(0, 2, 0);
        BlockPos unfed = new BlockPos(16, 2, 0);
        for (BlockPos geode : List.of(fed, unfed)) {
            helper.setBlock(geode, ModRegistry.SPIRIT_GEODE.get());
            // Every face but the top is walled with conclave stone, leaving UP as the one free
            // face a bud can grow on.
            for (Direction side : Direction.values()) {
                if (side != Direction.UP) {
                    helper.setBlock(geode.relative(side), ModRegistry.CONCLAVE_STONE.get());
                }
            }
        }
        helper.setBlock(fed.offset(2, 0, 0), OccultismBlocks.SPIRIT_FIRE.get());
        helper.onEachTick(() -> {
            // Ten random ticks per game tick for each geode, about 600 over the 60-tick wait, so
            // growing through the bud stages to a cluster does not come down to chance.
            for (int i = 0; i < 10; i++) {
                helper.randomTick(fed);
                helper.randomTick(unfed);
            }
        });
        helper.runAfterDelay(60, () -> {
            helper.assertBlockPresent(ModRegistry.SPIRIT_QUARTZ_CLUSTER.get(), fed.above());
            // The cluster grew on the top face and points up.
            helper.assertBlockProperty(fed.above(), AmethystClusterBlock.FACING, Direction.UP);
            for (Direction side : Direction.values()) {
                if (side != Direction.UP) {
                    // The walls are still stone: no bud took the place of a side block.
                    helper.assertBlockPresent(ModRegistry.CONCLAVE_STONE.get(), fed.relative(side));
                }
            }
            // The unfed geode got the same random ticks and grew nothing.
            helper.assertBlockPresent(Blocks.AIR, unfed.above());
            helper.succeed();
        });
    }

    /** CT-13: a conclave pillar's PART follows the upright pillars above and below it. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void conclavePillarPartFollowsUprightNeighbours(GameTestHelper helper) {
        Block pillar = ModRegistry.CONCLAVE_PILLAR.get();
        BlockPos bottom = new BlockPos(0, 1, 0);
        // A stack of three pillars: the lowest reads BOTTOM and the one above it MIDDLE.
        helper.setBlock(bottom, pillar);
        helper.setBlock(bottom.above(), pillar);
        helper.setBlock(bottom.above(2), pillar);
        helper.assertBlockProperty(bottom, ConclavePillarBlock.PART, ConclavePillarBlock.Part.BOTTOM);
        helper.assertBlockProperty(bottom.above(), ConclavePillarBlock.PART, ConclavePillarBlock.Part.MIDDLE);
        // Turning the top pillar onto the X axis makes it no longer upright, so the middle one
        // becomes the top of a two-high column.
        helper.setBlock(bottom.above(2), pillar.defaultBlockState().setValue(ConclavePillarBlock.AXIS, Direction.Axis.X));
        helper.assertBlockProperty(bottom.above(), ConclavePillarBlock.PART, ConclavePillarBlock.Part.TOP);
        // With the bottom gone too, the former middle has no upright pillar above or below and
        // reads SINGLE.
        helper.setBlock(bottom, Blocks.AIR);
        helper.assertBlockProperty(bottom.above(), ConclavePillarBlock.PART, ConclavePillarBlock.Part.SINGLE);
        helper.succeed();
    }

    /** SD-1: a soul distiller refunds its parts (seals up to its ascension) into the ME storage, or drops them without a grid, and removes itself. */
    @GameTest(template = "empty", timeoutTicks = 140)
    public static void soulDistillerRefundsItsPartsAndRemovesItself(GameTestHelper helper) {
        Block distiller = ModRegistry.SOUL_DISTILLER.get();
        Item seal = ModRegistry.ASCENSION_SEALS.get(ChamberTier.DJINNI).get();
        BlockPos onGrid = new BlockPos(0, 1, 0);
        BlockPos alone = new BlockPos(8, 1, 0);
        // The grid distiller is raised to Djinni, so its refund includes a Djinni seal. The lone
        // one stays at the default Foliot and must refund no seal.
        helper.setBlock(onGrid, distiller.defaultBlockState().setValue(Ascension.PROPERTY, ChamberTier.DJINNI));
        helper.setBlock(alone, distiller);
        helper.runAfterDelay(1, () -> {
            // The storage is mounted once the node exists. The refund and the removal happen in
            // the ticks after, and succeedWhen waits for both.
            KeyCounter stored = powerGrid(helper, onGrid);
            helper.succeedWhen(() -> {
                helper.assertBlockNotPresent(distiller, onGrid);
                helper.assertBlockNotPresent(distiller, alone);
                // Each part reaches ME exactly once, and none of them lies within two blocks of
                // the grid distiller.
                for (Item part : List.of(Items.BREWING_STAND, ModRegistry.ANIMA_PROCESSOR.get(), seal)) {
                    helper.assertTrue(stored.get(AEItemKey.of(part)) == 1, "The ME storage did not get the refunded " + part);
                    helper.assertItemEntityCountIs(part, onGrid, 2, 0);
                }
                // The lone distiller has no grid, so its brewing stand and processor are dropped
                // beside it, one each.
                helper.assertItemEntityCountIs(Items.BREWING_STAND, alone, 2, 1);
                helper.assertItemEntityCountIs(ModRegistry.ANIMA_PROCESSOR.get(), alone, 2, 1);
                helper.assertItemEntityCountIs(seal, alone, 2, 0);
            });
        });
    }

    /** Types a command line as the given source, the way chat or a command block hands it to the server's dispatcher. */
    private static int commandsRun(CommandSourceStack source, String line) {
        // performPrefixedCommand accepts the leading slash the test lines carry. Its return value
        // is the command's result, which the tests compare with 1 for success and 0 for failure.
        return source.getLevel().getServer().getCommands().performPrefixedCommand(source, line);
    }

    /** CMD-1: /occultae demon picks the nearest throne within 16 blocks, the alias clears it, and with none near it fails. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void demonCommandPreviewsOnTheNearestThrone(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // Three thrones at x = 3, -6 and 40. The first two are within reach of the player's
        // source; the one at x=40 is used for the range check.
        BlockPos near = new BlockPos(3, 1, 0);
        BlockPos farther = new BlockPos(-6, 1, 0);
        BlockPos outOfRange = new BlockPos(40, 1, 0);
        for (BlockPos throne : List.of(near, farther, outOfRange)) {
            helper.setBlock(throne, ModRegistry.CONCLAVE_THRONE.get());
        }
        // Permission level 2 is the game-master level the command needs; level 0 is tried at the
        // end.
        CommandSourceStack source = CommandSourceStack.of(player, 2);
        // Only the nearest throne previews the demon; the farther one stays null.
        helper.assertTrue(commandsRun(source, "/occultae demon paimon") == 1, "The demon command did not succeed");
        helper.assertTrue(helper.getBlockEntity(near, ConclaveThroneBlockEntity.class).preview() == Demon.PAIMON, "The nearest throne does not preview Paimon");
        helper.assertTrue(helper.getBlockEntity(farther, ConclaveThroneBlockEntity.class).preview() == null, "A farther throne got the preview");
        helper.assertTrue(translationKey(player.getSystemMessages().getLast()).equals("commands.occultae.demon.shown"), "No shown message");
        // The alias runs the same command; this argument clears the near throne's preview.
        helper.assertTrue(commandsRun(source, "/occultae demonio nenhum") == 1, "The alias did not succeed");
        helper.assertTrue(helper.getBlockEntity(near, ConclaveThroneBlockEntity.class).preview() == null, "The alias did not clear the preview");
        helper.assertTrue(translationKey(player.getSystemMessages().getLast()).equals("commands.occultae.demon.cleared"), "No cleared message");
        // 17 blocks from the throne at x=40: just outside the radius.
        CommandSourceStack away = new CommandSourceStack(helper.getLevel(), new Vec3(23.5, 1, 0.5), player, 2);
        // From x=23.5 the other thrones are farther still, about 20 and 29.5 blocks away, so no
        // throne is in range and the command returns 0.
        helper.assertTrue(commandsRun(away, "/occultae demon bune") == 0, "The command succeeded with no throne near");
        helper.assertTrue(translationKey(player.getSystemMessages().getLast()).equals("commands.occultae.demon.no_throne"), "No no_throne failure");
        helper.assertTrue(helper.getBlockEntity(outOfRange, ConclaveThroneBlockEntity.class).preview() == null, "A throne out of range got the preview");
        // A player without the game-master level cannot reach the command at all.
        helper.assertTrue(commandsRun(CommandSourceStack.of(player, 0), "/occultae demon bune") == 0, "The command ran without permission");
        // The near throne is still cleared, showing that the refused command changed nothing.
        helper.assertTrue(helper.getBlockEntity(near, ConclaveThroneBlockEntity.class).preview() == null, "The command ran without permission");
        helper.succeed();
    }

    /** Registers an Occultism ritual as a datapack would. */
    private static void commandsMinerRitual(GameTestHelper helper, String name, String pentacle, String type, Item activation, List<Ingredient> ingredients) {
        // Every call gives a Djinni miner with a duration of 30. Only the pentacle, the ritual
        // type, the activation and the ingredients differ; the recipe ids go under commandstest.
        addRecipe(helper.getLevel(), Identifier.fromNamespaceAndPath("commandstest", name), new RitualRecipe(occultism(pentacle), occultism(type),
                new ItemStack(OccultismItems.MINER_DJINNI_ORES.get()), ingredients, Ingredient.of(activation), 30, null, null, "", null));
    }

    /** CMD-2: /occultae minerkit gives the activation and one of each ingredient of every miner ritual, merged, canonically named; a tier keeps its pentacle only. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void minerKitCommandGivesTheRitualItems(GameTestHelper helper) {
        Item djinniBook = OccultismItems.BOOK_OF_BINDING_BOUND_DJINNI.get();
        Item celerity = ModRegistry.CELERITY_CARD.get();
        Item epiphany = ModRegistry.EPIPHANY_CARD.get();
        Item seal = ModRegistry.ASCENSION_SEALS.get(ChamberTier.DJINNI).get();
        // Djinni ritual: the bound book as activation, then one celerity card, two epiphany cards
        // and an ingredient with no items. The kit must merge the two epiphanies into one stack of
        // 2.
        commandsMinerRitual(helper, "djinni", "craft_djinni", "craft_miner_spirit", djinniBook,
                List.of(Ingredient.of(celerity), Ingredient.of(epiphany), Ingredient.of(epiphany), Ingredient.of()));
        // Foliot ritual: a Djinni seal as activation and one ingredient with two options, range
        // card first. The kit takes the first option, so range cards appear and amplifier cards do
        // not.
        commandsMinerRitual(helper, "foliot", "craft_foliot", "craft_miner_spirit", seal, List.of(Ingredient.of(ModRegistry.RANGE_CARD.get(), ModRegistry.AMPLIFIER_CARD.get())));
        // Another ritual type with the same pentacle stays out of the kit.
        commandsMinerRitual(helper, "not_a_miner", "craft_djinni", "craft", ModRegistry.ASCENSION_SEALS.get(ChamberTier.MARID).get(), List.of());
        // Rituals other tests registered on the shared server count too.
        var miners = helper.getLevel().recipeAccess().recipeMap().byType(OccultismRecipes.RITUAL_TYPE.get()).stream().map(RecipeHolder::value)
                .filter(recipe -> recipe.getRitualType().getPath().equals("craft_miner_spirit")).toList();
        // The expected counts come from the recipe map, so the djinni count is every
        // craft_miner_spirit ritual on the craft_djinni pentacle, whichever test added it.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        CommandSourceStack source = CommandSourceStack.of(player, 2);
        // not_a_miner shares craft_djinni but has type craft, so it is not counted and its Marid
        // seal must not appear.
        helper.assertTrue(commandsRun(source, "/occultae minerkit djinni") == miners.stream().filter(recipe -> recipe.getPentacleId().getPath().equals("craft_djinni")).count(),
                "The djinni kit did not count the djinni miner rituals");
        List<ItemStack> kit = inventoryStacks(player);
        helper.assertTrue(kit.stream().anyMatch(stack -> stack.is(epiphany) && stack.getCount() == 2), "The epiphany cards were not merged into one stack");
        helper.assertTrue(kit.stream().anyMatch(stack -> stack.is(celerity) && stack.getCount() == 1), "The celerity card is missing");
        // The book is named with the configured Djinni name, not a random one.
        helper.assertTrue(kit.stream().anyMatch(stack -> stack.is(djinniBook) && Config.DJINNI_NAME.get().equals(ItemNBTUtil.getBoundSpiritName(stack))),
                "The book does not carry the canonical djinni name");
        helper.assertTrue(kit.stream().noneMatch(stack -> stack.is(seal) || stack.is(ModRegistry.RANGE_CARD.get())
                || stack.is(ModRegistry.ASCENSION_SEALS.get(ChamberTier.MARID).get())), "The djinni kit has another ritual's items");
        // With no tier argument the count is every miner ritual in the map, and the items of all
        // of them go to the player.
        helper.assertTrue(commandsRun(source, "/occultae minerkit") == miners.size(), "The whole kit did not count every miner ritual");
        kit = inventoryStacks(player);
        // The Foliot ritual's seal and range card are now in the kit, and the amplifier, its
        // second option, is not.
        helper.assertTrue(kit.stream().anyMatch(stack -> stack.is(seal)) && kit.stream().anyMatch(stack -> stack.is(ModRegistry.RANGE_CARD.get()))
                && kit.stream().noneMatch(stack -> stack.is(ModRegistry.AMPLIFIER_CARD.get())), "The whole kit did not take each miner ingredient's first option");
        // A source that is not a player gets the failure text and nothing.
        CommandSourceStack console = new CommandSourceStack(helper.getLevel(), new Vec3(0, 0, 0), null, 4);
        // A source with no entity, even at permission 4, gets no kit, because the kit goes into a
        // player's inventory.
        helper.assertTrue(commandsRun(console, "/occultae minerkit") == 0, "The console got a kit");
        helper.succeed();
    }

    /** CMD-3: /occultae spirit (its job suggested) spawns a spirit of the tier tamed to the player, with the job given; an unknown job spawns nothing. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void spiritCommandSpawnsATamedSpiritWithItsJob(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        CommandSourceStack source = CommandSourceStack.of(player, 2);
        // A 7x7x7 box around the player's block, where the command's spirits are looked for.
        AABB around = new AABB(player.blockPosition()).inflate(3);
        var dispatcher = helper.getLevel().getServer().getCommands().getDispatcher();
        // Completions for a partial job id; the test expects exactly one, the full
        // trader_otherstone id.
        List<String> offered = dispatcher.getCompletionSuggestions(dispatcher.parse("occultae spirit djinni occultism:trader_others", source)).join()
                .getList().stream().map(Suggestion::getText).toList();
        helper.assertTrue(offered.equals(List.of("occultism:trader_otherstone")), "The job was not suggested: " + offered);
        helper.assertTrue(commandsRun(source, "/occultae spirit djinni occultism:trader_otherstone") == 1, "The spirit command did not succeed");
        List<SpiritEntity> spirits = helper.getLevel().getEntitiesOfClass(SpiritEntity.class, around);
        helper.assertTrue(spirits.size() == 1, "Not one spirit was spawned");
        SpiritEntity spirit = spirits.getFirst();
        // The tier argument decides the entity type, the same one CapturedSpirit.ofTier gives for
        // Djinni.
        helper.assertTrue(spirit.getType() == CapturedSpirit.ofTier(ChamberTier.DJINNI).entityType(), "The spirit is not a djinni");
        helper.assertTrue(spirit.isTame() && spirit.getOwnerReference().getUUID().equals(player.getUUID()), "The spirit is not tamed to the player");
        // The job is stored as the full id string of the registered job.
        helper.assertTrue(spirit.getJobID().equals(OccultismSpiritJobs.TRADER_OTHERSTONE.getId().toString()), "The spirit has not the job");
        helper.assertTrue(translationKey(player.getSystemMessages().getLast()).equals("commands.occultae.spirit.summoned_with_job"), "No summoned message");
        helper.assertTrue(commandsRun(source, "/occultae spirit foliot") == 1, "The jobless spirit command did not succeed");
        // With no job argument, the foliot spawns with an empty job id.
        helper.assertTrue(helper.getLevel().getEntitiesOfClass(SpiritEntity.class, around).stream()
                .anyMatch(s -> s.getType() == CapturedSpirit.ofTier(ChamberTier.FOLIOT).entityType() && s.getJobID().isEmpty()), "No jobless foliot");
        helper.assertTrue(commandsRun(source, "/occultae spirit afrit occultism:no_such_job") == 0, "An unknown job succeeded");
        helper.assertTrue(translationKey(player.getSystemMessages().getLast()).equals("commands.occultae.spirit.unknown_job"), "No unknown_job failure");
        // Still two spirits in the box, the djinni and the foliot: the unknown job spawned none.
        helper.assertTrue(helper.getLevel().getEntitiesOfClass(SpiritEntity.class, around).size() == 2, "An unknown job spawned a spirit");
        helper.succeed();
    }

    /** The player uses the stack on the block, sneaking or not, with the stack in the main hand. */
    private static void infusionsUse(ServerPlayer player, ItemStack stack, BlockPos pos, boolean sneaking) {
        // Sneaking is set just for this use and always cleared after, whatever the use did.
        player.setShiftKeyDown(sneaking);
        useOn(player, stack, pos);
        player.setShiftKeyDown(false);
    }

    /** AS-1: a seal one tier up ascends a machine and is spent (kept in creative); at or above: already; a skipped tier: needs_previous; no ascension: the block's own use. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void ascensionSealRaisesAMachineOneTier(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos warden = new BlockPos(2, 1, 0);
        BlockPos throne = new BlockPos(-2, 1, 0);
        helper.setBlock(warden, ModRegistry.LAMP_WARDEN.get());
        helper.setBlock(throne, ModRegistry.CONCLAVE_THRONE.get());
        // Two seals of each tier, so a spent seal shows as 2 dropping to 1.
        ItemStack djinni = new ItemStack(ModRegistry.ASCENSION_SEALS.get(ChamberTier.DJINNI).get(), 2);
        ItemStack afrit = new ItemStack(ModRegistry.ASCENSION_SEALS.get(ChamberTier.AFRIT).get(), 2);
        ItemStack marid = new ItemStack(ModRegistry.ASCENSION_SEALS.get(ChamberTier.MARID).get(), 2);
        // The warden starts at Foliot, so an Afrit seal would skip Djinni: it is refused with
        // needs_previous and not spent.
        infusionsUse(player, afrit, warden, false);
        helper.assertBlockProperty(warden, Ascension.PROPERTY, ChamberTier.FOLIOT);
        helper.assertTrue(afrit.getCount() == 2 && lastOverlay(player).equals("message.occultae.ascension.needs_previous"), "A skipped tier was not refused");
        // Djinni is one tier above Foliot: the block state rises and one seal is spent.
        infusionsUse(player, djinni, warden, false);
        helper.assertBlockProperty(warden, Ascension.PROPERTY, ChamberTier.DJINNI);
        helper.assertTrue(djinni.getCount() == 1 && lastOverlay(player).equals("message.occultae.ascension.ascended"), "The seal was not spent on ascending");
        // A second Djinni seal on a Djinni warden is refused with already and the count stays 1.
        infusionsUse(player, djinni, warden, false);
        helper.assertTrue(djinni.getCount() == 1 && lastOverlay(player).equals("message.occultae.ascension.already"), "A seal at the machine's tier was not refused");
        // instabuild is the creative ability; it is on only around this use, so the Afrit seal
        // raises Djinni to Afrit and both Afrit seals stay.
        player.getAbilities().instabuild = true;
        infusionsUse(player, afrit, warden, false);
        player.getAbilities().instabuild = false;
        helper.assertBlockProperty(warden, Ascension.PROPERTY, ChamberTier.AFRIT);
        helper.assertTrue(afrit.getCount() == 2, "A creative player's seal was spent");
        // The throne has no Ascension property, so the Marid seal is not used on it. The throne's
        // own use opens its ConclaveMenu and both Marid seals stay.
        infusionsUse(player, marid, throne, false);
        helper.assertTrue(marid.getCount() == 2 && player.containerMenu instanceof ConclaveMenu, "The throne's own use did not go on");
        helper.succeed();
    }

    /** The pentacle of the test altars: a golden bowl with a conclave pillar two blocks east; returns the bowl. */
    private static BlockPos infusionsAltar(GameTestHelper helper, BlockPos bowl) {
        // The pentacle has one block, a pillar at offset (2, 0, 0). The world gets the bowl at pos
        // and the pillar at that same offset, so the layout matches around the bowl.
        pentacle(Identifier.fromNamespaceAndPath("infusionstest", "altar"), Map.of(new BlockPos(2, 0, 0), ModRegistry.CONCLAVE_PILLAR.get()));
        helper.setBlock(bowl, OccultismBlocks.GOLDEN_SACRIFICIAL_BOWL.get());
        helper.setBlock(bowl.offset(2, 0, 0), ModRegistry.CONCLAVE_PILLAR.get());
        return bowl;
    }

    /** Registers a one-second ritual on the test altar as a datapack would. */
    private static void infusionsRitual(GameTestHelper helper, String name, String type, Item activation, ItemStack result) {
        // Duration 1, no summon, no catalyst and no ingredients. Identifier.parse takes the full
        // type, so occultae and occultism ritual types both work.
        addRecipe(helper.getLevel(), Identifier.fromNamespaceAndPath("infusionstest", name),
                new RitualRecipe(Identifier.fromNamespaceAndPath("infusionstest", "altar"), Identifier.parse(type), result, List.of(), Ingredient.of(activation), 1, null, null, "", null));
    }

    /** IN-1: an occultae:infuse ritual drops a single infused, glinting copy of the activation item; an infused item or a result without infusion is refused. */
    @GameTest(template = "empty", timeoutTicks = 60)
    public static void infuseRitualInfusesTheActivationItem(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos bowl = infusionsAltar(helper, new BlockPos(0, 1, 3));
        ItemStack result = new ItemStack(Items.IRON_PICKAXE);
        // The ritual result carries the infusion to apply: SMELTING_TOOL on an iron pickaxe.
        result.set(ModRegistry.RITUAL_INFUSION.get(), RitualInfusion.SMELTING_TOOL);
        infusionsRitual(helper, "smelting_tool", "occultae:infuse", Items.IRON_PICKAXE, result);
        // A ritual of the infuse type whose result has no infusion, to check that the bowl refuses
        // it.
        infusionsRitual(helper, "no_infusion", "occultae:infuse", Items.SOUL_LANTERN, new ItemStack(Items.SOUL_LANTERN));
        ItemStack infused = RitualInfusion.BOUND_TOOL.applyTo(new ItemStack(Items.IRON_PICKAXE));
        // A pickaxe already infused with BOUND_TOOL, offered first; it must stay in the player's
        // stack.
        infusionsUse(player, infused, bowl, false);
        ItemStack lanterns = new ItemStack(Items.SOUL_LANTERN, 2);
        infusionsUse(player, lanterns, bowl, false);
        // Both refusals left their stacks alone: one infused pickaxe and two lanterns.
        helper.assertTrue(infused.getCount() == 1 && lanterns.getCount() == 2, "The bowl took an item for an invalid ritual");
        ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
        // A plain pickaxe matches the smelting_tool ritual, so the bowl takes it and the ritual
        // starts.
        infusionsUse(player, pickaxe, bowl, false);
        helper.assertTrue(pickaxe.isEmpty(), "The bowl did not take the activation item");
        // Thirty ticks are plenty for the one-second ritual to finish and drop its result beside
        // the bowl.
        helper.runAfterDelay(30, () -> {
            List<ItemStack> dropped = droppedNear(helper, bowl, Items.IRON_PICKAXE);
            helper.assertTrue(dropped.size() == 1 && dropped.getFirst().getCount() == 1, "Not one infused pickaxe was dropped");
            // The dropped copy has the infusion and a forced enchantment glint.
            helper.assertTrue(RitualInfusion.of(dropped.getFirst()) == RitualInfusion.SMELTING_TOOL
                    && Boolean.TRUE.equals(dropped.getFirst().get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE)), "The pickaxe is not infused");
            helper.assertTrue(droppedNear(helper, bowl, Items.SOUL_LANTERN).isEmpty(), "A result without infusion was dropped");
            helper.succeed();
        });
    }

    /** SN-1: a miner crafted by an Occultism ritual is named canonically through the mixin with the config on, by Occultism with it off. */
    @GameTest(template = "empty", timeoutTicks = 80)
    public static void craftedMinerGetsTheCanonicalSpiritName(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos bowl = infusionsAltar(helper, new BlockPos(0, 1, 3));
        Item miner = OccultismItems.MINER_DJINNI_ORES.get();
        // The ritual gives a Djinni miner lamp from spirit quartz; the bowl is the same test
        // altar.
        infusionsRitual(helper, "miner", "occultism:craft_miner_spirit", ModRegistry.SPIRIT_QUARTZ.get(), new ItemStack(miner));
        infusionsUse(player, new ItemStack(ModRegistry.SPIRIT_QUARTZ.get()), bowl, false);
        helper.runAfterDelay(25, () -> {
            List<ItemStack> miners = droppedNear(helper, bowl, miner);
            helper.assertTrue(miners.size() == 1 && Config.DJINNI_NAME.get().equals(ItemNBTUtil.getBoundSpiritName(miners.getFirst())), "The miner is not named canonically");
            // The option is switched off only after the first miner is checked, then a second
            // ritual starts under it.
            Config.CANONICAL_SPIRIT_NAMES.set(false);
            infusionsUse(player, new ItemStack(ModRegistry.SPIRIT_QUARTZ.get()), bowl, false);
        });
        helper.runAfterDelay(50, () -> {
            // Restored before the assert, so a failure below cannot leave later tests with
            // canonical names off.
            Config.CANONICAL_SPIRIT_NAMES.set(true);
            List<String> names = droppedNear(helper, bowl, miner).stream().map(ItemNBTUtil::getBoundSpiritName).toList();
            // Two miners now lie near the bowl, and exactly one has a name that is not null and
            // not the canonical one: the name Occultism gave it.
            helper.assertTrue(names.size() == 2 && names.stream().filter(name -> name != null && !name.equals(Config.DJINNI_NAME.get())).count() == 1,
                    "With the config off the miner did not get Occultism's own name: " + names);
            helper.succeed();
        });
    }

    /** IN-2: sneak-using a linkable infused item on a grid machine links it there; a plain use, another block or an unlinkable infusion does not. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void infusedItemLinksToAGridMachine(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos terminal = new BlockPos(2, 1, 0);
        BlockPos stone = new BlockPos(-2, 1, 0);
        helper.setBlock(terminal, ModRegistry.RITUAL_TERMINAL.get());
        helper.setBlock(stone, ModRegistry.CONCLAVE_STONE.get());
        ItemStack tool = RitualInfusion.BOUND_TOOL.applyTo(new ItemStack(Items.IRON_PICKAXE));
        ItemStack helm = RitualInfusion.THIRD_EYE_HELM.applyTo(new ItemStack(Items.SOUL_LANTERN));
        // Sneak-use on plain stone: not a grid machine, so no link.
        infusionsUse(player, tool, stone, true);
        // Plain use on the terminal: no link, and the terminal's own use goes on and opens its
        // menu.
        infusionsUse(player, tool, terminal, false);
        // The third-eye helm's infusion is not linkable, even with a sneak-use on a machine.
        infusionsUse(player, helm, terminal, true);
        helper.assertFalse(tool.has(ModRegistry.INFUSION_LINK.get()) || helm.has(ModRegistry.INFUSION_LINK.get()), "An item was linked without a sneak-use on a machine");
        helper.assertTrue(player.containerMenu != null, "The terminal's own use did not go on");
        infusionsUse(player, tool, terminal, true);
        // The link is a GlobalPos, so it names the overworld dimension as well as the terminal's
        // position.
        helper.assertTrue(GlobalPos.of(helper.getLevel().dimension(), terminal).equals(tool.get(ModRegistry.INFUSION_LINK.get())), "The tool was not linked to the terminal");
        helper.assertTrue(lastOverlay(player).equals("message.occultae.infusion.linked"), "No linked message");
        helper.succeed();
    }

    /** IN-3: a block broken with a smelting tool drops its smelting result, capped at a stack; a fake player's break drops the block. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void smeltingToolSmeltsTheDrops(GameTestHelper helper) {
        Item stone = ModRegistry.CONCLAVE_STONE_ITEM.get();
        Item card = ModRegistry.CELERITY_CARD.get();
        // One conclave stone smelts into 20 celerity cards, more than fit in one stack; the 16 the
        // assert expects is that stack cap.
        addRecipe(helper.getLevel(), Identifier.fromNamespaceAndPath("infusionstest", "smelt_stone"), new SmeltingRecipe(Ingredient.of(stone), new ItemStack(card, 20), 200));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        FakePlayer fake = OccultaeFakePlayer.get(helper.getLevel());
        BlockPos broken = new BlockPos(2, 1, 0);
        BlockPos byFake = new BlockPos(-4, 1, 0);
        helper.setBlock(broken, ModRegistry.CONCLAVE_STONE.get());
        helper.setBlock(byFake, ModRegistry.CONCLAVE_STONE.get());
        // The mock player and the mod's fake player each get a fresh smelting pickaxe and break
        // their own stone.
        for (ServerPlayer breaker : List.of(player, fake)) {
            breaker.setItemInHand(InteractionHand.MAIN_HAND, RitualInfusion.SMELTING_TOOL.applyTo(new ItemStack(Items.IRON_PICKAXE)));
            breaker.gameMode.destroyBlock(breaker == player ? broken : byFake);
        }
        // The player's break left no stone, only cards adding up to 16.
        helper.assertTrue(droppedNear(helper, broken, stone).isEmpty() && droppedNear(helper, broken, card).stream().mapToInt(ItemStack::getCount).sum() == 16,
                "The drop was not smelted into one stack of cards");
        // The fake player's break drops the stone itself and no cards.
        helper.assertTrue(droppedNear(helper, byFake, stone).size() == 1 && droppedNear(helper, byFake, card).isEmpty(), "The fake player's drop was smelted");
        helper.succeed();
    }

    /** IN-4: a bound tool's drops go into the linked grid; unlinked, linked in another dimension or with the grid out of power they stay in the world. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void boundToolSendsDropsToTheGrid(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos terminal = new BlockPos(0, 1, 4);
        helper.setBlock(terminal, ModRegistry.RITUAL_TERMINAL.get());
        // Four stones, one per case: a linked tool, an unlinked tool, a tool linked in another
        // dimension, and the linked tool again once power is gone.
        List<BlockPos> stones = List.of(new BlockPos(3, 1, 0), new BlockPos(-3, 1, 0), new BlockPos(8, 1, 0), new BlockPos(-8, 1, 0));
        stones.forEach(pos -> helper.setBlock(pos, ModRegistry.CONCLAVE_STONE.get()));
        Item stone = ModRegistry.CONCLAVE_STONE_ITEM.get();
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, terminal);
            ItemStack linked = linkedInfusion(player, RitualInfusion.BOUND_TOOL, Items.IRON_PICKAXE, terminal);
            ItemStack elsewhere = linked.copy();
            // A copy whose link names the nether at the terminal's position, so only the dimension
            // differs.
            elsewhere.set(ModRegistry.INFUSION_LINK.get(), GlobalPos.of(ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether")), terminal));
            // tools[i] breaks stones[i]; the linked stack is used first and last.
            List<ItemStack> tools = List.of(linked, RitualInfusion.BOUND_TOOL.applyTo(new ItemStack(Items.IRON_PICKAXE)), elsewhere, linked);
            for (int i = 0; i < stones.size(); i++) {
                // Power is drained right before the fourth break, so only that break meets an
                // unpowered grid.
                if (i == 3) {
                    leavePower(helper, terminal, 0);
                }
                player.setItemInHand(InteractionHand.MAIN_HAND, tools.get(i));
                player.gameMode.destroyBlock(stones.get(i));
            }
            // Exactly one stone reached ME, from the first break, and nothing lies beside that
            // stone's spot.
            helper.assertTrue(stored.get(AEItemKey.of(stone)) == 1 && droppedNear(helper, stones.getFirst(), stone).isEmpty(), "The linked tool's drop did not reach the grid");
            for (BlockPos pos : stones.subList(1, 4)) {
                helper.assertTrue(droppedNear(helper, pos, stone).size() == 1, "A drop that could not reach the grid left the world at " + pos);
            }
            helper.succeed();
        });
    }

    /** IN-5: a reaping blade's kill puts one soul into the linked grid and pays the strike power; with short power nothing is reaped. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void reapingBladeReapsASoulIntoTheGrid(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos terminal = new BlockPos(0, 1, 4);
        helper.setBlock(terminal, ModRegistry.RITUAL_TERMINAL.get());
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, terminal);
            IEnergyService energy = gridAt(helper, terminal).getEnergyService();
            player.setItemInHand(InteractionHand.MAIN_HAND, linkedInfusion(player, RitualInfusion.REAPING_BLADE, Items.IRON_PICKAXE, terminal));
            // The power is read before the kill, so the difference is the strike's cost alone.
            double before = energy.getStoredPower();
            infusionsKill(helper, player, new BlockPos(2, 1, 0));
            helper.assertTrue(stored.get(SoulKey.of(EntityType.ZOMBIE)) == 1, "The kill did not reap a soul");
            // The cost matches SoulCosts.strike for a zombie to within 0.01, which allows for
            // floating-point error.
            helper.assertTrue(Math.abs(before - energy.getStoredPower() - SoulCosts.strike(EntityType.ZOMBIE)) < 0.01, "The strike power was not paid");
            // Half the strike cost left: too little, so the second kill reaps nothing and takes no
            // power, leaving it above zero.
            leavePower(helper, terminal, SoulCosts.strike(EntityType.ZOMBIE) / 2);
            infusionsKill(helper, player, new BlockPos(-2, 1, 0));
            helper.assertTrue(stored.get(SoulKey.of(EntityType.ZOMBIE)) == 1 && energy.getStoredPower() > 0, "A soul was reaped on short power");
            helper.succeed();
        });
    }

    /**
     * Spawns a zombie at pos and kills it as the player. The death is asserted here, so a failed
     * kill shows as such rather than as a missing soul.
     */
    private static void infusionsKill(GameTestHelper helper, ServerPlayer player, BlockPos pos) {
        LivingEntity zombie = spawnMob(helper, EntityType.ZOMBIE, pos);
        killAsPlayer(helper, player, zombie);
        helper.assertTrue(zombie.isDeadOrDying(), "The zombie did not die");
    }

    /** IN-6: a linked soul aegis cheats death for its souls and starts its cooldown; unblockable damage, the cooldown, no link or too few souls let death proceed. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void soulAegisCheatsDeathForSouls(GameTestHelper helper) {
        BlockPos terminal = new BlockPos(0, 1, 4);
        helper.setBlock(terminal, ModRegistry.RITUAL_TERMINAL.get());
        // A private damage-type registry holds out_of_world, tagged to bypass invulnerability. It
        // gives a damage source the aegis must let through, without touching the level's own
        // registry.
        MappedRegistry<DamageType> types = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        Holder<DamageType> outOfWorld = types.register(ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace("out_of_world")), new DamageType("outOfWorld", 0));
        types.bindTag(DamageTypeTags.BYPASSES_INVULNERABILITY, List.of(outOfWorld.value()));
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, terminal);
            SoulKey soul = SoulKey.of(EntityType.ZOMBIE);
            // ME is filled with exactly one aegis payment of zombie souls.
            int price = RitualInfusions.aegisSouls();
            stored.add(soul, price);
            ServerPlayer saved = helper.makeMockServerPlayerInLevel();
            ServerPlayer voided = helper.makeMockServerPlayerInLevel();
            ServerPlayer unlinked = helper.makeMockServerPlayerInLevel();
            ServerPlayer poor = helper.makeMockServerPlayerInLevel();
            // saved, voided and poor wear linked aegises; unlinked wears one without a link.
            for (ServerPlayer player : List.of(saved, voided, poor)) {
                player.setItemSlot(EquipmentSlot.CHEST, linkedInfusion(player, RitualInfusion.SOUL_AEGIS, Items.SOUL_LANTERN, terminal));
            }
            unlinked.setItemSlot(EquipmentSlot.CHEST, RitualInfusion.SOUL_AEGIS.applyTo(new ItemStack(Items.SOUL_LANTERN)));
            // The bypassing damage goes first: voided dies and pays nothing, so the souls are
            // still all there for saved's fall.
            voided.hurtServer(helper.getLevel(), new DamageSource(outOfWorld, null, null), 1000);
            saved.hurtServer(helper.getLevel(), helper.getLevel().damageSources().fall(), 1000);
            // Saved survives the fall at exactly 1 health, while voided is dead.
            helper.assertTrue(voided.isDeadOrDying() && !saved.isDeadOrDying() && saved.getHealth() == 1.0F, "The aegis did not save from the fall alone");
            MobEffectInstance regeneration = saved.getEffect(MobEffects.REGENERATION);
            // Regeneration at amplifier 1 (level II) for 900 ticks, plus Absorption.
            helper.assertTrue(regeneration != null && regeneration.getAmplifier() == 1 && regeneration.getDuration() == 900 && saved.hasEffect(MobEffects.ABSORPTION),
                    "The saved player has not Regeneration II and Absorption");
            // The one payment took every soul.
            helper.assertTrue(stored.get(soul) == 0, "The aegis did not pay its souls");
            // Refilled to one payment, so it is the cooldown, not a lack of souls, that lets
            // saved's second fall kill.
            stored.add(soul, price);
            saved.hurtServer(helper.getLevel(), helper.getLevel().damageSources().fall(), 1000);
            unlinked.hurtServer(helper.getLevel(), helper.getLevel().damageSources().fall(), 1000);
            // One soul taken away leaves price - 1, one short of a payment, for poor.
            stored.remove(soul, 1);
            poor.hurtServer(helper.getLevel(), helper.getLevel().damageSources().fall(), 1000);
            helper.assertTrue(saved.isDeadOrDying() && unlinked.isDeadOrDying() && poor.isDeadOrDying(), "The aegis saved on cooldown, unlinked or without enough souls");
            // Still price - 1: neither the cooldown death nor the unlinked death nor the short one
            // paid.
            helper.assertTrue(stored.get(soul) == price - 1, "Souls were paid for a death that went ahead");
            helper.succeed();
        });
    }

    /** IN-7: a worn third-eye helm keeps a hidden Third Eye on; taken off, the helm's effect goes, but not one from elsewhere. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void thirdEyeHelmKeepsTheThirdEye(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setItemSlot(EquipmentSlot.HEAD, RitualInfusion.THIRD_EYE_HELM.applyTo(new ItemStack(Items.SOUL_LANTERN)));
        // At tick 25 the helm has had time to apply its effect; then it is taken off.
        helper.runAfterDelay(25, () -> {
            MobEffectInstance effect = player.getEffect(OccultismEffects.THIRD_EYE);
            helper.assertTrue(effect != null && effect.isAmbient() && !effect.showIcon(), "The helm gave no hidden Third Eye");
            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        });
        // By tick 50 the helm's effect must be gone; a Third Eye from another source is then added
        // for 1000 ticks.
        helper.runAfterDelay(50, () -> {
            helper.assertFalse(player.hasEffect(OccultismEffects.THIRD_EYE), "The helm's Third Eye stayed after it was taken off");
            player.addEffect(new MobEffectInstance(OccultismEffects.THIRD_EYE, 1000, 0));
        });
        // At tick 75 that effect from elsewhere must still be there, so the helm only removes its
        // own.
        helper.runAfterDelay(75, () -> {
            helper.assertTrue(player.hasEffect(OccultismEffects.THIRD_EYE), "A Third Eye from elsewhere was removed");
            helper.succeed();
        });
    }

    /** IN-8: ethereal boots take all fall damage away. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void etherealBootsCancelFallDamage(GameTestHelper helper) {
        ServerPlayer booted = helper.makeMockServerPlayerInLevel();
        ServerPlayer plain = helper.makeMockServerPlayerInLevel();
        booted.setItemSlot(EquipmentSlot.FEET, RitualInfusion.ETHEREAL_BOOTS.applyTo(new ItemStack(Items.SOUL_LANTERN)));
        for (ServerPlayer player : List.of(booted, plain)) {
            // Both fall 10 blocks with a multiplier of 1: the plain player loses health, the
            // booted one none.
            player.causeFallDamage(10, 1.0F, helper.getLevel().damageSources().fall());
        }
        helper.assertTrue(booted.getHealth() == booted.getMaxHealth() && plain.getHealth() < plain.getMaxHealth(), "The boots did not take the fall damage away");
        helper.succeed();
    }

    /** IN-9: a linked anima bow with no arrows on the player shoots an arrow taken from the grid; with none there it does not draw. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void animaBowShootsArrowsFromTheGrid(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos terminal = new BlockPos(0, 1, 4);
        helper.setBlock(terminal, ModRegistry.RITUAL_TERMINAL.get());
        AABB around = new AABB(player.blockPosition()).inflate(3);
        // A one-slot array holds the counter so the later lambdas can read what the tick-1 lambda
        // sets.
        KeyCounter[] stored = new KeyCounter[1];
        helper.runAfterDelay(1, () -> {
            stored[0] = powerGrid(helper, terminal);
            // One arrow in ME and none on the player, so the only arrow the bow can use is the
            // grid's.
            stored[0].add(AEItemKey.of(Items.ARROW), 1);
            ItemStack bow = linkedInfusion(player, RitualInfusion.ANIMA_BOW, Items.BOW, terminal);
            player.setItemInHand(InteractionHand.MAIN_HAND, bow);
            // Drawing starts only when an arrow can be found.
            helper.assertTrue(player.gameMode.useItem(player, helper.getLevel(), bow, InteractionHand.MAIN_HAND) == InteractionResult.SUCCESS,
                    "The bow was not drawn with an arrow in the grid");
        });
        // Drawn from tick 1 to tick 15, then released.
        helper.runAfterDelay(15, () -> {
            player.releaseUsingItem();
            helper.assertTrue(helper.getLevel().getEntitiesOfClass(Entity.class, around, entity -> entity.getType() == EntityType.ARROW).size() == 1, "No arrow was shot");
            helper.assertTrue(stored[0].get(AEItemKey.of(Items.ARROW)) == 0, "The arrow was not taken from the grid");
            // The grid's arrow is spent and the inventory has none, so a second draw returns FAIL.
            helper.assertTrue(player.gameMode.useItem(player, helper.getLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND) == InteractionResult.FAIL,
                    "The bow was drawn with no arrow anywhere");
            helper.succeed();
        });
    }

    /** IN-10: gathering greaves send what the player picks up to the grid, the remainder to the inventory; sneaking, a pickup delay or another's item are left alone. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void gatheringGreavesSendPickupsToTheGrid(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos terminal = new BlockPos(0, 1, 4);
        helper.setBlock(terminal, ModRegistry.RITUAL_TERMINAL.get());
        Item quartz = ModRegistry.SPIRIT_QUARTZ.get();
        KeyCounter[] stored = new KeyCounter[1];
        helper.runAfterDelay(1, () -> {
            stored[0] = powerGrid(helper, terminal);
            player.setItemSlot(EquipmentSlot.LEGS, linkedInfusion(player, RitualInfusion.GATHERING_GREAVES, Items.SOUL_LANTERN, terminal));
            // Five quartz are dropped on the player, with no pickup delay and no target.
            infusionsDrop(helper, player, 5, null, 0);
        });
        helper.runAfterDelay(3, () -> {
            // Two ticks later all five are in ME and none in the inventory.
            helper.assertTrue(stored[0].get(AEItemKey.of(quartz)) == 5 && infusionsHeld(player, quartz) == 0, "The pickup did not go to the grid");
            // While sneaking, the next pickup goes to the inventory instead.
            player.setShiftKeyDown(true);
            infusionsDrop(helper, player, 1, null, 0);
        });
        helper.runAfterDelay(5, () -> {
            player.setShiftKeyDown(false);
            helper.assertTrue(stored[0].get(AEItemKey.of(quartz)) == 5 && infusionsHeld(player, quartz) == 1, "A sneaking pickup did not go to the inventory");
            // A 100-tick pickup delay, and an item reserved for a random other UUID: neither may
            // be gathered.
            infusionsDrop(helper, player, 1, null, 100);
            infusionsDrop(helper, player, 1, UUID.randomUUID(), 0);
        });
        helper.runAfterDelay(8, () -> {
            helper.assertTrue(stored[0].get(AEItemKey.of(quartz)) == 5 && infusionsHeld(player, quartz) == 1, "A delayed or reserved item was gathered");
            // The two items left over are removed, so they are not picked up during the next step.
            helper.getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(player.blockPosition()).inflate(3)).forEach(Entity::discard);
            // Only 3 AE left: enough to send part of the next five to ME, with the rest going to
            // the inventory.
            leavePower(helper, terminal, 3);
            infusionsDrop(helper, player, 5, null, 0);
        });
        helper.runAfterDelay(10, () -> {
            // gathered is how many of the last five reached ME.
            long gathered = stored[0].get(AEItemKey.of(quartz)) - 5;
            // Held quartz minus the earlier sneaking one must be the remainder: 2 gathered means 3
            // more in the inventory, so 4 held.
            helper.assertTrue(gathered > 0 && gathered < 5 && infusionsHeld(player, quartz) - 1 == 5 - gathered, "The remainder did not go to the inventory");
            helper.succeed();
        });
    }

    /**
     * Sums every inventory stack of the item, across all the slots it is spread over.
     */
    private static int infusionsHeld(ServerPlayer player, Item item) {
        return inventoryStacks(player).stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /**
     * Drops a stack of quartz at the player's feet. A non-null target reserves the pickup for that
     * UUID, and the delay is in ticks.
     */
    private static void infusionsDrop(GameTestHelper helper, ServerPlayer player, int count, UUID target, int delay) {
        ItemEntity item = new ItemEntity(helper.getLevel(), player.getX(), player.getY(), player.getZ(), new ItemStack(ModRegistry.SPIRIT_QUARTZ.get(), count));
        item.setPickUpDelay(delay);
        item.setTarget(target);
        helper.getLevel().addFreshEntity(item);
    }

    /** SM-6, SM-10: the owner captures a tame spirit into an empty mill, places it, and breaking it drops its slots and the filled item. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void spiritMillCapturesPlacesAndKeepsItsSpirit(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // A tame foliot named Grinder, owned by the player, placed at (3.5, 1, 0.5).
        SpiritEntity spirit = machinesSpirit(helper, player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.SPIRIT_MILL_ITEM.get()));
        // Using the empty mill item on the owned spirit captures it and removes the entity.
        player.interactOn(spirit, InteractionHand.MAIN_HAND);
        // The hand now holds the filled mill that replaced the empty one.
        ItemStack filled = player.getMainHandItem();
        helper.assertTrue(spirit.isRemoved() && "Grinder".equals(SpiritMachineItem.spiritOf(filled).name()),
                "The mill item did not take the spirit: " + filled);
        helper.assertTrue(lastOverlay(player).equals("message.occultae.mill.captured"), "No capture message");
        BlockPos pos = new BlockPos(2, 1, 2);
        // Using the filled item on the spot places the mill; the block entity read back must carry
        // the spirit.
        useOn(player, filled, pos);
        SpiritMachineBlockEntity mill = helper.getBlockEntity(pos, SpiritMachineBlockEntity.class);
        helper.assertTrue(mill.spirit() != null && "Grinder".equals(mill.spirit().name()), "The placed mill has no spirit");
        // Three raw iron in an input slot, five ingots in output slot 1 and a celerity card, so
        // the break has something in every kind of slot.
        mill.input().setStackInSlot(0, new ItemStack(Items.RAW_IRON, 3));
        mill.output().setStackInSlot(1, new ItemStack(Items.IRON_INGOT, 5));
        mill.upgrades().setStackInSlot(0, new ItemStack(ModRegistry.CELERITY_CARD.get()));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        // A pickaxe break by the player, so the block drops its items and itself.
        player.gameMode.destroyBlock(pos);
        helper.assertItemEntityCountIs(Items.RAW_IRON, pos, 2, 3);
        helper.assertItemEntityCountIs(Items.IRON_INGOT, pos, 2, 5);
        helper.assertItemEntityCountIs(ModRegistry.CELERITY_CARD.get(), pos, 2, 1);
        ItemStack dropped = droppedNear(helper, pos, ModRegistry.SPIRIT_MILL_ITEM.get()).getFirst();
        // The dropped mill item carries a spirit equal to the one the block held.
        helper.assertTrue(mill.spirit().equals(SpiritMachineItem.spiritOf(dropped)), "The dropped mill lost its spirit");
        helper.succeed();
    }

    /** SM-6 checks: a non-owner or an untamed spirit gets mill.not_yours; a filled unit passes; a creative non-owner captures and keeps the empty unit. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void spiritCaptureNeedsTheOwnerOrCreative(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        ServerPlayer other = helper.makeMockServerPlayerInLevel();
        SpiritEntity tame = machinesSpirit(helper, owner);
        SpiritEntity wild = machinesSpirit(helper, null);
        Item mill = ModRegistry.SPIRIT_MILL_ITEM.get();
        // other tries the owner's tame spirit and owner tries the wild one; both are refused, and
        // the hand keeps an empty mill.
        for (ServerPlayer player : List.of(other, owner)) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(mill));
            player.interactOn(player == other ? tame : wild, InteractionHand.MAIN_HAND);
            helper.assertTrue(lastOverlay(player).equals("message.occultae.mill.not_yours")
                    && SpiritMachineItem.spiritOf(player.getMainHandItem()) == null, "Captured without being allowed");
        }
        // A mill already filled with a djinni returns PASS and does not touch the tame spirit.
        owner.setItemInHand(InteractionHand.MAIN_HAND, SpiritMachineItem.filled(mill, CapturedSpirit.ofTier(ChamberTier.DJINNI)));
        helper.assertTrue(owner.interactOn(tame, InteractionHand.MAIN_HAND) == InteractionResult.PASS,
                "A filled mill took a second spirit");
        // In creative the non-owner captures the tame spirit. The empty mill stays in hand and the
        // filled one lands in inventory slot 1.
        other.getAbilities().instabuild = true;
        other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(mill));
        other.interactOn(tame, InteractionHand.MAIN_HAND);
        // The wild spirit is still there; only the tame one was taken.
        helper.assertTrue(!wild.isRemoved() && tame.isRemoved() && SpiritMachineItem.spiritOf(other.getMainHandItem()) == null
                && SpiritMachineItem.spiritOf(other.getInventory().getItem(1)) != null, "Creative capture went wrong");
        helper.succeed();
    }

    /** SM-7: sneak-use with an empty hand releases the spirit above the machine, tamed to the releaser; one that cannot be made stays inside. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void spiritMachineReleasesItsSpiritToTheReleaser(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos pos = new BlockPos(2, 1, 2);
        // An Afrit furnace placed by the player at pos.
        SpiritMachineBlockEntity furnace = machinesPlace(helper, player, ModRegistry.SPIRIT_FURNACE_ITEM.get(), CapturedSpirit.ofTier(ChamberTier.AFRIT), pos);
        player.setShiftKeyDown(true);
        // Sneaking with an empty hand takes SpiritMachineBlock's release path.
        useOn(player, ItemStack.EMPTY, pos);
        // The freed spirit is looked for in the block space just above the machine.
        SpiritEntity freed = helper.getLevel().getEntitiesOfClass(SpiritEntity.class, new AABB(pos.above())).stream().findFirst().orElseThrow();
        helper.assertTrue(furnace.spirit() == null && freed.getType() == OccultismEntities.AFRIT.get() && freed.isTame()
                && player.getUUID().equals(CapturedSpirit.ownerOf(freed)), "The spirit was not released to the player");
        // A captured spirit whose type is a cow rather than a spirit, with an empty name;
        // releasing it must leave it in the machine.
        SpiritMachineBlockEntity stuck = machinesPlace(helper, player, ModRegistry.SPIRIT_FURNACE_ITEM.get(),
                new CapturedSpirit(Identifier.withDefaultNamespace("cow"), "", 0), pos.offset(4, 0, 0));
        player.setShiftKeyDown(true);
        useOn(player, ItemStack.EMPTY, stuck.getBlockPos());
        helper.assertTrue(stuck.spirit() != null, "A spirit that could not be made left the machine");
        helper.succeed();
    }

    /** SM-1, SM-2: a mill with a djinni pulls its filtered item from ME, shows WORKING and crushes it with the djinni's crusher settings into ME. */
    @GameTest(template = "empty", timeoutTicks = 60)
    public static void spiritMillCrushesFilteredItemsFromTheNetwork(GameTestHelper helper) {
        // One raw iron block crushes to 9 raw iron.
        machinesRecipe(helper, "crush", new CrushingRecipe(Ingredient.of(Items.RAW_IRON_BLOCK), new ItemStack(Items.RAW_IRON, 9), 200, 2, -1, false));
        // Two blocks in, 27 raw iron out: more than the plain 2 x 9 = 18, the difference the
        // djinni's crusher settings make.
        machinesRun(helper, ModRegistry.SPIRIT_MILL_ITEM.get(), CapturedSpirit.ofTier(ChamberTier.DJINNI),
                Map.of(Items.RAW_IRON_BLOCK, 2), Map.of(Items.RAW_IRON, 27));
    }

    /** SM-3: a furnace cooks by smelting, blasting, smoking and campfire recipes. */
    @GameTest(template = "empty", timeoutTicks = 120)
    public static void spiritFurnaceCooksEveryCookingKind(GameTestHelper helper) {
        // One recipe of each cooking kind, each on its own input.
        machinesRecipe(helper, "smelt", new SmeltingRecipe(Ingredient.of(Items.RAW_IRON), new ItemStack(Items.IRON_INGOT), 200));
        machinesRecipe(helper, "blast", new BlastingRecipe(Ingredient.of(Items.RAW_GOLD_BLOCK), new ItemStack(Items.GOLD_BLOCK), 100));
        machinesRecipe(helper, "smoke", new SmokingRecipe(Ingredient.of(Items.BEEF), new ItemStack(Items.COOKED_BEEF), 100));
        machinesRecipe(helper, "campfire", new CampfireCookingRecipe(Ingredient.of(Items.POTATO), new ItemStack(Items.BAKED_POTATO), 600));
        // One of each input goes in and one of each cooked result comes out.
        machinesRun(helper, ModRegistry.SPIRIT_FURNACE_ITEM.get(), CapturedSpirit.ofTier(ChamberTier.FOLIOT),
                Map.of(Items.RAW_IRON, 1, Items.RAW_GOLD_BLOCK, 1, Items.BEEF, 1, Items.POTATO, 1),
                Map.of(Items.IRON_INGOT, 1, Items.GOLD_BLOCK, 1, Items.COOKED_BEEF, 1, Items.BAKED_POTATO, 1));
    }

    /** SM-4: a crystallizer grows an Occultism crystallize recipe's result. */
    @GameTest(template = "empty", timeoutTicks = 60)
    public static void spiritCrystallizerGrowsCrystals(GameTestHelper helper) {
        // A small spirit-quartz bud grows into one spirit quartz.
        machinesRecipe(helper, "crystallize", new CrystallizeRecipe(Ingredient.of(ModRegistry.SMALL_SPIRIT_QUARTZ_BUD_ITEM.get()),
                new ItemStack(ModRegistry.SPIRIT_QUARTZ.get()), 400, -1, -1, false));
        // Three buds in, three spirit quartz out.
        machinesRun(helper, ModRegistry.SPIRIT_CRYSTALLIZER_ITEM.get(), CapturedSpirit.ofTier(ChamberTier.FOLIOT),
                Map.of(ModRegistry.SMALL_SPIRIT_QUARTZ_BUD_ITEM.get(), 3), Map.of(ModRegistry.SPIRIT_QUARTZ.get(), 3));
    }

    /** SM-5: a trader whose spirit has an otherstone-trader job makes that job's spirit trades (another job's trade is not made). */
    @GameTest(template = "empty", timeoutTicks = 60)
    public static void spiritTraderMakesItsJobsTrades(GameTestHelper helper) {
        // Two trades on the same input, a gold block: the emerald one for trader_otherstone and
        // the nether-star one for gambler.
        machinesRecipe(helper, "trade", new SpiritTradeRecipe(Ingredient.of(Items.GOLD_BLOCK), "occultism:trader_otherstone",
                new WeightedRecipeResult(new ItemStack(Items.EMERALD_BLOCK), 1)));
        machinesRecipe(helper, "gamble", new SpiritTradeRecipe(Ingredient.of(Items.GOLD_BLOCK), "occultism:gambler",
                new WeightedRecipeResult(new ItemStack(Items.NETHER_STAR), 1)));
        // Only the job's trade is made: two gold blocks give two emerald blocks, and machinesRun
        // fails on any nether star in ME.
        machinesRun(helper, ModRegistry.SPIRIT_TRADER_ITEM.get(), machinesJob("occultism:trader_otherstone"),
                Map.of(Items.GOLD_BLOCK, 2), Map.of(Items.EMERALD_BLOCK, 2));
    }

    /** SM-1 routing and cards: CHAIN hands the mill's result to the furnace beside it and its ingot goes to ME; EXTERNAL keeps results in the output slots; a card makes a job faster. */
    @GameTest(template = "empty", timeoutTicks = 80)
    public static void spiritMachinesRouteByOutputModeAndCardsSpeedThemUp(GameTestHelper helper) {
        // The chain: a raw gold block crushes to 2 raw iron, and each raw iron smelts to an ingot.
        machinesRecipe(helper, "chain_crush", new CrushingRecipe(Ingredient.of(Items.RAW_GOLD_BLOCK), new ItemStack(Items.RAW_IRON, 2), 200, -1, -1, false));
        machinesRecipe(helper, "chain_smelt", new SmeltingRecipe(Ingredient.of(Items.RAW_IRON), new ItemStack(Items.IRON_INGOT), 200));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        CapturedSpirit foliot = CapturedSpirit.ofTier(ChamberTier.FOLIOT);
        // Three foliot mills, 8 blocks apart, each powered on its own below.
        BlockPos chained = new BlockPos(0, 1, 0);
        BlockPos external = new BlockPos(8, 1, 0);
        BlockPos carded = new BlockPos(16, 1, 0);
        List<SpiritMachineBlockEntity> mills = new ArrayList<>();
        for (BlockPos pos : List.of(chained, external, carded)) {
            mills.add(machinesPlace(helper, player, ModRegistry.SPIRIT_MILL_ITEM.get(), foliot, pos));
        }
        // A furnace east of the first mill, the neighbour CHAIN hands its result to.
        machinesPlace(helper, player, ModRegistry.SPIRIT_FURNACE_ITEM.get(), foliot, chained.relative(Direction.EAST));
        // The second mill keeps its results in its output slots.
        mills.get(1).setOutputMode(SpiritMachineBlockEntity.OutputMode.EXTERNAL);
        // The third mill gets a celerity card, to be seen finishing first.
        mills.get(2).upgrades().setStackInSlot(0, new ItemStack(ModRegistry.CELERITY_CARD.get()));
        helper.runAfterDelay(1, () -> {
            List<KeyCounter> stored = new ArrayList<>();
            for (SpiritMachineBlockEntity mill : mills) {
                stored.add(powerGrid(helper, mill.getBlockPos()));
                mill.input().setStackInSlot(0, new ItemStack(Items.RAW_GOLD_BLOCK));
            }
            // By tick 7 only the carded mill has put its 2 raw iron into ME, while the chained
            // mill's storage is still empty.
            helper.runAfterDelay(6, () -> helper.assertTrue(stored.get(2).get(AEItemKey.of(Items.RAW_IRON)) == 2
                    && stored.get(0).isEmpty(), "The card did not speed the mill up"));
            helper.succeedWhen(() -> {
                // The chained result ends as two ingots in ME and no raw iron.
                helper.assertTrue(stored.get(0).get(AEItemKey.of(Items.IRON_INGOT)) == 2 && stored.get(0).get(AEItemKey.of(Items.RAW_IRON)) == 0,
                        "The chained furnace did not smelt the mill's result into ME");
                // EXTERNAL left both raw iron in output slot 0 and nothing in ME.
                helper.assertTrue(stored.get(1).isEmpty() && mills.get(1).output().getStackInSlot(0).getCount() == 2,
                        "EXTERNAL did not keep the result in the output slots");
            });
        });
    }

    /** SM-1 checks: offline, no spirit, wrong spirit (a trader whose spirit has another job), disabled, output full, no power, no input. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void spiritMachinesReportTheirProblems(GameTestHelper helper) {
        machinesRecipe(helper, "problem_crush", new CrushingRecipe(Ingredient.of(Items.SOUL_LANTERN), new ItemStack(Items.RAW_IRON), 200, -1, -1, false));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        CapturedSpirit foliot = CapturedSpirit.ofTier(ChamberTier.FOLIOT);
        Item mill = ModRegistry.SPIRIT_MILL_ITEM.get();
        List<SpiritMachineBlockEntity> machines = new ArrayList<>();
        // Seven machines, 4 blocks apart: 0 offline, 1 no spirit, 2 a trader with a crusher job, 3
        // disabled, 4 output full, 5 short power, 6 empty input. Every machine but the last gets 8
        // lanterns.
        for (int i = 0; i < 7; i++) {
            machines.add(machinesPlace(helper, player, i == 2 ? ModRegistry.SPIRIT_TRADER_ITEM.get() : mill,
                    i == 1 ? null : i == 2 ? machinesJob("occultism:crusher_foliot") : foliot,
                    new BlockPos(i * 4, 1, 0)));
            machines.get(i).input().setStackInSlot(0, i == 6 ? ItemStack.EMPTY : new ItemStack(Items.SOUL_LANTERN, 8));
        }
        machines.get(3).setEnabled(false);
        machines.get(4).setOutputMode(SpiritMachineBlockEntity.OutputMode.EXTERNAL);
        // Every output slot is filled with 64 arrows, leaving no room for a result.
        for (int slot = 0; slot < SpiritMachineBlockEntity.OUTPUT_SLOTS; slot++) {
            machines.get(4).output().setStackInSlot(slot, new ItemStack(Items.ARROW, 64));
        }
        helper.runAfterDelay(1, () -> {
            // Machine 0 is never powered, so it reports offline.
            for (int i = 1; i < 7; i++) {
                powerGrid(helper, machines.get(i).getBlockPos());
            }
            // 30 AE left on machine 5's grid, which the test expects to be too little to start.
            leavePower(helper, machines.get(5).getBlockPos(), 30);
            helper.runAfterDelay(2, () -> {
                int[] expected = {SpiritMachineBlockEntity.PROBLEM_OFFLINE, SpiritMachineBlockEntity.PROBLEM_NO_SPIRIT,
                        SpiritMachineBlockEntity.PROBLEM_WRONG_SPIRIT, SpiritMachineBlockEntity.PROBLEM_DISABLED,
                        SpiritMachineBlockEntity.PROBLEM_OUTPUT_FULL, SpiritMachineBlockEntity.PROBLEM_NO_POWER,
                        SpiritMachineBlockEntity.PROBLEM_NO_INPUT};
                for (int i = 0; i < 7; i++) {
                    helper.assertTrue(machines.get(i).problem() == expected[i], "Machine " + i + " shows problem " + machines.get(i).problem());
                    // None of them ran: each still has its 8 lanterns, and the last has none.
                    helper.assertTrue(machines.get(i).input().getStackInSlot(0).getCount() == (i == 6 ? 0 : 8), "Machine " + i + " worked");
                }
                helper.succeed();
            });
        });
    }

    /** SM-8: a pipe inserts a processable item into an input slot and extracts from an output slot, in a transaction. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void spiritMachinePipesFillInputsAndEmptyOutputs(GameTestHelper helper) {
        SpiritMachineBlockEntity furnace = machinesFurnace(helper, "pipe_smelt", Items.BEEF, Items.COOKED_BEEF);
        BlockPos pos = furnace.getBlockPos();
        // Four cooked beef in output slot 0, for the extraction.
        furnace.output().setStackInSlot(0, new ItemStack(Items.COOKED_BEEF, 4));
        helper.runAfterDelay(1, () -> {
            powerGrid(helper, pos);
            // A pipe on the top face.
            ResourceHandler<ItemResource> pipe = pipeAt(helper, pos, Direction.UP);
            // Five beef go into slot 0; taking 3 through slot 3 leaves output slot 0 with 1 of its
            // 4, so handler slot 3 is the first output slot.
            helper.assertTrue(machinesMove(pipe, 0, Items.BEEF, 5, true) == 5 && machinesMove(pipe, 3, Items.COOKED_BEEF, 3, false) == 3,
                    "The pipe did not move items");
            helper.assertTrue(furnace.input().getStackInSlot(0).is(Items.BEEF) && furnace.output().getStackInSlot(0).getCount() == 1,
                    "The machine's slots did not change");
            helper.succeed();
        });
    }

    /** SM-8 checks: no insert while offline or disabled, of unprocessable items or into output slots; no extract from input slots; an aborted transaction changes nothing. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void spiritMachinePipesAreRefusedOutsideTheRules(GameTestHelper helper) {
        SpiritMachineBlockEntity furnace = machinesFurnace(helper, "pipe_rules_smelt", Items.POTATO, Items.BAKED_POTATO);
        BlockPos pos = furnace.getBlockPos();
        // Two potatoes in input slot 1, for the extract refusal below.
        furnace.input().setStackInSlot(1, new ItemStack(Items.POTATO, 2));
        helper.runAfterDelay(1, () -> {
            ResourceHandler<ItemResource> pipe = pipeAt(helper, pos, Direction.UP);
            // No powerGrid yet, so the furnace is offline and refuses input.
            helper.assertTrue(machinesMove(pipe, 0, Items.POTATO, 1, true) == 0, "An offline furnace took input");
            powerGrid(helper, pos);
            furnace.setEnabled(false);
            helper.assertTrue(machinesMove(pipe, 0, Items.POTATO, 1, true) == 0, "A disabled furnace took input");
            furnace.setEnabled(true);
            // Input slots can be filled by a pipe but never emptied by one.
            helper.assertTrue(machinesMove(pipe, 1, Items.POTATO, 1, false) == 0, "Extracted from an input slot");
            // An arrow has no cooking recipe, and slot 3 is an output slot: both inserts are
            // refused.
            helper.assertTrue(machinesMove(pipe, 0, Items.ARROW, 1, true) == 0 && machinesMove(pipe, 3, Items.POTATO, 1, true) == 0,
                    "Inserted an unprocessable item or into an output slot");
            // The transaction is closed without commit, so the try block's end rolls the insert
            // back.
            try (Transaction transaction = Transaction.open(null)) {
                pipe.insert(0, ItemResource.of(new ItemStack(Items.POTATO)), 1, transaction);
            }
            helper.assertTrue(furnace.input().getStackInSlot(0).isEmpty(), "An aborted insert stayed");
            helper.succeed();
        });
    }

    /** SM-9: a memory card copies a mill's settings with sneak-use and pastes them onto another mill; on a furnace it says INVALID_MACHINE. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void spiritMachineSettingsTravelOnAMemoryCard(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        CapturedSpirit foliot = CapturedSpirit.ofTier(ChamberTier.FOLIOT);
        SpiritMachineBlockEntity source = machinesPlace(helper, player, ModRegistry.SPIRIT_MILL_ITEM.get(), foliot, new BlockPos(0, 1, 2));
        SpiritMachineBlockEntity target = machinesPlace(helper, player, ModRegistry.SPIRIT_MILL_ITEM.get(), foliot, new BlockPos(2, 1, 2));
        SpiritMachineBlockEntity furnace = machinesPlace(helper, player, ModRegistry.SPIRIT_FURNACE_ITEM.get(), foliot, new BlockPos(4, 1, 2));
        // The source mill's settings to copy: a filter in slot 4, NETWORK output and an epiphany
        // card in upgrade slot 1.
        source.setFilter(4, new ItemStack(Items.RAW_IRON_BLOCK));
        source.setOutputMode(SpiritMachineBlockEntity.OutputMode.NETWORK);
        source.upgrades().setStackInSlot(1, new ItemStack(ModRegistry.EPIPHANY_CARD.get()));
        ItemStack card = new ItemStack(AEItems.MEMORY_CARD);
        // A sneak-use with the memory card copies the settings.
        player.setShiftKeyDown(true);
        useOn(player, card, source.getBlockPos());
        player.setShiftKeyDown(false);
        // An epiphany card in the inventory pays for the copied card. Inventory.add puts it in
        // slot 1, the first empty one, since the memory card fills the selected slot 0.
        player.getInventory().add(new ItemStack(ModRegistry.EPIPHANY_CARD.get()));
        useOn(player, card, target.getBlockPos());
        // The paste installed the card and emptied slot 1.
        helper.assertTrue(lastOverlay(player).equals("chat.ae2.SettingsLoaded") && target.filter().getStackInSlot(4).is(Items.RAW_IRON_BLOCK)
                && target.outputMode() == SpiritMachineBlockEntity.OutputMode.NETWORK
                && target.upgrades().getStackInSlot(1).is(ModRegistry.EPIPHANY_CARD.get())
                && player.getInventory().getItem(1).isEmpty(), "The settings were not pasted");
        // A mill's settings on a furnace are refused as InvalidMachine, and the filter stays
        // empty.
        useOn(player, card, furnace.getBlockPos());
        helper.assertTrue(lastOverlay(player).equals("chat.ae2.InvalidMachine") && furnace.filter().getStackInSlot(4).isEmpty(),
                "A mill's settings went onto a furnace: " + lastOverlay(player) + furnace.filter().getStackInSlot(4));
        helper.succeed();
    }

    /**
     * Places the machine with the spirit on a powered grid whose ME storage holds the inputs, filters them (NETWORK
     * output), and succeeds once ME holds exactly the results while the block shows WORKING.
     */
    private static void machinesRun(GameTestHelper helper, Item item, CapturedSpirit spirit, Map<Item, Integer> inputs, Map<Item, Integer> results) {
        // Every run uses the same spot, so one test per machine kind has the template to itself.
        BlockPos pos = new BlockPos(2, 1, 2);
        SpiritMachineBlockEntity machine = machinesPlace(helper, helper.makeMockServerPlayerInLevel(), item, spirit, pos);
        machine.setOutputMode(SpiritMachineBlockEntity.OutputMode.NETWORK);
        // Filter slots are filled in the map's iteration order, one input per slot from slot 0.
        int slot = 0;
        for (Item input : inputs.keySet()) {
            machine.setFilter(slot++, new ItemStack(input));
        }
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, pos);
            // The inputs go into ME only after power is up, so the machine can pull them as soon
            // as its grid is live.
            inputs.forEach((input, count) -> stored.add(AEItemKey.of(input), count));
            helper.succeedWhen(() -> {
                // Every key ME holds must match its expected result count, so leftover inputs or
                // stray outputs (expected 0) fail.
                for (var entry : stored) {
                    helper.assertTrue(entry.getLongValue() == results.getOrDefault(((AEItemKey) entry.getKey()).getItem(), 0), "ME holds " + stored);
                }
                // And every expected result must be there in full.
                results.forEach((result, count) -> helper.assertTrue(stored.get(AEItemKey.of(result)) == count, "ME holds " + stored));
                // WORKING must still be on at the moment the results are checked.
                helper.assertTrue(helper.getBlockState(pos).getValue(SpiritMachineBlock.WORKING), "The machine does not show WORKING");
            });
        });
    }

    /**
     * Places a machine by a player's use on pos and returns its block entity. A null spirit places
     * an empty machine item; otherwise the item is filled with the spirit first.
     */
    private static SpiritMachineBlockEntity machinesPlace(GameTestHelper helper, ServerPlayer player, Item item, CapturedSpirit spirit, BlockPos pos) {
        useOn(player, spirit == null ? new ItemStack(item) : SpiritMachineItem.filled(item, spirit), pos);
        return helper.getBlockEntity(pos, SpiritMachineBlockEntity.class);
    }

    /** Registers the smelting recipe and places a Foliot furnace at (2, 1, 2). */
    private static SpiritMachineBlockEntity machinesFurnace(GameTestHelper helper, String recipe, Item input, Item result) {
        machinesRecipe(helper, recipe, new SmeltingRecipe(Ingredient.of(input), new ItemStack(result), 200));
        return machinesPlace(helper, helper.makeMockServerPlayerInLevel(), ModRegistry.SPIRIT_FURNACE_ITEM.get(), CapturedSpirit.ofTier(ChamberTier.FOLIOT),
                new BlockPos(2, 1, 2));
    }

    /**
     * Makes a foliot named Grinder at (3.5, 1, 0.5) and adds it to the level. It is tamed only
     * when an owner is given, so a null owner gives a wild spirit.
     */
    private static SpiritEntity machinesSpirit(GameTestHelper helper, ServerPlayer owner) {
        SpiritEntity spirit = OccultismEntities.FOLIOT.get().create(helper.getLevel(), EntitySpawnReason.COMMAND);
        spirit.setPos(3.5, 1, 0.5);
        spirit.setCustomName(Component.literal("Grinder"));
        if (owner != null) {
            spirit.tame(owner);
        }
        helper.getLevel().addFreshEntity(spirit);
        return spirit;
    }

    /**
     * A foliot-typed captured spirit with an empty name, zero, an empty tag and the given job, for
     * the machines that look at the spirit's job.
     */
    private static CapturedSpirit machinesJob(String job) {
        return new CapturedSpirit(BuiltInRegistries.ENTITY_TYPE.getKey(OccultismEntities.FOLIOT.get()), "", 0, new CompoundTag(), job);
    }

    /**
     * Machine recipe ids all go under occultae:machines_ plus the name.
     */
    private static void machinesRecipe(GameTestHelper helper, String name, Recipe<?> recipe) {
        addRecipe(helper.getLevel(), Identifier.fromNamespaceAndPath("occultae", "machines_" + name), recipe);
    }

    /** Inserts (or extracts) the items through the handler's slot in a committed transaction; returns how many moved. */
    private static int machinesMove(ResourceHandler<ItemResource> handler, int slot, Item item, int amount, boolean insert) {
        // The move is committed before returning, so it sticks; the count is what the handler
        // reports as moved.
        try (Transaction transaction = Transaction.open(null)) {
            ItemResource resource = ItemResource.of(new ItemStack(item));
            int moved = insert ? handler.insert(slot, resource, amount, transaction) : handler.extract(slot, resource, amount, transaction);
            transaction.commit();
            return moved;
        }
    }

    /**
     * The chamber tests' outside data as Occultism's datapack and Modonomicon give it, then the end of a data reload
     * (public: the chamber screen's JUnit test uses it too). Pentacles: craft_foliot 4 anima glyphs and 2 conclave
     * stones; craft_djinni and resurrect_spirit 1 stone; the summon ladder to summon_unbound_afrit and
     * contact_wild_spirit empty.
     */
    public static void chamberData(ServerLevel level) {
        Block glyph = ModRegistry.CHALK_GLYPH_ANIMA.get();
        Block stone = ModRegistry.CONCLAVE_STONE.get();
        // craft_foliot gets six blocks in a row, four glyphs then two stones, which a Foliot
        // chamber needs to embed.
        chamberPentacle("craft_foliot", glyph, glyph, glyph, glyph, stone, stone);
        chamberPentacle("craft_djinni", stone);
        chamberPentacle("resurrect_spirit", stone);
        // Empty pentacles for the summon ladder, so those rituals exist with nothing to build.
        for (String empty : List.of("summon_foliot", "summon_djinni", "summon_unbound_afrit", "contact_wild_spirit")) {
            chamberPentacle(empty);
        }
        Item lamp = OccultismItems.MINER_FOLIOT_UNSPECIALIZED.get();
        Item gold = Items.GOLD_BLOCK;
        // Arguments: name, pentacle, type, result, activation, summon, catalyst, then ingredients.
        // Here an arrow plus two gold blocks make a nether star on craft_foliot.
        chamberRitual(level, "star", "craft_foliot", "craft", Items.NETHER_STAR, Items.ARROW, null, null, gold, gold);
        // The emerald ritual is on craft_djinni, which a Foliot chamber has not unlocked.
        chamberRitual(level, "emerald", "craft_djinni", "craft", Items.EMERALD_BLOCK, Items.ARROW, null, null, gold);
        // A repair ritual whose result and activation are both the Foliot lamp.
        chamberRitual(level, "lamp", "craft_foliot", "repair", lamp, lamp, null, null, gold);
        // A resurrect_spirit craft with a soul-lantern catalyst.
        chamberRitual(level, "brewing_stand", "resurrect_spirit", "craft", Items.BREWING_STAND, Items.ARROW, null, Items.SOUL_LANTERN, gold);
        // A summon_wild ritual that summons a blaze, for the chamber's pre-ritual hand-over.
        chamberRitual(level, "unbound_afrit", "summon_unbound_afrit", "summon_wild", Items.BOW, Items.ARROW, EntityType.BLAZE, Items.SOUL_LANTERN, gold, gold);
        chamberRecipe(level, "chamber_fire", new SpiritFireRecipe(Ingredient.of(Items.RAW_GOLD_BLOCK), new ItemStack(Items.RAW_IRON_BLOCK)));
        // A fire recipe with an empty result, which the chamber must not offer as a pattern.
        chamberRecipe(level, "chamber_fire_empty", new SpiritFireRecipe(Ingredient.of(Items.RAW_IRON_BLOCK), ItemStack.EMPTY));
        // Announces the end of a data reload, so the code listening for it rebuilds from the
        // recipes and pentacles above.
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
    }

    /** An Occultism pentacle with the blocks given in a row. */
    private static void chamberPentacle(String path, Block... blocks) {
        // Block i goes at offset (i, 0, 0); with no blocks the pentacle is empty.
        Map<BlockPos, Block> layout = new HashMap<>();
        for (int i = 0; i < blocks.length; i++) {
            layout.put(new BlockPos(i, 0, 0), blocks[i]);
        }
        pentacle(occultism(path), layout);
    }

    /**
     * Registers an Occultism ritual under occultae:chamber_ plus the name, with a duration of 1; a
     * null summon or catalyst means none.
     */
    private static void chamberRitual(ServerLevel level, String name, String pentacle, String type, Item result, Item activation,
            EntityType<?> summon, Item catalyst, Item... ingredients) {
        chamberRecipe(level, "chamber_" + name, new RitualRecipe(occultism(pentacle), occultism(type), new ItemStack(result),
                Arrays.stream(ingredients).map(Ingredient::of).toList(), Ingredient.of(activation), 1, summon, null, "",
                catalyst == null ? null : Ingredient.of(catalyst)));
    }

    /**
     * Chamber recipes go under the occultae namespace.
     */
    private static void chamberRecipe(ServerLevel level, String name, Recipe<?> recipe) {
        addRecipe(level, Identifier.fromNamespaceAndPath("occultae", name), recipe);
    }

    /** A chamber of the tier at (0, 1, 0), on the chamber data. */
    private static BlockPos chamberAt(GameTestHelper helper, ChamberTier tier) {
        // The chamber data is registered on each call, so every chamber test starts with the same
        // rituals and pentacles.
        chamberData(helper.getLevel());
        BlockPos pos = new BlockPos(0, 1, 0);
        helper.setBlock(pos, ModRegistry.RITUAL_CHAMBERS.get(tier).get());
        return pos;
    }

    /**
     * Fails the test if the block at pos is not a chamber.
     */
    private static RitualChamberBlockEntity chamber(GameTestHelper helper, BlockPos pos) {
        return helper.getBlockEntity(pos, RitualChamberBlockEntity.class);
    }

    /** What AE2 pushes into: the crafting provider service of the machine's node. */
    private static ICraftingProvider chamberProvider(GameTestHelper helper, BlockPos pos) {
        return chamber(helper, pos).getGridNode(null).getService(ICraftingProvider.class);
    }

    /**
     * The first pattern whose primary output is the key; orElseThrow fails the test if the chamber
     * offers none.
     */
    private static IPatternDetails chamberPattern(GameTestHelper helper, BlockPos pos, AEKey output) {
        return chamberProvider(helper, pos).getAvailablePatterns().stream()
                .filter(pattern -> pattern.getPrimaryOutput().what().equals(output)).findFirst().orElseThrow();
    }

    /** Plans and submits a crafting job for the key as a terminal request would; whether it started. */
    private static boolean chamberCraft(GameTestHelper helper, BlockPos pos, AEKey what, long amount) {
        // The request comes from the chamber itself as a machine source.
        return requestCraft(helper, gridAt(helper, pos), IActionSource.ofMachine(chamber(helper, pos)), what, amount);
    }

    /**
     * A one-key counter holding count of the item, for the input slots of a pushPattern call.
     */
    private static KeyCounter chamberKeys(Item item, int count) {
        KeyCounter counter = new KeyCounter();
        counter.add(AEItemKey.of(item), count);
        return counter;
    }

    /** The chamber's status lines, as its screen and Jade show them. */
    private static String chamberStatus(GameTestHelper helper, BlockPos pos) {
        // The lines are joined into one string so the asserts can look for a sentence with
        // contains.
        return chamber(helper, pos).screenStatus().stream().map(line -> line.getString()).toList().toString();
    }

    /** The player uses the stack in its main hand on the block (an empty hand opens the chamber's menu). */
    private static void chamberUse(ServerPlayer player, BlockPos pos, Item item, int count) {
        // new ItemStack(Items.AIR, 0) is empty, so that call is the empty-hand use that opens the
        // menu.
        useOn(player, new ItemStack(item, count), pos);
    }

    /**
     * Sums the item across every storage slot, since one material may fill more than one slot.
     */
    private static int chamberCount(RitualChamberBlockEntity chamber, Item item) {
        int count = 0;
        for (int slot = 0; slot < chamber.storage().getSlots(); slot++) {
            count += chamber.storage().getStackInSlot(slot).is(item) ? chamber.storage().getStackInSlot(slot).getCount() : 0;
        }
        return count;
    }

    /** CH-1, CH-2, CH-3: a Foliot chamber offers its unlocked rituals only; a job pushes one, paid up front, and its output reaches ME. */
    @GameTest(template = "empty", timeoutTicks = 60)
    public static void chamberRunsAnUnlockedRitualForACraftingJob(GameTestHelper helper) {
        BlockPos pos = chamberAt(helper, ChamberTier.FOLIOT);
        helper.runAfterDelay(1, () -> {
            // One CPU with four co-processors.
            KeyCounter stored = powerGrid(helper, pos, 4);
            // Exactly the star ritual's inputs: one arrow and two gold blocks.
            stored.add(AEItemKey.of(Items.ARROW), 1);
            stored.add(AEItemKey.of(Items.GOLD_BLOCK), 2);
            Grid grid = gridAt(helper, pos);
            // The emerald ritual is on craft_djinni, a pentacle the Foliot chamber has not
            // unlocked.
            helper.assertFalse(grid.getCraftingService().isCraftable(AEItemKey.of(Items.EMERALD_BLOCK)), "locked ritual offered");
            double power = grid.getEnergyService().getStoredPower();
            // pushPatterns returns how many patterns AE2 pushed: one.
            helper.assertTrue(chamberCraft(helper, pos, AEItemKey.of(Items.NETHER_STAR), 1) && grid.pushPatterns() == 1, "not pushed");
            // Power fell by exactly 1000 AE at the push, before the ritual ran.
            helper.assertTrue(power - grid.getEnergyService().getStoredPower() == 1000, "power not paid");
            // The inputs left ME when the pattern was pushed.
            helper.assertTrue(stored.get(AEItemKey.of(Items.GOLD_BLOCK)) == 0, "inputs left in ME");
            helper.succeedWhen(() -> helper.assertTrue(stored.get(AEItemKey.of(Items.NETHER_STAR)) == 1, "no output in ME"));
        });
    }

    /** CH-3, CH-8 refusals: no co-processors (no_coprocessors); short power (no_power, nothing taken); full; evolving while a ritual runs. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void chamberRefusesPushesAndEvolvingItCannotDo(GameTestHelper helper) {
        BlockPos pos = chamberAt(helper, ChamberTier.FOLIOT);
        helper.runAfterDelay(1, () -> {
            // No CPU values, so the grid has no co-processors at all.
            powerGrid(helper, pos);
            var energy = gridAt(helper, pos).getEnergyService();
            ICraftingProvider provider = chamberProvider(helper, pos);
            IPatternDetails star = chamberPattern(helper, pos, AEItemKey.of(Items.NETHER_STAR));
            // One counter per pattern input: the arrow, then the two gold blocks.
            KeyCounter[] inputs = {chamberKeys(Items.ARROW, 1), chamberKeys(Items.GOLD_BLOCK, 2)};
            // assertFalse over the OR checks both things: the push was refused, and the status
            // names the missing co-processors.
            helper.assertFalse(provider.pushPattern(star, inputs) || !chamberStatus(helper, pos).contains("No crafting coprocessors in the network."), "no co-processors");
            gridAt(helper, pos).addCpu(1);
            // 500 AE left, half the 1000 a ritual costs.
            leavePower(helper, pos, 500);
            helper.assertFalse(provider.pushPattern(star, inputs) || !chamberStatus(helper, pos).contains("Not enough power (needs 1000 AE)."), "short power");
            // Still 500 AE and nothing running: the refusal took nothing.
            helper.assertTrue(energy.getStoredPower() == 500 && chamber(helper, pos).runningCount() == 0, "short power took something");
            energy.injectAEPower(10_000, Actionable.MODULATE);
            // The first push runs and the second is refused, so the chamber holds one ritual at a
            // time.
            helper.assertTrue(provider.pushPattern(star, inputs) && !provider.pushPattern(star, inputs), "capacity of 1 not kept");
            ServerPlayer player = helper.makeMockServerPlayerInLevel();
            // Materials go in, then an empty hand opens the menu; evolving is still refused while
            // the star ritual runs.
            chamberUse(player, pos, ModRegistry.CONCLAVE_STONE_ITEM.get(), 1);
            chamberUse(player, pos, OccultismBlocks.SACRIFICIAL_BOWL_ITEM.get(), 8);
            chamberUse(player, pos, Items.AIR, 0);
            helper.assertFalse(pressMenuButton(player, RitualChamberMenu.BUTTON_EVOLVE), "evolved with a ritual running");
            helper.succeed();
        });
    }

    /**
     * CH-4: worn lamps in ME get a repair pattern per lamp type and an exact one for a lamp with its own components,
     * from whichever of the pentacle's repair rituals mends it; both jobs deliver.
     */
    @GameTest(template = "empty", timeoutTicks = 140)
    public static void chamberRepairsWornLampsSeenInME(GameTestHelper helper) {
        // Adds Occultism's Djinni repair ritual on the same craft_foliot pentacle.
        djinniRepairRitual(helper.getLevel());
        BlockPos pos = chamberAt(helper, ChamberTier.FOLIOT);
        ItemStack worn = new ItemStack(OccultismItems.MINER_FOLIOT_UNSPECIALIZED.get());
        // Damage 30, so the lamp counts as worn.
        worn.setDamageValue(30);
        ItemStack glinting = worn.copy();
        // The glint override is a component the plain worn lamp lacks, so this lamp needs an exact
        // pattern of its own.
        glinting.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        ItemStack glintingDjinni = new ItemStack(OccultismItems.MINER_DJINNI_ORES.get());
        glintingDjinni.setDamageValue(30);
        glintingDjinni.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        // The keys the repaired lamps will have, worked out before anything is in ME.
        AEItemKey fresh = RitualPatternDetails.repairedKey(worn, helper.getLevel());
        AEItemKey exact = RitualPatternDetails.repairedKey(glinting, helper.getLevel());
        AEItemKey exactDjinni = RitualPatternDetails.repairedKey(glintingDjinni, helper.getLevel());
        helper.runAfterDelay(1, () -> {
            // Two CPUs with one co-processor each, so the two repair jobs can run side by side.
            KeyCounter stored = powerGrid(helper, pos, 1, 1);
            stored.add(AEItemKey.of(worn), 1);
            stored.add(AEItemKey.of(glinting), 1);
            stored.add(AEItemKey.of(glintingDjinni), 1);
            stored.add(AEItemKey.of(Items.GOLD_BLOCK), 2);
            // seen on the next pattern scan, at tick 100
            helper.runAfterDelay(100, () -> {
                // Two exact patterns: the glinting Foliot lamp and the glinting Djinni one, the
                // latter from the Djinni repair ritual.
                List<AEKey> exacts = chamberProvider(helper, pos).getAvailablePatterns().stream().map(pattern -> pattern.getPrimaryOutput().what())
                        .filter(what -> what.equals(exact) || what.equals(exactDjinni)).toList();
                helper.assertTrue(exacts.size() == 2 && exacts.containsAll(List.of(exact, exactDjinni)), "not one exact repair for each lamp: " + exacts);
                helper.assertTrue(chamberCraft(helper, pos, fresh, 1) && chamberCraft(helper, pos, exact, 1), "no repair jobs");
                // Both jobs pushed in one pushPatterns call.
                helper.assertTrue(gridAt(helper, pos).pushPatterns() == 2, "repairs not pushed");
                helper.succeedWhen(() -> helper.assertTrue(stored.get(fresh) == 1 && stored.get(exact) == 1, "lamps not repaired"));
            });
        });
    }

    /** CH-5: a soul type in ME gets a fill pattern; a job fills an empty gem at once, paying no power; an untiered chamber refuses. */
    @GameTest(template = "empty", timeoutTicks = 140)
    public static void chamberFillsSoulGemsForSoulsInME(GameTestHelper helper) {
        BlockPos pos = chamberAt(helper, ChamberTier.FOLIOT);
        // An untiered chamber east of it, for the refusal.
        helper.setBlock(pos.relative(Direction.EAST), ModRegistry.RITUAL_CHAMBERS.get(ChamberTier.EMPTY).get());
        // The soul-gem patterns are switched on only until the scan; the option is turned off
        // before the asserts.
        Config.CHAMBER_SOUL_GEM_PATTERNS.set(true);
        AEItemKey filled = SoulGemFillPattern.filledGem(EntityType.COW);
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, pos, 1);
            stored.add(SoulKey.of(EntityType.COW), 1);
            stored.add(SoulGemFillPattern.emptyGem(), 1);
            helper.runAfterDelay(100, () -> {
                // Turned off first, so later tests run with it off whatever the asserts below do.
                Config.CHAMBER_SOUL_GEM_PATTERNS.set(false);
                IPatternDetails fill = chamberPattern(helper, pos, filled);
                // The untiered chamber refuses the fill pattern even with no inputs to check.
                helper.assertFalse(chamberProvider(helper, pos.relative(Direction.EAST)).pushPattern(fill, new KeyCounter[0]), "untiered chamber filled");
                var energy = gridAt(helper, pos).getEnergyService();
                double power = energy.getStoredPower();
                helper.assertTrue(chamberCraft(helper, pos, filled, 1) && gridAt(helper, pos).pushPatterns() == 1, "fill not pushed");
                // Stored power is unchanged: a fill costs no AE.
                helper.assertTrue(energy.getStoredPower() == power, "a fill took power");
                helper.succeedWhen(() -> helper.assertTrue(stored.get(filled) == 1 && stored.get(SoulKey.of(EntityType.COW)) == 0, "no filled gem in ME"));
            });
        });
    }

    /** CH-6: spirit-fire recipes with a result are patterns; a job for three pays the per-item power three times and delivers; short power gives no_power. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void chamberBurnsItemsInSpiritFireForAE2(GameTestHelper helper) {
        BlockPos pos = chamberAt(helper, ChamberTier.FOLIOT);
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, pos, 1);
            // Three raw gold blocks, for three burns.
            stored.add(AEItemKey.of(Items.RAW_GOLD_BLOCK), 3);
            var energy = gridAt(helper, pos).getEnergyService();
            ICraftingProvider provider = chamberProvider(helper, pos);
            helper.assertTrue(provider.getAvailablePatterns().stream().noneMatch(pattern -> pattern instanceof SpiritFirePattern fire
                    && fire.recipeId().getPath().equals("chamber_fire_empty")), "recipe without result offered");
            double power = energy.getStoredPower();
            helper.assertTrue(chamberCraft(helper, pos, AEItemKey.of(Items.RAW_IRON_BLOCK), 3) && gridAt(helper, pos).pushPatterns() == 3, "not pushed");
            // Three pushes at 50 AE each, 150 in all.
            helper.assertTrue(power - energy.getStoredPower() == 150, "power not paid per item");
            // 10 AE left, under the 50 one burn costs.
            leavePower(helper, pos, 10);
            IPatternDetails fire = chamberPattern(helper, pos, AEItemKey.of(Items.RAW_IRON_BLOCK));
            helper.assertFalse(provider.pushPattern(fire, new KeyCounter[] {chamberKeys(Items.RAW_GOLD_BLOCK, 1)})
                    || !chamberStatus(helper, pos).contains("Not enough power (needs 50 AE)."), "burnt without power");
            // Power is put back so the three pushed burns can finish and deliver.
            energy.injectAEPower(10_000, Actionable.MODULATE);
            helper.succeedWhen(() -> helper.assertTrue(stored.get(AEItemKey.of(Items.RAW_IRON_BLOCK)) == 3, "outputs not in ME"));
        });
    }

    /** CH-7: an empty chamber takes only what a next bill needs, from the hand, by shift-click in its menu and from a pipe (insert only); a use with anything else opens the menu. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void chamberTakesOnlyUsefulMaterials(GameTestHelper helper) {
        BlockPos pos = chamberAt(helper, ChamberTier.EMPTY);
        RitualChamberBlockEntity chamber = chamber(helper, pos);
        Item stone = ModRegistry.CONCLAVE_STONE_ITEM.get();
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // Three bowls, all taken from the hand.
        chamberUse(player, pos, OccultismBlocks.SACRIFICIAL_BOWL_ITEM.get(), 3);
        helper.assertTrue(player.getMainHandItem().isEmpty() && chamberCount(chamber, OccultismBlocks.SACRIFICIAL_BOWL_ITEM.get()) == 3, "bowls not taken");
        // An arrow is in no bill: it stays in hand and the use opens the menu.
        chamberUse(player, pos, Items.ARROW, 1);
        helper.assertTrue(player.getMainHandItem().getCount() == 1 && player.containerMenu instanceof RitualChamberMenu, "arrow taken, or no menu");
        // Two stones at inventory slot 9 for the quick-moves below.
        player.getInventory().setItem(9, new ItemStack(stone, 2));
        player.containerMenu.clicked(29, 0, ContainerInput.QUICK_MOVE, player);
        player.containerMenu.clicked(56, 0, ContainerInput.QUICK_MOVE, player);
        // The stones reached the chamber, and the arrow still in the main hand did not move.
        helper.assertTrue(chamberCount(chamber, stone) == 2 && player.getMainHandItem().is(Items.ARROW), "shift-clicks moved the wrong items");
        ResourceHandler<ItemResource> pipe = pipeAt(helper, pos, Direction.UP);
        try (Transaction transaction = Transaction.open(null)) {
            // In one committed transaction: chalk into slot 5 is taken, an arrow into slot 6 is
            // refused, and extracting slot 0 moves nothing.
            helper.assertTrue(pipe.insert(5, ItemResource.of(new ItemStack(ModRegistry.ANIMA_CHALK.get())), 1, transaction) == 1
                    && pipe.insert(6, ItemResource.of(new ItemStack(Items.ARROW)), 1, transaction) == 0
                    && pipe.extract(0, pipe.getResource(0), 1, transaction) == 0, "pipe did the wrong thing");
            transaction.commit();
        }
        helper.assertTrue(chamberCount(chamber, ModRegistry.ANIMA_CHALK.get()) == 1, "chalk not stored");
        helper.succeed();
    }

    /** CH-8: button 0 with the bill incomplete does nothing; with it held it embeds it, closes the menu, and after the 100-tick show the Foliot chamber replaces the block keeping its facing and data. */
    @GameTest(template = "empty", timeoutTicks = 140)
    public static void chamberEvolvesFromItsMenu(GameTestHelper helper) {
        BlockPos pos = chamberAt(helper, ChamberTier.EMPTY);
        // Placed again facing east, to check that the facing survives the swap to the next tier.
        helper.setBlock(pos, ModRegistry.RITUAL_CHAMBERS.get(ChamberTier.EMPTY).get().defaultBlockState().setValue(RitualChamberBlock.FACING, Direction.EAST));
        Item stone = ModRegistry.CONCLAVE_STONE_ITEM.get();
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // Three stones and eight bowls: the bill still lacks the glyphs' chalk.
        chamberUse(player, pos, stone, 3);
        chamberUse(player, pos, OccultismBlocks.SACRIFICIAL_BOWL_ITEM.get(), 8);
        chamberUse(player, pos, Items.AIR, 0);
        helper.assertFalse(pressMenuButton(player, RitualChamberMenu.BUTTON_EVOLVE), "evolved without the glyphs' chalk");
        // The chalk completes the bill.
        chamberUse(player, pos, ModRegistry.ANIMA_CHALK.get(), 1);
        chamberUse(player, pos, Items.AIR, 0);
        helper.assertTrue(pressMenuButton(player, RitualChamberMenu.BUTTON_EVOLVE) && !(player.containerMenu instanceof RitualChamberMenu), "not started");
        // Evolving has started, and embedding took two of the three stones, leaving one.
        helper.assertTrue(chamber(helper, pos).isEvolving() && chamberCount(chamber(helper, pos), stone) == 1, "bill not embedded");
        // At tick 100 the EMPTY block is still there; by tick 102 the 100-tick show is over.
        helper.runAfterDelay(99, () -> helper.assertBlockPresent(ModRegistry.RITUAL_CHAMBERS.get(ChamberTier.EMPTY).get(), pos));
        helper.runAfterDelay(101, () -> {
            helper.assertBlockPresent(ModRegistry.RITUAL_CHAMBERS.get(ChamberTier.FOLIOT).get(), pos);
            helper.assertBlockProperty(pos, RitualChamberBlock.FACING, Direction.EAST);
            RitualChamberBlockEntity evolved = chamber(helper, pos);
            // The stored stone and the damage value of 4 on storage slot 2 came through the swap.
            helper.assertTrue(!evolved.isEvolving() && chamberCount(evolved, stone) == 1 && evolved.storage().getStackInSlot(2).getDamageValue() == 4,
                    "data not kept");
            helper.succeed();
        });
    }

    /** CH-9: learning a level from the menu is refused below its tier and with its bill incomplete; with the bill held it is embedded and the level's ritual becomes a pattern. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void chamberLearnsATrackLevelFromItsMenu(GameTestHelper helper) {
        BlockPos pos = chamberAt(helper, ChamberTier.FOLIOT);
        RitualChamberBlockEntity chamber = chamber(helper, pos);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // Track buttons are BUTTON_TRACK_BASE plus the track's ordinal.
        int resurrect = RitualChamberMenu.BUTTON_TRACK_BASE + ChamberTrack.RESURRECT.ordinal();
        helper.runAfterDelay(1, () -> {
            powerGrid(helper, pos);
            chamberUse(player, pos, Items.AIR, 0);
            // CONTACT is above a Foliot chamber's tier, so it is refused.
            helper.assertFalse(pressMenuButton(player, RitualChamberMenu.BUTTON_TRACK_BASE + ChamberTrack.CONTACT.ordinal()), "learnt below its tier");
            helper.assertFalse(pressMenuButton(player, resurrect), "learnt with the bill incomplete");
            // A stone, a bowl and a soul lantern complete the resurrect bill.
            for (Item item : List.of(ModRegistry.CONCLAVE_STONE_ITEM.get(), OccultismBlocks.SACRIFICIAL_BOWL_ITEM.get(), Items.SOUL_LANTERN)) {
                chamberUse(player, pos, item, 1);
            }
            chamberUse(player, pos, Items.AIR, 0);
            helper.assertTrue(pressMenuButton(player, resurrect) && chamber.trackLevel(ChamberTrack.RESURRECT) == 1, "not learnt");
            // The lantern was embedded into the learnt level, so none is left in storage.
            helper.assertTrue(chamberCount(chamber, Items.SOUL_LANTERN) == 0, "bill not embedded");
            // succeedWhen waits for the next scan, when the brewing-stand ritual becomes
            // craftable.
            helper.succeedWhen(() -> helper.assertTrue(gridAt(helper, pos).getCraftingService().isCraftable(AEItemKey.of(Items.BREWING_STAND)),
                    "unlocked ritual not offered"));
        });
    }

    /**
     * CH-10, CH-12: a Djinni chamber that learnt the summon ladder to summon_unbound_afrit shows its pre-ritual's inputs
     * as planned on the network (a glinting arrow does for the activation, one gold block serves one input, no catalyst);
     * its button says pre_ritual_no_summoner without a summoner, shows a refusing summoner's problem, hands the ritual to
     * the least-loaded summoner, and does nothing past the list.
     */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void chamberHandsPreRitualsToTheLeastLoadedSummoner(GameTestHelper helper) {
        BlockPos pos = chamberAt(helper, ChamberTier.DJINNI);
        // Two summoner spots, east and west of the chamber.
        List<BlockPos> summoners = List.of(pos.relative(Direction.EAST), pos.relative(Direction.WEST));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        ItemStack glinting = new ItemStack(Items.ARROW);
        glinting.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        // The first pre-ritual's button; higher ids are the following list rows.
        int pre = RitualChamberMenu.BUTTON_PRE_RITUAL_BASE;
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, pos);
            stored.add(AEItemKey.of(glinting), 1);
            stored.add(AEItemKey.of(Items.GOLD_BLOCK), 1);
            // Sixteen bowls, the materials the summon track's levels take.
            chamberUse(player, pos, OccultismBlocks.SACRIFICIAL_BOWL_ITEM.get(), 16);
            chamberUse(player, pos, Items.AIR, 0);
            // Three presses of the first track's button learn the summon ladder's three levels.
            for (int level = 0; level < 3; level++) {
                helper.assertTrue(pressMenuButton(player, RitualChamberMenu.BUTTON_TRACK_BASE), "summon level not learnt");
            }
            RitualChamberMenu menu = (RitualChamberMenu) player.containerMenu;
            // Only bit 2 and the catalyst bit are set: the glinting arrow covers the activation
            // and the one gold block one of the two gold inputs.
            helper.assertTrue(menu.preRitualMissing(0) == (1 << 2 | 1 << RitualChamberMenu.PRE_CATALYST_BIT), "wrong missing inputs");
            stored.add(AEItemKey.of(Items.GOLD_BLOCK), 1);
            stored.add(AEItemKey.of(Items.SOUL_LANTERN), 1);
            // A second gold block and the lantern leave nothing missing.
            helper.assertTrue(menu.preRitualMissing(0) == 0, "inputs still missing");
            // No summoner on the grid: the button does nothing and the status says so.
            helper.assertFalse(pressMenuButton(player, pre) || !chamberStatus(helper, pos).contains("Needs a Summoner in the network."), "no summoner");
            helper.setBlock(summoners.get(0), ModRegistry.SUMMONER.get());
            helper.runAfterDelay(1, () -> {
                // The first summoner is at the default Foliot and refuses the Djinni ritual; its
                // problem shows on the chamber.
                helper.assertFalse(pressMenuButton(player, pre) || !chamberStatus(helper, pos).contains("Needs Djinni ascension."), "Foliot summoner's refusal");
                // Both summoners raised to Djinni.
                summoners.forEach(summoner -> helper.setBlock(summoner, ModRegistry.SUMMONER.get().defaultBlockState().setValue(Ascension.PROPERTY, ChamberTier.DJINNI)));
                helper.runAfterDelay(1, () -> {
                    // Two presses hand over two rituals, one to each summoner as the least loaded;
                    // pre + 5 is past the list and does nothing.
                    helper.assertTrue(pressMenuButton(player, pre) && pressMenuButton(player, pre) && !pressMenuButton(player, pre + 5), "wrong hand-over");
                    for (BlockPos summoner : summoners) {
                        helper.assertTrue(helper.getBlockEntity(summoner, SummonerBlockEntity.class).pendingCount() == 1, "not the least-loaded summoner");
                    }
                    helper.succeed();
                });
            });
        });
    }

    /** CH-11: a chamber placed from an item with materials, holding storage, a card and a running ritual, drops all of them when broken, the chamber with its materials. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void chamberDropsItsContentsAndKeepsItsMaterials(GameTestHelper helper) {
        chamberData(helper.getLevel());
        BlockPos pos = new BlockPos(0, 2, 0);
        // A stone below the spot, so the chamber item can be placed on it.
        helper.setBlock(pos.below(), ModRegistry.CONCLAVE_STONE.get());
        // The item's materials: two conclave stones, keyed by block id.
        Map<Identifier, Integer> materials = Map.of(BuiltInRegistries.BLOCK.getKey(ModRegistry.CONCLAVE_STONE.get()), 2);
        Item chamberItem = ModRegistry.RITUAL_CHAMBER_ITEMS.get(ChamberTier.FOLIOT).get();
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        ItemStack placed = new ItemStack(chamberItem);
        placed.set(ModRegistry.CHAMBER_MATERIALS.get(), materials);
        useOn(player, placed, pos.below());
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, pos, 1);
            stored.add(AEItemKey.of(Items.ARROW), 1);
            stored.add(AEItemKey.of(Items.GOLD_BLOCK), 2);
            // The star ritual is running, holding its arrow and gold blocks.
            helper.assertTrue(chamberCraft(helper, pos, AEItemKey.of(Items.NETHER_STAR), 1) && gridAt(helper, pos).pushPatterns() == 1, "not running");
            // Two bowls in storage.
            chamberUse(player, pos, OccultismBlocks.SACRIFICIAL_BOWL_ITEM.get(), 2);
            chamberUse(player, pos, Items.AIR, 0);
            player.getInventory().setItem(9, new ItemStack(ModRegistry.CELERITY_CARD.get()));
            // A quick-move of the celerity card from inventory slot 9 into the chamber.
            player.containerMenu.clicked(29, 0, ContainerInput.QUICK_MOVE, player);
            // Puts the pickaxe in hand for the break; the chamber does not take it, so the use
            // only opens the menu.
            chamberUse(player, pos, Items.IRON_PICKAXE, 1);
            player.gameMode.destroyBlock(pos);
            // Within a block: the two bowls, the card, and the running ritual's two gold blocks
            // and arrow.
            helper.assertItemEntityCountIs(OccultismBlocks.SACRIFICIAL_BOWL_ITEM.get(), pos, 1, 2);
            helper.assertItemEntityCountIs(ModRegistry.CELERITY_CARD.get(), pos, 1, 1);
            helper.assertItemEntityCountIs(Items.GOLD_BLOCK, pos, 1, 2);
            helper.assertItemEntityCountIs(Items.ARROW, pos, 1, 1);
            // The dropped chamber item carries the same materials map it was placed with.
            helper.assertTrue(helper.getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).stream()
                    .anyMatch(drop -> drop.getItem().is(chamberItem) && materials.equals(drop.getItem().get(ModRegistry.CHAMBER_MATERIALS.get()))),
                    "chamber dropped without its materials");
            helper.succeed();
        });
    }

    /**
     * A true target names a mob type for a soul summon; summonerRitual's false targets name a
     * ritual recipe.
     */
    private static final SummonTarget SUMMONER_COW = new SummonTarget(true, Identifier.withDefaultNamespace("cow"));
    private static final SummonTarget SUMMONER_GOLEM = new SummonTarget(true, Identifier.withDefaultNamespace("iron_golem"));
    /** Test rituals as Occultism's data would give them: a wild zombie (foliot), a familiar cat (foliot), a blaze (djinni), a ghast (afrit). */
    private static final SummonTarget SUMMONER_ZOMBIE = summonerRitual("zombie");
    private static final SummonTarget SUMMONER_CAT = summonerRitual("cat");
    private static final SummonTarget SUMMONER_BLAZE = summonerRitual("blaze");
    private static final SummonTarget SUMMONER_GHAST = summonerRitual("ghast");

    /**
     * The id doubles as the recipe id under which summonerAddRitual registers the ritual.
     */
    private static SummonTarget summonerRitual(String name) {
        return new SummonTarget(false, occultism("ritual/summoner_test_" + name));
    }

    /** SU-1, SU-4, SU-5 (soul): from the screen a player asks for a soul held in ME; the summoner takes the soul and its power, and a summoned mob owned by it appears above it. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void summonerSummonsSoulRequestedOnScreen(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 0);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        summonerSetUp(helper, player, pos, ChamberTier.FOLIOT, (summoner, stored) -> {
            // Two cow souls, so the one request leaves one behind.
            stored.add(SoulKey.of(EntityType.COW), 2);
            helper.runAfterDelay(3, () -> {
                // By tick 3 of the set-up callback the client screen is open.
                summonerClick("gui.occultae.summoner.summon");
                helper.assertTrue(lastOverlay(player).equals("message.occultae.summoner.queued_request"), "not queued");
            });
            helper.runAfterDelay(5, () -> {
                // One of the two souls was taken.
                helper.assertTrue(stored.get(SoulKey.of(EntityType.COW)) == 1, "soul not taken");
                // At least 300 AE left the million injected.
                helper.assertTrue(gridAt(helper, pos).getEnergyService().getStoredPower() <= 1_000_000 - 300, "power not taken");
            });
            // A cow marked as soul-summoned and owned by the summoner stands above it.
            helper.succeedWhen(() -> helper.assertTrue(summonerOwned(helper, pos, EntityType.COW, pos.above(), true) == 1, "no summoned cow"));
        });
    }

    /** SU-1, SU-4, SU-5 (ritual): a ritual unlocked on the grid, asked for on the screen, takes its inputs from ME; its finish summons the mob, which the summoner owns. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void summonerFinishesRitualWithInputsFromMe(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 0);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        summonerSetUp(helper, player, pos, ChamberTier.FOLIOT, (summoner, stored) -> {
            // Arrow, iron ingot and raw iron: the zombie ritual's activation and ingredients.
            summonerZombieInputs(stored);
            helper.runAfterDelay(3, () -> summonerSelectAndSummon(SUMMONER_ZOMBIE));
            // By tick 5 every input has left ME.
            helper.runAfterDelay(5, () -> helper.assertTrue(summonerEmpty(stored), "inputs not taken"));
            helper.succeedWhen(() -> {
                helper.assertTrue(summonerOwned(helper, pos, EntityType.ZOMBIE, pos.above(), false) == 1, "no owned zombie");
                // Still empty once the zombie exists, so the activation arrow did not come back.
                helper.assertTrue(summonerEmpty(stored), "activation came back");
            });
        });
    }

    /** SU-1 checks: each bad request is refused in red for its own reason, and a queue at its limit takes no more. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void summonerRefusesBadRequests(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 0);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        summonerSetUp(helper, player, pos, ChamberTier.FOLIOT, (summoner, stored) -> helper.runAfterDelay(3, () -> {
            // no_such_mob is not a registered type and armour stands are forbidden. The ghast
            // ritual's possess_afrit pentacle gets no materials, and the blaze ritual needs a seal
            // the Foliot summoner lacks.
            Map<SummonTarget, String> refusals = Map.of(
                    new SummonTarget(true, Identifier.withDefaultNamespace("no_such_mob")), "unknown",
                    new SummonTarget(true, Identifier.withDefaultNamespace("armor_stand")), "forbidden",
                    SUMMONER_GHAST, "no_pentacle",
                    SUMMONER_BLAZE, "needs_seal");
            refusals.forEach((target, reason) -> {
                summonerSend(target, 1, false);
                helper.assertTrue(lastOverlay(player).equals("message.occultae.summoner." + reason), reason + " not refused");
                // The refusal overlay is styled red.
                helper.assertTrue(player.getOverlayMessages().getLast().getStyle().getColor().getValue() == ChatFormatting.RED.getColor(), "not red");
            });
            // Five cow requests with no cow souls: four are queued and the fifth is refused with
            // queue_full.
            for (int i = 0; i < 5; i++) {
                summonerSend(SUMMONER_COW, 1, false);
            }
            helper.assertTrue(lastOverlay(player).equals("message.occultae.summoner.queue_full"), "full queue took more");
            helper.assertTrue(summoner.queueSize() == 4, "queue not at its limit");
            helper.succeed();
        }));
    }

    /** SU-4 checks: missing ritual inputs drop the request (missing); a familiar whose requester left takes nothing (needs_player); without enough power a start waits at the queue head (no_power) and runs once powered. */
    @GameTest(template = "empty", timeoutTicks = 80)
    public static void summonerRefusesStartsItCannotPay(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 0);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        summonerSetUp(helper, player, pos, ChamberTier.FOLIOT, (summoner, stored) -> {
            AEItemKey arrow = AEItemKey.of(Items.ARROW);
            // One arrow, the cat ritual's activation, and one iron golem soul.
            stored.add(arrow, 1);
            stored.add(SoulKey.of(EntityType.IRON_GOLEM), 1);
            // The zombie ritual lacks its iron ingot and raw iron, so it is dropped as missing.
            helper.runAfterDelay(3, () -> summonerSend(SUMMONER_ZOMBIE, 1, false));
            helper.runAfterDelay(5, () -> {
                helper.assertTrue(summonerProblem(summoner).equals("message.occultae.summoner.missing") && summoner.queueSize() == 0, "missing inputs not refused");
                summonerSend(SUMMONER_CAT, 1, false);
                // The cat is a familiar; the requesting player then leaves the server, so its
                // start finds no player and keeps the arrow.
                helper.getLevel().getServer().getPlayerList().remove(player);
            });
            helper.runAfterDelay(7, () -> {
                helper.assertTrue(summonerProblem(summoner).equals("message.occultae.summoner.needs_player") && stored.get(arrow) == 1, "familiar started without its player");
                // 600 AE left, which the test expects to be too little for the golem summon.
                leavePower(helper, pos, 600);
                summonerSend(SUMMONER_GOLEM, 1, false);
            });
            helper.runAfterDelay(9, () -> {
                helper.assertTrue(summonerProblem(summoner).equals("message.occultae.summoner.no_power") && summoner.queueSize() == 1, "no_power not kept at the head");
                helper.assertTrue(stored.get(SoulKey.of(EntityType.IRON_GOLEM)) == 1, "soul taken without power");
                // Power restored, so the request still at the head of the queue can start.
                gridAt(helper, pos).getEnergyService().injectAEPower(1_000_000, Actionable.MODULATE);
            });
            // The golem is the current summon and its soul was taken.
            helper.succeedWhen(() -> helper.assertTrue(SUMMONER_GOLEM.equals(summoner.current()) && stored.get(SoulKey.of(EntityType.IRON_GOLEM)) == 0, "not retried once powered"));
        });
    }

    /** SU-2: a keep (count clamped to the keep limit, replaced by the next) holds its population, summoning again when one dies; three failed starts in a row stop it (keep_stopped). */
    @GameTest(template = "empty", timeoutTicks = 320)
    public static void summonerKeepsPopulationUntilItFailsThrice(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 0);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        summonerSetUp(helper, player, pos, ChamberTier.FOLIOT, (summoner, stored) -> {
            stored.add(SoulKey.of(EntityType.COW), 2);
            helper.runAfterDelay(3, () -> {
                // A keep of 100 is clamped to 4; the next keep, of 1, replaces it.
                summonerSend(SUMMONER_COW, 100, true);
                helper.assertTrue(lastOverlay(player).equals("message.occultae.summoner.keep_set") && summoner.keepCount() == 4, "keep not set to its limit");
                summonerSend(SUMMONER_COW, 1, true);
            });
            for (int tick : new int[] {130, 200}) {
                // At ticks 130 and 200 the one kept cow is found and killed; the soul count, 1
                // then 0, shows a new cow was summoned after the first death.
                helper.runAfterDelay(tick, () -> {
                    var cows = helper.getLevel().getEntitiesOfClass(Mob.class, new AABB(pos.above()).inflate(1), mob -> SoulSummons.isOwnedBy(mob, pos));
                    helper.assertTrue(cows.size() == 1 && stored.get(SoulKey.of(EntityType.COW)) == (tick == 130 ? 1 : 0), "population not held at " + tick);
                    killAsPlayer(helper, player, cows.getFirst());
                });
            }
            // With no souls left, three failed starts stop the keep and set its count to 0.
            helper.succeedWhen(() -> helper.assertTrue(summonerProblem(summoner).equals("message.occultae.summoner.keep_stopped") && summoner.keepCount() == 0, "keep not stopped"));
        });
    }

    /** SU-3: AE2 gets a request pattern per soul in stock and per unlocked ritual but the familiar; a push queues one summon and the marker key, delivered to the job, is voided; with no soul left a push is refused (no_soul). */
    @GameTest(template = "empty", timeoutTicks = 200)
    public static void summonerTakesRequestsFromAe2Patterns(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 0);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        SummonRequestKey marker = SummonRequestKey.of(SUMMONER_COW);
        summonerSetUp(helper, player, pos, ChamberTier.FOLIOT, (summoner, stored) -> {
            stored.add(SoulKey.of(EntityType.COW), 1);
            // step: 0 waits for the marker to become craftable, 1 waits for the summon to start, 2
            // passed, -1 failed.
            int[] step = {0};
            helper.onEachTick(() -> {
                IGrid grid = gridAt(helper, pos);
                // The cow marker becomes craftable once a pattern scan sees the cow soul in stock.
                if (step[0] == 0 && grid.getCraftingService().isCraftable(marker)) {
                    helper.assertTrue(grid.getCraftingService().isCraftable(SummonRequestKey.of(SUMMONER_ZOMBIE))
                            && !grid.getCraftingService().isCraftable(SummonRequestKey.of(SUMMONER_CAT)), "familiar offered to AE2");
                    // One push and one pending summon move the test to step 1.
                    step[0] = summonerCraft(helper, player, grid, marker) == 1 && summoner.pendingCount() == 1 ? 1 : -1;
                } else if (step[0] == 1 && summoner.current() != null && !grid.getCraftingService().isRequesting(marker)) {
                    helper.assertTrue(stored.get(marker) == 0 && stored.get(SoulKey.of(EntityType.COW)) == 0, "marker kept or soul not taken");
                    // No cow soul left, so a second push is refused with no_soul.
                    step[0] = summonerCraft(helper, player, grid, marker) == 0 && summonerProblem(summoner).equals("message.occultae.summoner.no_soul") ? 2 : -1;
                }
            });
            helper.succeedWhen(() -> helper.assertTrue(step[0] == 2, "step " + step[0]));
        });
    }

    /** SU-6: the screen's cancel gives back everything a running ritual took (cancelled); with nothing running a cancel changes nothing. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void summonerCancelRefundsWhatItTook(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 0);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        summonerSetUp(helper, player, pos, ChamberTier.FOLIOT, (summoner, stored) -> {
            Minecraft mc = Minecraft.getInstance();
            summonerZombieInputs(stored);
            helper.runAfterDelay(3, () -> {
                // Button 3 with nothing running: no problem is recorded.
                mc.gameMode.handleInventoryButtonClick(mc.player.containerMenu.containerId, 3);
                helper.assertTrue(summoner.lastProblem() == null, "idle cancel did something");
                // The zombie ritual, whose three inputs are in ME.
                summonerSend(SUMMONER_ZOMBIE, 1, false);
            });
            helper.runAfterDelay(6, () -> {
                helper.assertTrue(summonerEmpty(stored) && summoner.current() != null, "ritual did not start");
                // The X button cancels the running ritual.
                summonerClick("X");
                helper.assertTrue(summoner.current() == null && summonerProblem(summoner).equals("message.occultae.summoner.cancelled"), "not cancelled");
                // Its three inputs come back to ME, one of each.
                for (var item : List.of(Items.ARROW, Items.IRON_INGOT, Items.RAW_IRON)) {
                    helper.assertTrue(stored.get(AEItemKey.of(item)) == 1, item + " not refunded");
                }
                helper.succeed();
            });
        });
    }

    /**
     * SU-7: the designator links the summoner and its anchor (refused below AFRIT); a summon at the selected anchor spawns there; the
     * screen's anchor button cycles to the summoner and back; a sneak-use on the selected anchor unlinks it; a blocked or vanished
     * anchor ends the summon with the soul refunded, and a vanished one refuses requests.
     */
    @GameTest(template = "empty", timeoutTicks = 120)
    public static void summonerSummonsAtLinkedAnchors(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 0);
        // A second summoner, at the default Foliot.
        BlockPos foliot = new BlockPos(2, 1, 5);
        BlockPos anchor = new BlockPos(6, 1, 0);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        helper.setBlock(foliot, ModRegistry.SUMMONER.get());
        helper.setBlock(anchor, ModRegistry.SUMMON_ANCHOR.get());
        summonerSetUp(helper, player, pos, ChamberTier.AFRIT, (summoner, stored) -> {
            stored.add(SoulKey.of(EntityType.COW), 3);
            helper.runAfterDelay(3, () -> {
                // Linking the Foliot summoner to the anchor is refused, since anchors need AFRIT.
                designate(player, foliot, anchor);
                helper.assertTrue(lastOverlay(player).equals("message.occultae.designator.anchor_needs_afrit"), "anchor linked below AFRIT");
                // designate left sneaking on, and the designator still in hand now links the Afrit
                // summoner and selects the anchor.
                summonerUse(player, pos);
                summonerUse(player, anchor);
                helper.assertTrue(lastOverlay(player).equals("message.occultae.designator.anchor_selected") && anchor.equals(summoner.selectedAnchor()), "anchor not selected");
                summonerSend(SUMMONER_COW, 1, false);
            });
            helper.runAfterDelay(30, () -> {
                // The cow stands above the anchor, not above the summoner.
                helper.assertTrue(summonerOwned(helper, pos, EntityType.COW, anchor.above(), true) == 1, "cow not at the anchor");
                // The A button cycles the spawn point from the anchor to the summoner itself
                // (null).
                summonerClick("A");
            });
            helper.runAfterDelay(32, () -> {
                helper.assertTrue(summoner.selectedAnchor() == null, "anchor button did not cycle to the summoner");
                summonerClick("A");
            });
            helper.runAfterDelay(34, () -> {
                helper.assertTrue(anchor.equals(summoner.selectedAnchor()), "anchor button did not cycle to the anchor");
                // A sneak-use on the selected anchor unlinks it; the next use links it again.
                summonerUse(player, anchor);
                helper.assertTrue(lastOverlay(player).equals("message.occultae.designator.anchor_cleared") && summoner.linkedAnchors().isEmpty(), "anchor not unlinked");
                summonerUse(player, anchor);
                // A block above the anchor blocks the spawn spot for the next summon.
                helper.setBlock(anchor.above(), ModRegistry.CONCLAVE_STONE.get());
                summonerSend(SUMMONER_COW, 1, false);
            });
            helper.runAfterDelay(60, () -> {
                // The blocked summon's soul was refunded: 2 of the 3 left, one spent on the first
                // cow.
                helper.assertTrue(summonerProblem(summoner).equals("message.occultae.summoner.anchor_blocked") && stored.get(SoulKey.of(EntityType.COW)) == 2, "blocked anchor");
                helper.setBlock(anchor.above(), Blocks.AIR);
                summonerSend(SUMMONER_COW, 1, false);
            });
            // The anchor is removed at tick 62, while the summon from tick 60 is running.
            helper.runAfterDelay(62, () -> helper.setBlock(anchor, Blocks.AIR));
            helper.runAfterDelay(85, () -> {
                // The lost anchor ends that summon and its soul comes back, 2 again.
                helper.assertTrue(summonerProblem(summoner).equals("message.occultae.summoner.anchor_lost") && stored.get(SoulKey.of(EntityType.COW)) == 2, "lost anchor");
                summonerSend(SUMMONER_COW, 1, false);
                // With the selected anchor gone, new requests are refused.
                helper.assertTrue(lastOverlay(player).equals("message.occultae.summoner.anchor_unavailable"), "vanished anchor not refused");
                helper.succeed();
            });
        });
    }

    /** SU-8: a card used on the summoner is installed; a second of the same kind is refused and stays in hand; the screen's card slot gives it back to the inventory. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void summonerTakesCardsByUseAndGivesThemBack(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 0);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        summonerSetUp(helper, player, pos, ChamberTier.FOLIOT, (summoner, stored) -> {
            helper.runAfterDelay(3, () -> {
                // Two celerity cards, so one can be installed and one refused.
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.CELERITY_CARD.get(), 2));
                summonerUse(player, pos);
                helper.assertTrue(lastOverlay(player).equals("message.occultae.summoner.card_installed"), "card not installed");
                summonerUse(player, pos);
                // The second card is refused and one card stays in hand.
                helper.assertTrue(lastOverlay(player).equals("message.occultae.summoner.card_refused") && player.getMainHandItem().getCount() == 1, "second card not refused");
            });
            helper.runAfterDelay(6, () -> {
                var screen = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
                // The card slot sits 330 pixels right and 12 down from the screen's corner;
                // clicking it puts the card back on the hand's stack, making 2 again.
                screen.mouseClicked(new MouseButtonEvent(screen.getGuiLeft() + 330, screen.getGuiTop() + 12, 0), false);
                helper.assertTrue(summoner.upgrades().getStackInSlot(0).isEmpty() && player.getMainHandItem().getCount() == 2, "card not given back");
                helper.succeed();
            });
        });
    }

    /** SU-9: a rising redstone edge at the summoner re-queues the last request. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void summonerRepeatsLastRequestOnRedstone(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 0);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        summonerSetUp(helper, player, pos, ChamberTier.FOLIOT, (summoner, stored) -> {
            stored.add(SoulKey.of(EntityType.COW), 2);
            helper.runAfterDelay(3, () -> summonerSend(SUMMONER_COW, 1, false));
            // A redstone block to the north at tick 30 is a rising edge: the last request, one
            // cow, runs again and uses the second soul.
            helper.runAfterDelay(30, () -> helper.setBlock(pos.relative(Direction.NORTH), Blocks.REDSTONE_BLOCK));
            helper.succeedWhen(() -> helper.assertTrue(summonerOwned(helper, pos, EntityType.COW, pos.above(), true) == 2, "last request not repeated"));
        });
    }

    /** SU-11: a save and load keeps the queue, anchors, running job and keep; breaking the summoner mid-job gives the soul back to ME and drops the summoner and its card. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void summonerKeepsStateOnSaveAndRefundsOnBreak(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 0);
        BlockPos anchor = new BlockPos(6, 1, 0);
        BlockPos second = new BlockPos(6, 1, 3);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        helper.setBlock(anchor, ModRegistry.SUMMON_ANCHOR.get());
        helper.setBlock(second, ModRegistry.SUMMON_ANCHOR.get());
        summonerSetUp(helper, player, pos, ChamberTier.AFRIT, (summoner, stored) -> {
            stored.add(SoulKey.of(EntityType.COW), 3);
            helper.runAfterDelay(3, () -> {
                // Links the summoner, then second, then anchor; the test expects the last anchor
                // linked to be the selected one.
                designate(player, pos, second, anchor);
                player.setShiftKeyDown(false);
                // A plain use installs the card.
                useOn(player, new ItemStack(ModRegistry.CELERITY_CARD.get()), pos);
                // One cow, a request for two more, then a keep of 1: these leave one current
                // summon, 3 pending and 1 in the queue.
                summonerSend(SUMMONER_COW, 1, false);
                summonerSend(SUMMONER_COW, 2, false);
                summonerSend(SUMMONER_COW, 1, true);
            });
            helper.runAfterDelay(6, () -> {
                // A new block entity loaded from the saved tag shows what a save and load keep.
                SummonerBlockEntity loaded = new SummonerBlockEntity(pos, summoner.getBlockState());
                loaded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, helper.getLevel().registryAccess(),
                        summoner.saveWithoutMetadata(helper.getLevel().registryAccess())));
                helper.assertTrue(SUMMONER_COW.equals(loaded.current()) && loaded.pendingCount() == 3 && loaded.queueSize() == 1, "job or queue lost");
                helper.assertTrue(loaded.linkedAnchors().equals(List.of(second, anchor)) && anchor.equals(loaded.selectedAnchor()), "anchors lost");
                helper.assertTrue(SUMMONER_COW.equals(loaded.keepTarget()) && loaded.keepCount() == 1, "keep lost");
                // The running summon took one of the three souls.
                helper.assertTrue(stored.get(SoulKey.of(EntityType.COW)) == 2, "soul not taken");
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
                player.gameMode.destroyBlock(pos);
                // Breaking the summoner mid-summon gives that soul back to ME.
                helper.assertTrue(stored.get(SoulKey.of(EntityType.COW)) == 3, "soul not refunded");
                helper.assertItemEntityCountIs(ModRegistry.SUMMONER_ITEM.get(), pos, 2, 1);
                helper.assertItemEntityCountIs(ModRegistry.CELERITY_CARD.get(), pos, 2, 1);
                helper.succeed();
            });
        });
    }

    /**
     * Sets up a summoner of the tier at pos beside a djinni ritual chamber placed by the player with the materials of the possess
     * foliot and djinni pentacles (the test rituals registered); from tick 1 the grid is powered with one CPU, the player's
     * client holds the summoner screen open and then runs with the summoner and the ME contents.
     */
    private static void summonerSetUp(GameTestHelper helper, ServerPlayer player, BlockPos pos, ChamberTier tier, BiConsumer<SummonerBlockEntity, KeyCounter> then) {
        var level = helper.getLevel();
        // Each possess pentacle exists, even if empty, so the rituals below have one.
        for (String pentacle : List.of("possess_foliot", "possess_djinni", "possess_afrit")) {
            pentacleIfAbsent(occultism(pentacle));
        }
        // The zombie ritual needs an iron ingot and raw iron; cat, blaze and ghast need nothing
        // beyond the arrow activation.
        summonerAddRitual(helper, SUMMONER_ZOMBIE, "possess_foliot", "summon_wild", EntityType.ZOMBIE,
                List.of(Ingredient.of(Items.IRON_INGOT), Ingredient.of(Items.RAW_IRON)));
        summonerAddRitual(helper, SUMMONER_CAT, "possess_foliot", "summon_tamed", EntityType.CAT, List.of());
        summonerAddRitual(helper, SUMMONER_BLAZE, "possess_djinni", "summon_wild", EntityType.BLAZE, List.of());
        summonerAddRitual(helper, SUMMONER_GHAST, "possess_afrit", "summon_wild", EntityType.GHAST, List.of());
        // Announces a reload, so the summoner side rebuilds from the rituals just added.
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        helper.setBlock(pos, ModRegistry.SUMMONER.get().defaultBlockState().setValue(Ascension.PROPERTY, tier));
        Map<Identifier, Integer> embedded = new HashMap<>();
        // For each material the larger required count of the two pentacles wins, so the chamber
        // carries enough for both levels.
        for (String pentacle : List.of("possess_foliot", "possess_djinni")) {
            ChamberMaterials.forTrackLevel(occultism(pentacle), level)
                    .forEach(material -> embedded.merge(material.key(), material.required(), Math::max));
        }
        ItemStack chamber = new ItemStack(ModRegistry.RITUAL_CHAMBER_ITEMS.get(ChamberTier.DJINNI).get());
        chamber.set(ModRegistry.CHAMBER_MATERIALS.get(), embedded);
        // Placed by use east of the summoner, so the chamber comes with the embedded materials.
        useOn(player, chamber, pos.relative(Direction.EAST));
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, pos, 1);
            Minecraft mc = openFromClient(player, pos);
            // The client is ticked every game tick, so the summoner screen keeps getting the
            // server's updates.
            helper.onEachTick(mc::tick);
            then.accept(helper.getBlockEntity(pos, SummonerBlockEntity.class), stored);
        });
    }

    /**
     * Every ritual gives a zombie spawn egg as its item; the summoned mob is the argument.
     */
    private static void summonerAddRitual(GameTestHelper helper, SummonTarget target, String pentacle, String type, EntityType<?> mob, List<Ingredient> ingredients) {
        addRecipe(helper.getLevel(), target.id(), new RitualRecipe(occultism(pentacle), occultism(type),
                new ItemStack(Items.ZOMBIE_SPAWN_EGG), ingredients, Ingredient.of(Items.ARROW), 1, mob, null, "", null));
    }

    /**
     * The zombie ritual's activation and both ingredients, one of each.
     */
    private static void summonerZombieInputs(KeyCounter stored) {
        stored.add(AEItemKey.of(Items.ARROW), 1);
        stored.add(AEItemKey.of(Items.IRON_INGOT), 1);
        stored.add(AEItemKey.of(Items.RAW_IRON), 1);
    }

    /**
     * removeZeros drops keys left at 0, which would otherwise keep the counter from reading empty.
     */
    private static boolean summonerEmpty(KeyCounter stored) {
        stored.removeZeros();
        return stored.isEmpty();
    }

    /** Plans and submits one marker craft as a player's crafting request would, then lets AE2 push; returns the pushes made. */
    private static int summonerCraft(GameTestHelper helper, ServerPlayer player, IGrid grid, SummonRequestKey marker) {
        // A player source, as a crafting request from a terminal has.
        helper.assertTrue(requestCraft(helper, grid, IActionSource.ofPlayer(player), marker, 1), "job refused");
        return ((Grid) grid).pushPatterns();
    }

    /** Living mobs of the type within a block of spot owned by the summoner at pos (and, if asked, marked as soul summoned). */
    private static int summonerOwned(GameTestHelper helper, BlockPos pos, EntityType<?> type, BlockPos spot, boolean soul) {
        // Living mobs only, so a killed one no longer counts.
        return helper.getLevel().getEntitiesOfClass(Mob.class, new AABB(spot).inflate(1), mob -> mob.getType() == type && mob.isAlive()
                && SoulSummons.isOwnedBy(mob, pos) && SoulSummons.isSoulSummoned(mob) == soul).size();
    }

    /** The player uses what it holds on the block at pos. */
    private static void summonerUse(ServerPlayer player, BlockPos pos) {
        useOn(player, player.getMainHandItem(), pos);
    }

    /** Sends a summon request from the client, as the summoner screen does. */
    private static void summonerSend(SummonTarget target, int count, boolean keep) {
        // The menu's container id lets the server tie the request to the open summoner menu.
        ClientPacketDistributor.sendToServer(new SummonRequestPayload(Minecraft.getInstance().player.containerMenu.containerId, target, count, keep));
    }

    /**
     * The translation key of the summoner's last problem, or "" for none.
     */
    private static String summonerProblem(SummonerBlockEntity summoner) {
        return translationKey(summoner.lastProblem());
    }

    /** Clicks the summoner screen's button labelled with the translation key or the literal text. */
    private static void summonerClick(String label) {
        Minecraft mc = Minecraft.getInstance();
        // The first button whose translation key or literal text equals the label; orElseThrow
        // fails the test if there is none.
        Button button = mc.screen.children().stream().filter(widget -> widget instanceof Button b
                && (translationKey(b.getMessage()).equals(label) || b.getMessage().getString().equals(label)))
                .map(Button.class::cast).findFirst().orElseThrow();
        clickButton(mc, button);
    }

    /** Clicks the target's cell in the summoner screen's grid (search empty), then Summon. */
    private static void summonerSelectAndSummon(SummonTarget target) {
        var screen = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
        var entries = ((SummonerMenu) screen.getMenu()).entries().stream().map(entry -> entry.target()).toList();
        int index = entries.indexOf(target);
        // Cells are 18 pixels, 9 per row, starting at (12, 22) from the screen's corner: index 10
        // is row 1, column 1, at (30, 40).
        screen.mouseClicked(new MouseButtonEvent(screen.getGuiLeft() + 12 + index % 9 * 18, screen.getGuiTop() + 22 + index / 9 * 18, 0), false);
        summonerClick("gui.occultae.summoner.summon");
    }

    /** SR-1: a zombie a player kills inside the reliquary's area becomes a zombie soul in ME, the strike's power paid. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void reliquaryHarvestsTheSoulOfAMobKilledInItsArea(GameTestHelper helper) {
        BlockPos reliquary = new BlockPos(0, 1, 0);
        helper.setBlock(reliquary, ModRegistry.SOUL_RELIQUARY.get());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, reliquary);
            IEnergyService energy = gridAt(helper, reliquary).getEnergyService();
            double before = energy.getStoredPower();
            // Three blocks east and two north of the reliquary, inside its base area.
            killAsPlayer(helper, player, spawnMob(helper, EntityType.ZOMBIE, reliquary.offset(3, 0, -2)));
            // strike: 100 base + 5 per health x 20 health
            helper.assertTrue(before - energy.getStoredPower() == 200, "The strike's 200 AE were not paid");
            helper.succeedWhen(() -> helper.assertTrue(stored.get(SoulKey.of(EntityType.ZOMBIE)) == 1, "No zombie soul reached the ME storage"));
        });
    }

    /** SR-1: no soul (and no power paid) from a player, an armour stand, a boss, a soulless, a summoned or a filtered-out mob, nor with short power. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void reliquarySparesWhatYieldsNoSoul(GameTestHelper helper) {
        BlockPos reliquary = new BlockPos(0, 1, 0);
        // A second reliquary 32 blocks away, left short of power.
        BlockPos starved = new BlockPos(32, 1, 0);
        helper.setBlock(reliquary, ModRegistry.SOUL_RELIQUARY.get());
        helper.setBlock(starved, ModRegistry.SOUL_RELIQUARY.get());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        ServerPlayer victim = helper.makeMockServerPlayerInLevel();
        // Test mob types put into the bosses tag and the soulless tag, as another mod's data
        // would.
        EntityType<Mob> boss = reliquaryTestMob("titan", Tags.EntityTypes.BOSSES);
        EntityType<Mob> soulless = reliquaryTestMob("wisp", SoulReliquaryBlockEntity.SOULLESS);
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, reliquary);
            KeyCounter starvedStored = powerGrid(helper, starved);
            IEnergyService energy = gridAt(helper, reliquary).getEnergyService();
            IEnergyService starvedEnergy = gridAt(helper, starved).getEnergyService();
            // 150 AE left, under the 200 a zombie strike costs.
            leavePower(helper, starved, 150);
            LivingEntity summoned = spawnMob(helper, EntityType.ZOMBIE, reliquary.offset(1, 0, 0));
            // Marked as soul-summoned, so its death must give nothing.
            SoulSummons.mark(summoned);
            double before = energy.getStoredPower();
            for (LivingEntity spared : List.of(victim, spawnMob(helper, EntityType.ARMOR_STAND, reliquary.offset(1, 0, 0)),
                    spawnMob(helper, boss, reliquary.offset(1, 0, 0)), spawnMob(helper, soulless, reliquary.offset(1, 0, 0)), summoned)) {
                killAsPlayer(helper, player, spared);
                // Each death left the power unchanged.
                helper.assertTrue(spared.isDeadOrDying() && energy.getStoredPower() == before, "A strike was paid for " + spared.getType());
            }
            // Only zombies listed: the cow is filtered out.
            useOn(player, ItemStack.EMPTY, reliquary);
            // With the menu open, button 1 and the carried spawn egg put the zombie on the filter.
            player.containerMenu.setCarried(new ItemStack(Items.ZOMBIE_SPAWN_EGG));
            player.containerMenu.clickMenuButton(player, 1);
            killAsPlayer(helper, player, spawnMob(helper, EntityType.COW, reliquary.offset(1, 0, 0)));
            // A zombie by the starved reliquary: it has the mob right but not the power.
            killAsPlayer(helper, player, spawnMob(helper, EntityType.ZOMBIE, starved.offset(1, 0, 0)));
            helper.assertTrue(energy.getStoredPower() == before, "A strike was paid for a filtered-out cow");
            helper.assertTrue(starvedEnergy.getStoredPower() == 150, "A strike was paid without enough power");
            // Twenty ticks later neither storage got any soul.
            helper.runAfterDelay(20, () -> {
                helper.assertTrue(stored.isEmpty() && starvedStored.isEmpty(), "A spared mob yielded a soul");
                helper.succeed();
            });
        });
    }

    /** SR-2: a mob stuck at 0 health in the area is harvested and removed after the stuck time; a soulless one is left alone. */
    @GameTest(template = "empty", timeoutTicks = 200)
    public static void reliquaryCleansStuckMobs(GameTestHelper helper) {
        BlockPos reliquary = new BlockPos(0, 1, 0);
        helper.setBlock(reliquary, ModRegistry.SOUL_RELIQUARY.get());
        // Zombie two blocks east (inside the area), the soulless wisp two west, and another zombie
        // eight east, outside.
        LivingEntity zombie = spawnMob(helper, EntityType.ZOMBIE, reliquary.offset(2, 0, 0));
        LivingEntity wisp = spawnMob(helper, reliquaryTestMob("wisp", SoulReliquaryBlockEntity.SOULLESS), reliquary.offset(-2, 0, 0));
        LivingEntity outside = spawnMob(helper, EntityType.ZOMBIE, reliquary.offset(8, 0, 0));
        // Health 0 without a killing blow leaves each mob stuck at 0 health.
        for (LivingEntity mob : List.of(zombie, wisp, outside)) {
            mob.setHealth(0);
        }
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, reliquary);
            // At tick 91 the zombie is still there: its stuck time has not passed.
            helper.runAfterDelay(90, () -> helper.assertFalse(zombie.isRemoved(), "The zombie was cleaned before its stuck time"));
            helper.succeedWhen(() -> {
                helper.assertTrue(zombie.isRemoved(), "The stuck zombie was not removed");
                helper.assertFalse(outside.isRemoved() || wisp.isRemoved(), "A soulless or outside stuck mob was removed");
                // Only the zombie's soul, and only one.
                helper.assertTrue(stored.get(SoulKey.of(EntityType.ZOMBIE)) == 1 && stored.size() == 1, "The stuck zombie's soul (only) should be in ME");
            });
        });
    }

    /** A mob type another mod would add, put in the tag (if any) as its datapack would. */
    @SuppressWarnings("unchecked")
    private static EntityType<Mob> reliquaryTestMob(String name, TagKey<EntityType<?>> tag) {
        Identifier id = Identifier.fromNamespaceAndPath("reliquarytest", name);
        // getOptional first: the type is registered once and reused by later calls under the same
        // id.
        EntityType<Mob> type = (EntityType<Mob>) BuiltInRegistries.ENTITY_TYPE.getOptional(id)
                .orElseGet(() -> Registry.register(BuiltInRegistries.ENTITY_TYPE, id, new EntityType<>(Mob::new, 0.6F, 1.8F)));
        if (tag != null) {
            BuiltInRegistries.ENTITY_TYPE.bindTag(tag, List.of(type));
        }
        return type;
    }

    /** SR-4: soul gems piped into the reliquary give their zombie souls to ME and come back empty; an empty gem or a spared mob's gem is refused. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void reliquaryAbsorbsPipedSoulContainers(GameTestHelper helper) {
        BlockPos reliquary = new BlockPos(0, 1, 0);
        helper.setBlock(reliquary, ModRegistry.SOUL_RELIQUARY.get());
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, reliquary);
            // A pipe on the north face.
            ResourceHandler<ItemResource> pipe = pipeAt(helper, reliquary, Direction.NORTH);
            ItemStack gem = new ItemStack(OccultismItems.SOUL_GEM.get());
            ItemStack spared = gem.copy();
            // A gem holding an armour stand, a mob that yields no soul.
            spared.set(DataComponents.ENTITY_DATA, TypedEntityData.of(EntityType.ARMOR_STAND, new CompoundTag()));
            ItemStack zombies = gem.copy();
            zombies.set(DataComponents.ENTITY_DATA, TypedEntityData.of(EntityType.ZOMBIE, new CompoundTag()));
            try (Transaction transaction = Transaction.open(null)) {
                helper.assertTrue(pipe.insert(0, ItemResource.of(gem), 1, transaction) == 0, "An empty gem was taken");
                helper.assertTrue(pipe.insert(0, ItemResource.of(spared), 1, transaction) == 0, "A spared mob's gem was taken");
                // Two zombie gems go in through one insert call.
                helper.assertTrue(pipe.insert(0, ItemResource.of(zombies), 2, transaction) == 2, "The zombie gems were refused");
                transaction.commit();
            }
            helper.succeedWhen(() -> {
                helper.assertTrue(stored.get(SoulKey.of(EntityType.ZOMBIE)) == 2, "The gems' zombie souls did not reach ME");
                // Two emptied gems came back to ME, and gems and zombie souls are the only two
                // keys it holds.
                helper.assertTrue(stored.get(AEItemKey.of(gem)) == 2 && stored.size() == 2, "The emptied gems did not come back");
            });
        });
    }

    /** SR-5, CD-2: cards shift-clicked into the menu: a range card widens the area, each amplifier adds a soul per kill and triples the strike; other items stay out. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void reliquaryCardsWidenTheAreaAndAddSouls(GameTestHelper helper) {
        BlockPos ranged = new BlockPos(0, 1, 0);
        // Forty blocks apart, so one reliquary's area does not reach the other's zombies.
        BlockPos amplified = new BlockPos(40, 1, 0);
        helper.setBlock(ranged, ModRegistry.SOUL_RELIQUARY.get());
        helper.setBlock(amplified, ModRegistry.SOUL_RELIQUARY.get());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        helper.runAfterDelay(1, () -> {
            KeyCounter rangedStored = powerGrid(helper, ranged);
            KeyCounter amplifiedStored = powerGrid(helper, amplified);
            // Menu slots 0.. are the player's inventory slots 9..
            player.getInventory().setItem(9, new ItemStack(ModRegistry.RANGE_CARD.get()));
            player.getInventory().setItem(10, new ItemStack(ModRegistry.AMPLIFIER_CARD.get()));
            useOn(player, ItemStack.EMPTY, ranged);
            player.containerMenu.setCarried(new ItemStack(Items.ZOMBIE_SPAWN_EGG));
            // A spawn egg offered to card slot 36 is refused and stays carried.
            player.containerMenu.clicked(36, 0, ContainerInput.PICKUP, player);
            helper.assertTrue(player.containerMenu.getCarried().is(Items.ZOMBIE_SPAWN_EGG), "A spawn egg went into a card slot");
            player.containerMenu.setCarried(ItemStack.EMPTY);
            // Quick-moves the range card and the amplifier into the first reliquary.
            player.containerMenu.clicked(0, 0, ContainerInput.QUICK_MOVE, player);
            player.containerMenu.clicked(1, 0, ContainerInput.QUICK_MOVE, player);
            // Two amplifiers in one stack for the second reliquary.
            player.getInventory().setItem(9, new ItemStack(ModRegistry.AMPLIFIER_CARD.get(), 2));
            useOn(player, ItemStack.EMPTY, amplified);
            player.containerMenu.clicked(0, 0, ContainerInput.QUICK_MOVE, player);
            IEnergyService rangedEnergy = gridAt(helper, ranged).getEnergyService();
            IEnergyService amplifiedEnergy = gridAt(helper, amplified).getEnergyService();
            double rangedBefore = rangedEnergy.getStoredPower();
            double amplifiedBefore = amplifiedEnergy.getStoredPower();
            // A zombie six blocks from each: only the range card reaches that far.
            killAsPlayer(helper, player, spawnMob(helper, EntityType.ZOMBIE, ranged.offset(6, 0, 0)));
            killAsPlayer(helper, player, spawnMob(helper, EntityType.ZOMBIE, amplified.offset(6, 0, 0)));
            // A near zombie two blocks off, inside the amplified reliquary's base area.
            killAsPlayer(helper, player, spawnMob(helper, EntityType.ZOMBIE, amplified.offset(2, 0, 0)));
            // One amplifier: 200 x 3 = 600. Two amplifiers: 200 x 9 = 1800, and only the near
            // zombie paid.
            helper.assertTrue(rangedBefore - rangedEnergy.getStoredPower() == 600, "One amplifier should triple the 200 AE strike");
            helper.assertTrue(amplifiedBefore - amplifiedEnergy.getStoredPower() == 1800, "Two amplifiers should make the strike 9 times dearer");
            helper.succeedWhen(() -> {
                // One amplifier gives 1 + 1 souls; two give 1 + 2.
                helper.assertTrue(rangedStored.get(SoulKey.of(EntityType.ZOMBIE)) == 2, "Range and amplifier: the zombie 6 blocks away should give 2 souls");
                helper.assertTrue(amplifiedStored.get(SoulKey.of(EntityType.ZOMBIE)) == 3, "Two amplifiers: only the near zombie, 3 souls");
            });
        });
    }

    /** SR-6: a memory card copies one reliquary's filter, mode and cards onto another, the cards bought from the player. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void reliquaryMemoryCardCopiesFilterAndCards(GameTestHelper helper) {
        BlockPos source = new BlockPos(0, 1, 0);
        BlockPos target = new BlockPos(4, 1, 0);
        helper.setBlock(source, ModRegistry.SOUL_RELIQUARY.get());
        helper.setBlock(target, ModRegistry.SOUL_RELIQUARY.get());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.getInventory().setItem(9, new ItemStack(ModRegistry.RANGE_CARD.get()));
        useOn(player, ItemStack.EMPTY, source);
        // The range card goes into the source reliquary.
        player.containerMenu.clicked(0, 0, ContainerInput.QUICK_MOVE, player);
        player.containerMenu.setCarried(new ItemStack(Items.ZOMBIE_SPAWN_EGG));
        // Button 1 with the egg carried lists the zombie; button 0 sets the blacklist mode the
        // copy is checked for.
        player.containerMenu.clickMenuButton(player, 1);
        player.containerMenu.clickMenuButton(player, 0);
        player.containerMenu.setCarried(ItemStack.EMPTY);
        player.closeContainer();
        // A second range card in the inventory, for the paste to buy.
        player.getInventory().setItem(9, new ItemStack(ModRegistry.RANGE_CARD.get()));
        ItemStack card = new ItemStack(AEItems.MEMORY_CARD);
        // A sneak-use copies the source's settings onto the card; the plain use that follows
        // pastes them.
        player.setShiftKeyDown(true);
        useOn(player, card, source);
        player.setShiftKeyDown(false);
        useOn(player, card, target);
        SoulReliquaryBlockEntity copy = helper.getBlockEntity(target, SoulReliquaryBlockEntity.class);
        helper.assertTrue(copy.filter().equals(List.of(FilterEntry.mob(EntityType.ZOMBIE))) && copy.isBlacklist(), "The filter and its mode were not copied");
        helper.assertTrue(copy.cardCount(ReliquaryCardItem.Effect.RANGE) == 1 && player.getInventory().getItem(9).isEmpty(), "The range card was not bought from the player");
        helper.succeed();
    }

    /** SR-7: a sneaking use links the designator to a reliquary or a summoner; used on a zombie it adds it to the filter, sneaking removes it. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void reliquaryDesignatorLinksAndEditsTheFilter(GameTestHelper helper) {
        BlockPos reliquary = new BlockPos(0, 1, 0);
        BlockPos summoner = new BlockPos(4, 1, 0);
        helper.setBlock(reliquary, ModRegistry.SOUL_RELIQUARY.get());
        helper.setBlock(summoner, ModRegistry.SUMMONER.get());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // The summoner first, then the reliquary; both links stay on the one designator.
        ItemStack designator = designate(player, summoner, reliquary);
        helper.assertTrue(GlobalPos.of(helper.getLevel().dimension(), reliquary).equals(designator.get(ModRegistry.LINKED_RELIQUARY.get()))
                && GlobalPos.of(helper.getLevel().dimension(), summoner).equals(designator.get(ModRegistry.LINKED_SUMMONER.get())), "The designator did not link");
        LivingEntity zombie = spawnMob(helper, EntityType.ZOMBIE, reliquary.offset(2, 0, 0));
        SoulReliquaryBlockEntity filter = helper.getBlockEntity(reliquary, SoulReliquaryBlockEntity.class);
        player.setShiftKeyDown(false);
        // A plain use on the zombie adds it to the linked reliquary's filter.
        player.interactOn(zombie, InteractionHand.MAIN_HAND);
        helper.assertTrue(filter.filter().equals(List.of(FilterEntry.mob(EntityType.ZOMBIE))) && lastOverlay(player).equals("message.occultae.filter.added"), "The zombie was not added");
        player.setShiftKeyDown(true);
        // A sneaking use removes it again.
        player.interactOn(zombie, InteractionHand.MAIN_HAND);
        helper.assertTrue(filter.filter().isEmpty() && lastOverlay(player).equals("message.occultae.filter.removed"), "The zombie was not removed");
        helper.succeed();
    }

    /** SR-7: a designator used off its reliquary: not sneaking or on another block it links nothing; unlinked, other-dimension, missing and unlisted uses say why. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void reliquaryDesignatorRefusals(GameTestHelper helper) {
        BlockPos reliquary = new BlockPos(0, 1, 0);
        helper.setBlock(reliquary, ModRegistry.SOUL_RELIQUARY.get());
        helper.setBlock(reliquary.offset(2, 0, 0), ModRegistry.CONCLAVE_STONE.get());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        LivingEntity zombie = spawnMob(helper, EntityType.ZOMBIE, reliquary.offset(2, 1, 0));
        ItemStack designator = new ItemStack(ModRegistry.SOUL_DESIGNATOR.get());
        // A plain use on the reliquary: not sneaking, so no link.
        useOn(player, designator, reliquary);
        player.setShiftKeyDown(true);
        // A sneak-use on stone: not a reliquary, so no link.
        useOn(player, designator, reliquary.offset(2, 0, 0));
        helper.assertTrue(designator.get(ModRegistry.LINKED_RELIQUARY.get()) == null, "Linked without sneaking or on another block");
        // Used on the zombie with no link: not_linked.
        player.interactOn(zombie, InteractionHand.MAIN_HAND);
        helper.assertTrue(lastOverlay(player).equals("message.occultae.designator.not_linked"), "Unlinked use not reported");
        // Now linked; the zombie is not listed, so the sneaking use reports not_listed.
        useOn(player, designator, reliquary);
        player.interactOn(zombie, InteractionHand.MAIN_HAND);
        helper.assertTrue(lastOverlay(player).equals("message.occultae.filter.not_listed"), "Removing an unlisted mob not reported");
        ItemStack elsewhere = designator.copy();
        // A copy linked to the nether at the same position.
        elsewhere.set(ModRegistry.LINKED_RELIQUARY.get(), GlobalPos.of(ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether")), reliquary));
        player.setItemInHand(InteractionHand.MAIN_HAND, elsewhere);
        player.interactOn(zombie, InteractionHand.MAIN_HAND);
        helper.assertTrue(lastOverlay(player).equals("message.occultae.designator.other_dimension"), "Other dimension not reported");
        // The reliquary is gone, so the link points at nothing.
        helper.setBlock(reliquary, Blocks.AIR);
        player.setItemInHand(InteractionHand.MAIN_HAND, designator);
        player.interactOn(zombie, InteractionHand.MAIN_HAND);
        helper.assertTrue(lastOverlay(player).equals("message.occultae.designator.missing"), "Missing reliquary not reported");
        helper.succeed();
    }

    /** SR-8: a harvested soul lands in a 1k soul cell the grid mounts; the cell takes no items and holds (1024 - 8 per type) x 8 souls. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void reliquarySoulCellHoldsSouls(GameTestHelper helper) {
        BlockPos reliquary = new BlockPos(0, 1, 0);
        helper.setBlock(reliquary, ModRegistry.SOUL_RELIQUARY.get());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        ItemStack cell = new ItemStack(ModRegistry.SOUL_CELLS.get(1).get());
        helper.runAfterDelay(1, () -> {
            Grid grid = gridAt(helper, reliquary);
            // The cell is mounted straight on the grid with no test storage, so it is the only
            // place a soul can go.
            grid.mountStorage(StorageCells.getCellInventory(cell), 0);
            grid.getEnergyService().injectAEPower(1_000_000, Actionable.MODULATE);
            killAsPlayer(helper, player, spawnMob(helper, EntityType.ZOMBIE, reliquary.offset(2, 0, 0)));
            helper.succeedWhen(() -> {
                KeyCounter held = new KeyCounter();
                StorageCells.getCellInventory(cell).getAvailableStacks(held);
                helper.assertTrue(held.get(SoulKey.of(EntityType.ZOMBIE)) == 1 && held.size() == 1, "The zombie soul is not in the cell");
                MEStorage network = grid.getStorageService().getInventory();
                IActionSource source = IActionSource.ofPlayer(player);
                helper.assertTrue(network.insert(AEItemKey.of(Items.ARROW), 1, Actionable.SIMULATE, source) == 0, "The soul cell took an item");
                // 1024 bytes less 8 for each of the two types (zombie held, cow offered) leaves
                // 1008 bytes at 8 souls each, 8064; the zombie soul already takes one, leaving
                // 8063.
                helper.assertTrue(network.insert(SoulKey.of(EntityType.COW), 100_000, Actionable.SIMULATE, source) == (1024 - 2 * 8) * 8 - 1,
                        "A 1k soul cell should hold (1024 bytes - 8 per type) x 8 souls");
            });
        });
    }

    /** SR-9: summoned mobs, and the children and conversions of summoned mobs, drop no loot and no XP; the mod's fake player's kills give no XP. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void reliquarySummonedMobsDropNothing(GameTestHelper helper) {
        EntityType<Mob> ghoul = reliquaryTestMob("ghoul", null);
        // The ghoul's loot table drops one arrow per kill.
        helper.getLevel().getServer().reloadableRegistries().registerLootTable(ghoul.getDefaultLootTable().orElseThrow(),
                new LootTable(List.of(new LootTable.Pool(1, List.of(new LootTable.Entry(Items.ARROW, 1, 1, 1))))));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // Both parents stand at z=40, well away from the victims.
        Mob summonedParent = (Mob) spawnMob(helper, ghoul, new BlockPos(0, 1, 40));
        Mob plainParent = (Mob) spawnMob(helper, ghoul, new BlockPos(0, 1, 40));
        SoulSummons.mark(summonedParent);
        List<Mob> victims = new ArrayList<>();
        // Six victims, 8 blocks apart, so drops and orbs stay apart.
        for (int i = 0; i < 6; i++) {
            victims.add((Mob) spawnMob(helper, ghoul, new BlockPos(i * 8, 1, 0)));
        }
        // Victim 1 is marked as soul-summoned.
        SoulSummons.mark(victims.get(1));
        // Events posted by hand: victim 3 as the summoned parent's child, 4 as the plain parent's,
        // and 5 as the summoned parent's conversion.
        NeoForge.EVENT_BUS.post(new MobSplitEvent(summonedParent, List.of(victims.get(3))));
        NeoForge.EVENT_BUS.post(new MobSplitEvent(plainParent, List.of(victims.get(4))));
        NeoForge.EVENT_BUS.post(new LivingConversionEvent.Post(summonedParent, victims.get(5)));
        // plain, summoned, plain killed by the fake player, summoned's child, plain's child, summoned's conversion
        int[] loot = {1, 0, 1, 0, 1, 0};
        int[] experience = {1, 0, 0, 0, 1, 0};
        for (int i = 0; i < 6; i++) {
            Mob victim = victims.get(i);
            // Victim 2 is killed by the mod's fake player: loot, but no XP.
            killAsPlayer(helper, i == 2 ? OccultaeFakePlayer.get(helper.getLevel()) : player, victim);
            helper.assertItemEntityCountIs(Items.ARROW, victim.blockPosition(), 2, loot[i]);
            helper.assertTrue(helper.getLevel().getEntitiesOfClass(ExperienceOrb.class, new AABB(victim.blockPosition()).inflate(2)).size() == experience[i],
                    "Wrong experience for victim " + i);
        }
        helper.succeed();
    }

    /** SR-10: a soul payment (the soul aegis' 16) takes the largest soul stacks first, and takes nothing when the grid holds too few. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void reliquarySoulPaymentsAreAllOrNothing(GameTestHelper helper) {
        BlockPos reliquary = new BlockPos(0, 1, 0);
        helper.setBlock(reliquary, ModRegistry.SOUL_RELIQUARY.get());
        ServerPlayer saved = helper.makeMockServerPlayerInLevel();
        ServerPlayer lost = helper.makeMockServerPlayerInLevel();
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, reliquary);
            for (ServerPlayer player : List.of(saved, lost)) {
                player.setItemSlot(EquipmentSlot.CHEST, linkedInfusion(player, RitualInfusion.SOUL_AEGIS, Items.NETHER_STAR, reliquary));
            }
            // Twenty-one souls: 10 zombie, 8 cow and 3 spider.
            stored.add(SoulKey.of(EntityType.ZOMBIE), 10);
            stored.add(SoulKey.of(EntityType.COW), 8);
            stored.add(SoulKey.of(EntityType.SPIDER), 3);
            saved.hurtServer(helper.getLevel(), helper.getLevel().damageSources().fall(), 1000);
            helper.assertTrue(saved.getHealth() == 1, "The aegis did not save its wearer");
            // Sixteen paid: all 10 zombie souls first, then 6 of the 8 cow, leaving 2; the spiders
            // are untouched.
            helper.assertTrue(stored.get(SoulKey.of(EntityType.ZOMBIE)) == 0 && stored.get(SoulKey.of(EntityType.COW)) == 2
                    && stored.get(SoulKey.of(EntityType.SPIDER)) == 3, "The largest stacks were not spent first");
            // Five left, fewer than 16: nothing is taken and the wearer dies.
            lost.hurtServer(helper.getLevel(), helper.getLevel().damageSources().fall(), 1000);
            helper.assertTrue(lost.isDeadOrDying(), "Saved with too few souls");
            helper.assertTrue(stored.get(SoulKey.of(EntityType.COW)) == 2 && stored.get(SoulKey.of(EntityType.SPIDER)) == 3, "A short payment took souls");
            helper.succeed();
        });
    }

    /** SR-11: a spawn egg used on the emitter sets the watched mob; it gives redstone 15 once ME holds at least 64 of its souls. */
    @GameTest(template = "empty", timeoutTicks = 60)
    public static void reliquaryEmitterSignalsWhenSoulsReachTheThreshold(GameTestHelper helper) {
        BlockPos reliquary = new BlockPos(0, 1, 0);
        BlockPos emitter = reliquary.offset(1, 0, 0);
        helper.setBlock(reliquary, ModRegistry.SOUL_RELIQUARY.get());
        helper.setBlock(emitter, ModRegistry.SOUL_EMITTER.get());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // The watched mob is set before any grid exists.
        useOn(player, new ItemStack(Items.ZOMBIE_SPAWN_EGG), emitter);
        helper.assertTrue(lastOverlay(player).equals("message.occultae.emitter.watching"), "The watched mob was not set");
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, reliquary);
            // 63 zombie souls, one under the threshold of 64; the 100 cow souls do not count.
            stored.add(SoulKey.of(EntityType.ZOMBIE), 63);
            stored.add(SoulKey.of(EntityType.COW), 100);
            helper.runAfterDelay(20, () -> {
                helper.assertTrue(helper.getLevel().getSignal(emitter, Direction.NORTH) == 0, "Signal below the threshold");
                // The 64th soul reaches the threshold.
                stored.add(SoulKey.of(EntityType.ZOMBIE), 1);
                helper.succeedWhen(() -> helper.assertTrue(helper.getLevel().getSignal(emitter, Direction.NORTH) == 15, "No signal at the threshold"));
            });
        });
    }

    /** SR-11: another item used on the emitter opens its status screen and sets nothing; without a mob or a grid it stays off, even in BELOW mode. */
    @GameTest(template = "empty", timeoutTicks = 60)
    public static void reliquaryEmitterStaysOffWithoutMobOrGrid(GameTestHelper helper) {
        BlockPos reliquary = new BlockPos(0, 1, 0);
        BlockPos noMob = reliquary.offset(1, 0, 0);
        BlockPos noGrid = new BlockPos(20, 1, 0);
        helper.setBlock(reliquary, ModRegistry.SOUL_RELIQUARY.get());
        helper.setBlock(noMob, ModRegistry.SOUL_EMITTER.get());
        helper.setBlock(noGrid, ModRegistry.SOUL_EMITTER.get());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // An arrow is not a spawn egg: the use opens the status screen and sets no mob.
        useOn(player, new ItemStack(Items.ARROW), noMob);
        helper.assertTrue(player.containerMenu instanceof MachineStatusMenu, "The status screen did not open");
        // Button 0 on each status menu sets the emitter to BELOW mode before its off state is
        // checked.
        player.containerMenu.clickMenuButton(player, 0);
        useOn(player, new ItemStack(Items.ZOMBIE_SPAWN_EGG), noGrid);
        useOn(player, ItemStack.EMPTY, noGrid);
        player.containerMenu.clickMenuButton(player, 0);
        // Only the reliquary's grid is powered; noGrid stands alone twenty blocks away.
        helper.runAfterDelay(1, () -> powerGrid(helper, reliquary));
        helper.runAfterDelay(40, () -> {
            helper.assertTrue(helper.getBlockEntity(noMob, SoulEmitterBlockEntity.class).mob() == null, "Another item set a mob");
            helper.assertTrue(helper.getLevel().getSignal(noMob, Direction.NORTH) == 0 && helper.getLevel().getSignal(noGrid, Direction.NORTH) == 0, "Signal without a mob or a grid");
            helper.succeed();
        });
    }

    /** CT-1, CT-2, CT-3: a sigil used on the throne goes in; from its menu the pact is bound (the sacrifices leave ME), dismissed without refund, and the sigil taken back. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void conclavePactBoundDismissedAndSigilTaken(GameTestHelper helper) {
        BlockPos pos = CONCLAVE_POS;
        conclaveAltar(helper, pos, ConclaveAltar.Size.LESSER);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        helper.runAfterDelay(1, () -> {
            // The sacrifices for Bune go into ME.
            conclaveStock(powerGrid(helper, pos), Demon.BUNE);
            ItemStack sigil = new ItemStack(ModRegistry.SIGILS.get(Demon.BUNE).get());
            // The sigil is taken whole from the stack.
            conclaveUse(player, pos, sigil);
            helper.assertTrue(sigil.isEmpty() && !conclaveThrone(helper, pos).sigil().isEmpty(), "Sigil not inserted");
            conclaveButton(player, pos, ConclaveMenu.BUTTON_SUMMON);
            // Bound, and the sacrifices are gone from the grid's cached inventory.
            helper.assertTrue(conclaveThrone(helper, pos).pact() == Demon.BUNE && conclaveCached(helper, pos).isEmpty(), "Not bound, or sacrifices not taken");
            conclaveButton(player, pos, ConclaveMenu.BUTTON_DISMISS);
            // Dismissing ends the pact with the dismissed reason.
            conclaveEnded(helper, pos, "conclave.occultae.ended.dismissed");
            helper.assertTrue(conclaveCached(helper, pos).isEmpty(), "Refunded");
            conclaveButton(player, pos, ConclaveMenu.BUTTON_TAKE_SIGIL);
            // The sigil comes back to inventory slot 0.
            helper.assertTrue(conclaveThrone(helper, pos).sigil().isEmpty() && player.getInventory().getItem(0).is(ModRegistry.SIGILS.get(Demon.BUNE).get()), "Sigil not given back");
            helper.succeed();
        });
    }

    /** CT-2 checks, CT-12: summoning names what is in the way (no sigil, offline, floor, a king's 7x7 floor, candle, sacrifices, a pact); a short extraction returns what it drew. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void conclaveSummonRefusesWithEachProblem(GameTestHelper helper) {
        BlockPos pos = CONCLAVE_POS;
        // A bare throne with no altar.
        helper.setBlock(pos, ModRegistry.CONCLAVE_THRONE.get());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        helper.runAfterDelay(1, () -> {
            // No sigil in the throne.
            conclaveRefused(helper, player, pos, "conclave.occultae.problem.no_sigil");
            conclaveUse(player, pos, new ItemStack(ModRegistry.SIGILS.get(Demon.BUNE).get()));
            // A sigil, but the grid has no power yet.
            conclaveRefused(helper, player, pos, "message.occultae.status.offline");
            KeyCounter stored = powerGrid(helper, pos);
            conclaveRefused(helper, player, pos, "conclave.occultae.problem.floor");
            // The 5x5 floor has 25 blocks, all of them missing.
            helper.assertTrue(conclaveThrone(helper, pos).lastProblem().getString().contains("25 of the 5x5 floor blocks"), "Not 25 of 5x5 missing");
            conclaveAltar(helper, pos, ConclaveAltar.Size.LESSER);
            // Removing the candle spot at (2, 2, 2) gives the pillars problem; putting a candle
            // back moves on to the sacrifices.
            helper.setBlock(pos.offset(2, 2, 2), Blocks.AIR);
            conclaveRefused(helper, player, pos, "conclave.occultae.problem.pillars");
            helper.setBlock(pos.offset(2, 2, 2), Blocks.CANDLE);
            conclaveRefused(helper, player, pos, "conclave.occultae.problem.sacrifice");
            // a locked drive lists 16 gold blocks it cannot give: the 32 piglin souls drawn before them go back
            conclaveStock(stored, Demon.BUNE);
            // Sixteen of the gold blocks leave the test storage.
            stored.remove(AEItemKey.of(Items.GOLD_BLOCK), 16);
            // The drive only lists its stock; MEStorage's default insert and extract move nothing.
            // It is mounted at priority 1, above the test storage's 0.
            gridAt(helper, pos).mountStorage(new MEStorage() {
                @Override
                public void getAvailableStacks(KeyCounter out) {
                    out.add(AEItemKey.of(Items.GOLD_BLOCK), 16);
                }

                @Override
                public Component getDescription() {
                    return Component.literal("locked drive");
                }
            }, 1);
            conclaveRefused(helper, player, pos, "conclave.occultae.problem.sacrifice");
            // The 32 piglin souls drawn are all back.
            helper.assertTrue(stored.get(SoulKey.of(EntityType.PIGLIN)) == 32, "Souls not returned");
            stored.add(AEItemKey.of(Items.GOLD_BLOCK), 16);
            // With the 16 gold blocks returned, the summon binds Bune.
            conclaveButton(player, pos, ConclaveMenu.BUTTON_SUMMON);
            // A second summon on a bound throne is refused with already.
            conclaveRefused(helper, player, pos, "conclave.occultae.problem.already");
            conclaveButton(player, pos, ConclaveMenu.BUTTON_TAKE_SIGIL);
            conclaveUse(player, pos, new ItemStack(ModRegistry.SIGILS.get(Demon.PAIMON).get()));
            conclaveRefused(helper, player, pos, "conclave.occultae.problem.floor");
            // Paimon is a king: the lesser 5x5 floor leaves 24 of a 7x7's 49 blocks missing.
            helper.assertTrue(conclaveThrone(helper, pos).lastProblem().getString().contains("24 of the 7x7 floor blocks"), "No 7x7 floor for a king");
            helper.succeed();
        });
    }

    /** CT-2 checks: on one grid the same demon is refused, then a third lesser demon, then a second king. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void conclaveSummonKeepsTheGridLimits(GameTestHelper helper) {
        // a row of thrones on one grid: Bune, Paimon, the tested one (both altars), Glasya-Labolas
        BlockPos bune = new BlockPos(3, 1, 4), paimon = bune.offset(1, 0, 0), tested = bune.offset(2, 0, 0), glasya = bune.offset(3, 0, 0);
        // Each throne gets the altar of its demon's size.
        conclaveAltar(helper, bune, ConclaveAltar.Size.LESSER);
        conclaveAltar(helper, paimon, ConclaveAltar.Size.GREATER);
        // The tested throne gets both altars, greater first, then lesser, so either size is built.
        conclaveAltar(helper, tested, ConclaveAltar.Size.GREATER);
        conclaveAltar(helper, tested, ConclaveAltar.Size.LESSER);
        conclaveAltar(helper, glasya, ConclaveAltar.Size.LESSER);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        helper.runAfterDelay(1, () -> {
            // The row is one grid, so powering tested's grid powers all four thrones.
            KeyCounter stored = powerGrid(helper, tested);
            // Every demon's sacrifices, so only the grid limits can refuse.
            for (Demon demon : Demon.values()) {
                conclaveStock(stored, demon);
            }
            conclaveBind(helper, player, bune, Demon.BUNE);
            conclaveBind(helper, player, paimon, Demon.PAIMON);
            conclaveUse(player, tested, new ItemStack(ModRegistry.SIGILS.get(Demon.BUNE).get()));
            // Bune is already bound on this grid: duplicate.
            conclaveRefused(helper, player, tested, "conclave.occultae.problem.duplicate");
            conclaveBind(helper, player, glasya, Demon.GLASYA_LABOLAS);
            // Marbas would be a third lesser demon after Bune and Glasya-Labolas; Belial would be
            // a second king after Paimon.
            for (Demon demon : List.of(Demon.MARBAS, Demon.BELIAL)) {
                conclaveButton(player, tested, ConclaveMenu.BUTTON_TAKE_SIGIL);
                conclaveUse(player, tested, new ItemStack(ModRegistry.SIGILS.get(demon).get()));
                conclaveRefused(helper, player, tested, demon == Demon.MARBAS ? "conclave.occultae.problem.lesser" : "conclave.occultae.problem.kings");
            }
            helper.succeed();
        });
    }

    /** CT-4: a pact ends when its altar breaks, or its grid joins one with an earlier pact of the same demon, or an earlier king's. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void conclaveUpkeepEndsBrokenAndCrowdedPacts(GameTestHelper helper) {
        BlockPos first = new BlockPos(3, 1, 3), later = first.offset(6, 0, 0), broken = first.offset(0, 0, 6), king = first.offset(0, 0, 14), laterKing = king.offset(8, 0, 0);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // Each altar and pact starts on its own grid.
        Map.of(first, Demon.BUNE, later, Demon.BUNE, broken, Demon.BUNE, king, Demon.PAIMON, laterKing, Demon.ZAGAN).forEach((pos, demon) -> {
            conclaveAltar(helper, pos, ConclaveAltar.Size.of(demon.rank()));
            // later and laterKing bind a tick after the others, making those the earlier pacts.
            helper.runAfterDelay(pos == later || pos == laterKing ? 2 : 1, () -> {
                conclaveStock(powerGrid(helper, pos), demon);
                conclaveBind(helper, player, pos, demon);
            });
        });
        helper.runAfterDelay(3, () -> {
            // Cables at x = 1 to 5 from first reach later, 6 blocks away; a row one block south
            // joins king to laterKing, 8 blocks away.
            for (int x = 0; x <= 8; x++) {
                helper.setBlock(first.offset(Math.max(1, Math.min(5, x)), 0, 0), ModRegistry.ETHEREAL_CABLE.get());
                helper.setBlock(king.offset(x, 0, 1), ModRegistry.ETHEREAL_CABLE.get());
            }
            // A candle spot of the broken pact's altar is cleared.
            helper.setBlock(broken.offset(-2, 2, 2), Blocks.AIR);
        });
        helper.runAfterDelay(30, () -> {
            helper.assertTrue(conclaveThrone(helper, first).pact() == Demon.BUNE && conclaveThrone(helper, king).pact() == Demon.PAIMON, "Earlier pact ended");
            conclaveEnded(helper, later, "conclave.occultae.ended.duplicate");
            conclaveEnded(helper, laterKing, "conclave.occultae.ended.crowded");
            conclaveEnded(helper, broken, "conclave.occultae.ended.altar");
            helper.succeed();
        });
    }

    /** CT-5: tribute takes the whim's souls, else twice as many of the theme, else the pact ends. */
    @GameTest(template = "empty", timeoutTicks = 3700)
    public static void conclaveTributeTakesWhimThenThemeThenEnds(GameTestHelper helper) {
        KeyCounter[] stored = new KeyCounter[1];
        EntityType<?>[] whim = new EntityType<?>[1];
        conclavePact(helper, Demon.BUNE, (player, storage) -> stored[0] = storage);
        // tributes fall due at ticks 1201, 2401 and 3601
        helper.runAfterDelay(1100, () -> {
            // The whim is read before the first tribute, which falls due at tick 1201.
            whim[0] = conclaveThrone(helper, CONCLAVE_POS).whim();
            // Eight whim souls and 16 of another theme mob; the whim is paid and the theme souls
            // stay.
            stored[0].add(SoulKey.of(whim[0]), 8);
            stored[0].add(SoulKey.of(conclaveOtherThan(whim[0])), 16);
        });
        helper.runAfterDelay(1210, () -> {
            helper.assertTrue(stored[0].get(SoulKey.of(whim[0])) == 0 && stored[0].get(SoulKey.of(conclaveOtherThan(whim[0]))) == 16, "Whim not paid");
            // Emptied, then the new whim is read and only 16 theme souls are stocked.
            stored[0].clear();
            whim[0] = conclaveThrone(helper, CONCLAVE_POS).whim();
            stored[0].add(SoulKey.of(conclaveOtherThan(whim[0])), 16);
        });
        // The pact still holds, and the 16 theme souls, twice the whim's 8, are gone.
        helper.runAfterDelay(2410, () -> helper.assertTrue(conclaveThrone(helper, CONCLAVE_POS).pact() == Demon.BUNE
                && stored[0].get(SoulKey.of(conclaveOtherThan(whim[0]))) == 0, "Theme not paid"));
        helper.runAfterDelay(3610, () -> {
            // Nothing is left at the third tribute, so the pact ends.
            conclaveEnded(helper, CONCLAVE_POS, "conclave.occultae.ended.tribute");
            helper.succeed();
        });
    }

    /** CT-6: under Paimon a plain crafting recipe is craftable through AE2 and crafted when its pattern is pushed. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void conclavePaimonCraftsPlainRecipesAsPatterns(GameTestHelper helper) {
        conclaveRawIronBlockRecipe(helper);
        conclavePact(helper, Demon.PAIMON, (player, stored) -> {
            // Nine raw iron for one 3x3 raw-iron block.
            stored.add(AEItemKey.of(Items.RAW_IRON), 9);
            var crafting = gridAt(helper, CONCLAVE_POS).getCraftingService();
            AEKey block = AEItemKey.of(Items.RAW_IRON_BLOCK);
            helper.assertTrue(crafting.isCraftable(block), "Paimon offers no pattern");
            helper.assertTrue(requestCraft(helper, gridAt(helper, CONCLAVE_POS), IActionSource.ofPlayer(player), block, 1), "Not submitted");
            gridAt(helper, CONCLAVE_POS).pushPatterns();
            // The push crafts at once: the block is in ME and the nine raw iron are gone.
            helper.assertTrue(stored.get(block) == 1 && stored.get(AEItemKey.of(Items.RAW_IRON)) == 0, "Not crafted");
            helper.succeed();
        });
    }

    /** CT-6 checks: special, unplaceable, cyclic and empty recipes give no pattern; a push of items the grid refuses crafts nothing. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void conclavePaimonSkipsUnfitRecipesAndRefusesMismatchedPushes(GameTestHelper helper) {
        conclaveRawIronBlockRecipe(helper);
        // A cyclic recipe: its result, a raw gold block, is also one of its inputs.
        conclaveRecipe(helper, "cyclic", new ShapedRecipe(2, 1, List.of(Optional.of(Ingredient.of(Items.RAW_GOLD_BLOCK)), Optional.of(Ingredient.of(Items.RAW_IRON))), new ItemStack(Items.RAW_GOLD_BLOCK)));
        // A one-cell recipe whose only cell is empty.
        conclaveRecipe(helper, "empty", new ShapedRecipe(1, 1, List.of(Optional.empty()), new ItemStack(Items.IRON_INGOT)));
        // A special recipe (computed result) with a placeable input.
        conclaveRecipe(helper, "special", conclaveCustomRecipe(true, PlacementInfo.create(List.of(Ingredient.of(Items.RAW_IRON))), Items.EMERALD_BLOCK));
        // A plain recipe whose placement is NOT_PLACEABLE.
        conclaveRecipe(helper, "unplaceable", conclaveCustomRecipe(false, PlacementInfo.NOT_PLACEABLE, Items.GOLD_BLOCK));
        conclavePact(helper, Demon.PAIMON, (player, stored) -> {
            var throne = conclaveThrone(helper, CONCLAVE_POS);
            for (var item : List.of(Items.RAW_GOLD_BLOCK, Items.IRON_INGOT, Items.EMERALD_BLOCK, Items.GOLD_BLOCK)) {
                helper.assertFalse(gridAt(helper, CONCLAVE_POS).getCraftingService().isCraftable(AEItemKey.of(item)), "Pattern for " + item);
            }
            IPatternDetails pattern = throne.getAvailablePatterns().stream()
                    .filter(p -> p.getOutputs().getFirst().what().equals(AEItemKey.of(Items.RAW_IRON_BLOCK))).findFirst().orElseThrow();
            // Nine input slots, each a raw gold block, the wrong item for the raw-iron-block
            // pattern.
            KeyCounter[] wrong = new KeyCounter[9];
            for (int i = 0; i < wrong.length; i++) {
                wrong[i] = new KeyCounter();
                wrong[i].add(AEItemKey.of(Items.RAW_GOLD_BLOCK), 1);
            }
            helper.assertFalse(throne.pushPattern(pattern, wrong), "Wrong push taken");
            // The refused push crafted nothing and put nothing into ME.
            helper.assertTrue(throne.crafts() == 0 && stored.get(AEItemKey.of(Items.RAW_IRON_BLOCK)) == 0, "Wrong push crafted");
            helper.succeed();
        });
    }

    /** CT-7: Belial's pact forces infinite channels on its grid; dismissing him gives them back. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void conclaveBelialForcesInfiniteChannels(GameTestHelper helper) {
        conclavePact(helper, Demon.BELIAL, (player, stored) -> {
            var pathing = gridAt(helper, CONCLAVE_POS).getPathingService();
            // While Belial is bound the grid's channel mode is INFINITE.
            helper.assertTrue(pathing.getChannelMode() == ChannelMode.INFINITE, "Not infinite");
            conclaveButton(player, CONCLAVE_POS, ConclaveMenu.BUTTON_DISMISS);
            // Dismissing gives back a mode other than INFINITE.
            helper.assertTrue(pathing.getChannelMode() != ChannelMode.INFINITE, "Infinite after");
            helper.succeed();
        });
    }

    /** CT-8, CT-4 (holding): Bune's vault is on the grid while his pact holds (not unpowered); its id rides the broken throne. */
    @GameTest(template = "empty", timeoutTicks = 80)
    public static void conclaveBuneVaultRidesTheDroppedThrone(GameTestHelper helper) {
        BlockPos pos = CONCLAVE_POS;
        AEItemKey star = AEItemKey.of(Items.NETHER_STAR);
        ServerPlayer player = conclavePact(helper, Demon.BUNE, (caster, stored) -> {
            // Five nether stars go into Bune's vault, which the grid then lists.
            BuneVault.get(helper.getLevel().getServer(), conclaveThrone(helper, pos).vaultId()).insert(star, 5, Actionable.MODULATE, IActionSource.ofPlayer(caster));
            helper.assertTrue(conclaveCached(helper, pos).get(star) == 5, "No vault");
        });
        // Power drained at tick 25.
        helper.runAfterDelay(25, () -> leavePower(helper, pos, 0));
        helper.runAfterDelay(50, () -> {
            // The pact holds, but the unpowered vault no longer shows on the grid.
            helper.assertTrue(conclaveThrone(helper, pos).pact() == Demon.BUNE && conclaveCached(helper, pos).get(star) == 0, "Unpowered vault kept");
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
            player.gameMode.destroyBlock(pos);
            var dropped = droppedNear(helper, pos, ModRegistry.CONCLAVE_THRONE_ITEM.get());
            helper.assertTrue(dropped.size() == 1 && dropped.getFirst().get(ModRegistry.BUNE_VAULT.get()) != null, "No vault id dropped");
            // The dropped throne is used on the block below, placing it again at pos.
            conclaveUse(player, pos.below(), dropped.getFirst().copy());
        });
        helper.runAfterDelay(52, () -> {
            conclaveStock(powerGrid(helper, pos), Demon.BUNE);
            conclaveBind(helper, player, pos, Demon.BUNE);
            // After binding Bune again, the same vault shows its five stars.
            helper.assertTrue(conclaveCached(helper, pos).get(star) == 5, "Vault lost");
            helper.succeed();
        });
    }

    /** CT-9: Zagan's crucible takes raw materials up to its room for twice their smelted result; the rest and other items go on. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void conclaveZaganDoublesSmeltedRawMaterials(GameTestHelper helper) {
        // Raw iron tagged as a raw material, as the game's data would.
        BuiltInRegistries.ITEM.bindTag(Tags.Items.RAW_MATERIALS, List.of(Items.RAW_IRON));
        conclaveRecipe(helper, "raw_iron_smelting", new SmeltingRecipe(Ingredient.of(Items.RAW_IRON), new ItemStack(Items.IRON_INGOT), 200));
        conclavePact(helper, Demon.ZAGAN, (player, stored) -> {
            var inventory = gridAt(helper, CONCLAVE_POS).getStorageService().getInventory();
            // room for 4096 ingots: 2048 raw iron go in, 952 pass on
            inventory.insert(AEItemKey.of(Items.RAW_IRON), 3000, Actionable.MODULATE, IActionSource.ofPlayer(player));
            // A nether star is not a raw material, so it goes straight on to ME.
            inventory.insert(AEItemKey.of(Items.NETHER_STAR), 1, Actionable.MODULATE, IActionSource.ofPlayer(player));
            // 3000 - 2048 = 952 raw iron left for ME.
            helper.assertTrue(stored.get(AEItemKey.of(Items.RAW_IRON)) == 952 && stored.get(AEItemKey.of(Items.NETHER_STAR)) == 1, "Crucible took too much");
            // 2048 raw iron doubled: 4096 ingots.
            helper.succeedWhen(() -> helper.assertTrue(stored.get(AEItemKey.of(Items.IRON_INGOT)) == 4096, "No 4096 ingots"));
        });
    }

    /** CT-10: under Marbas what a pattern provider faces ticks twice per tick (an assembler by its node, an emitter by its ticker); providers, the throne and marbas_ignores do not. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void conclaveMarbasTicksProviderTargetsAgain(GameTestHelper helper) {
        BuiltInRegistries.BLOCK.bindTag(MarbasWorkshop.IGNORES, List.of(AppEng.INSCRIBER.get()));
        // A provider above the throne and another above it; an assembler east, an inscriber west
        // (ignored by tag) and an emitter south.
        BlockPos provider = CONCLAVE_POS.above(), assembler = provider.offset(1, 0, 0), inscriber = provider.offset(-1, 0, 0), emitter = provider.offset(0, 0, 1);
        helper.setBlock(provider, AppEng.PATTERN_PROVIDER.get());
        helper.setBlock(provider.above(), AppEng.PATTERN_PROVIDER.get());
        helper.setBlock(assembler, AppEng.MOLECULAR_ASSEMBLER.get());
        helper.setBlock(inscriber, AppEng.INSCRIBER.get());
        helper.setBlock(emitter, ModRegistry.SOUL_EMITTER.get());
        long[] before = new long[2];
        KeyCounter[] stored = new KeyCounter[1];
        conclavePact(helper, Demon.MARBAS, (player, storage) -> {
            stored[0] = storage;
            // The emitter watches zombie souls.
            conclaveUse(player, emitter, new ItemStack(Items.ZOMBIE_SPAWN_EGG));
        });
        helper.runAfterDelay(10, () -> {
            // The baselines are taken at tick 10.
            before[0] = helper.getBlockEntity(assembler, MolecularAssemblerBlockEntity.class).ticksWorked();
            before[1] = helper.getBlockEntity(inscriber, InscriberBlockEntity.class).ticksWorked();
        });
        // the emitter looks every 10 of its ticks: doubled, any 5 ticks see a new count
        for (int souls = 1; souls <= 2; souls++) {
            // A final copy of souls for the lambdas: at ticks 12 and 17 a soul is added, and each
            // is checked 5 ticks later.
            int count = souls;
            helper.runAfterDelay(7 + 5 * souls, () -> stored[0].add(SoulKey.of(EntityType.ZOMBIE), 1));
            helper.runAfterDelay(12 + 5 * souls, () -> helper.assertTrue(helper.getBlockEntity(emitter, SoulEmitterBlockEntity.class).amount() == count, "Emitter not doubled"));
        }
        helper.runAfterDelay(30, () -> {
            // Twenty ticks from 10 to 30, doubled: 40 worked ticks for the assembler; the ignored
            // inscriber's 20 are not doubled.
            helper.assertTrue(helper.getBlockEntity(assembler, MolecularAssemblerBlockEntity.class).ticksWorked() - before[0] == 40, "Assembler not doubled");
            helper.assertTrue(helper.getBlockEntity(inscriber, InscriberBlockEntity.class).ticksWorked() - before[1] == 20, "Ignored inscriber doubled");
            // Two blocks are sped up: the assembler and the emitter.
            helper.assertTrue(conclaveThrone(helper, CONCLAVE_POS).workshop().accelerated() == 2, "Accelerated count");
            helper.succeed();
        });
    }

    /** CT-11: under Glasya-Labolas a reliquary on the grid reaches further and harvests two souls without paying power. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void conclaveGlasyaLabolasMakesHarvestsFreeAndDouble(GameTestHelper helper) {
        // The reliquary stands next to the throne, on its grid.
        BlockPos reliquary = CONCLAVE_POS.offset(1, 0, 0);
        helper.setBlock(reliquary, ModRegistry.SOUL_RELIQUARY.get());
        conclavePact(helper, Demon.GLASYA_LABOLAS, (player, stored) -> {
            var energy = gridAt(helper, CONCLAVE_POS).getEnergyService();
            double power = energy.getStoredPower();
            // 7 blocks off: past the base radius of 4, within 4 + 4
            killAsPlayer(helper, player, spawnMob(helper, EntityType.ZOMBIE, reliquary.offset(7, 0, 0)));
            // The strike cost nothing.
            helper.assertTrue(energy.getStoredPower() == power, "Strike paid");
            // The one kill gives two souls.
            helper.succeedWhen(() -> helper.assertTrue(stored.get(SoulKey.of(EntityType.ZOMBIE)) == 2, "Not two souls"));
        });
    }

    // ---- conclave helpers ----

    private static final BlockPos CONCLAVE_POS = new BlockPos(3, 1, 3);

    /** Builds the demon's altar around a throne at CONCLAVE_POS; on tick 1 powers its grid (one CPU), stocks the sacrifices, binds the pact by use and menu, then runs bound with the player and the ME storage. */
    private static ServerPlayer conclavePact(GameTestHelper helper, Demon demon, BiConsumer<ServerPlayer, KeyCounter> bound) {
        // The altar is built before tick 1, so the pact binds on the first grid tick.
        conclaveAltar(helper, CONCLAVE_POS, ConclaveAltar.Size.of(demon.rank()));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, CONCLAVE_POS, 1);
            conclaveStock(stored, demon);
            conclaveBind(helper, player, CONCLAVE_POS, demon);
            bound.accept(player, stored);
        });
        return player;
    }

    /** The throne with its altar: stone floor below, pillars with candles (tagged as the game's data does). */
    private static void conclaveAltar(GameTestHelper helper, BlockPos throne, ConclaveAltar.Size size) {
        // Candles are tagged as the game's data does, so the candle checks find them.
        BuiltInRegistries.BLOCK.bindTag(BlockTags.CANDLES, List.of(Blocks.CANDLE));
        // A square floor of side 2 x radius + 1, one block below the throne: radius 2 gives 5x5.
        for (int dx = -size.radius(); dx <= size.radius(); dx++) {
            for (int dz = -size.radius(); dz <= size.radius(); dz++) {
                helper.setBlock(throne.offset(dx, -1, dz), ModRegistry.CONCLAVE_STONE.get());
            }
        }
        for (BlockPos offset : size.pillarOffsets()) {
            // Each pillar offset gets pillarHeight pillars, then a candle on top.
            for (int y = 0; y < size.pillarHeight(); y++) {
                helper.setBlock(throne.offset(offset).above(y), ModRegistry.CONCLAVE_PILLAR.get());
            }
            helper.setBlock(throne.offset(offset).above(size.pillarHeight()), Blocks.CANDLE);
        }
        // An existing throne is kept, so a second altar around it does not reset its block entity.
        if (!helper.getBlockState(throne).is(ModRegistry.CONCLAVE_THRONE.get())) {
            helper.setBlock(throne, ModRegistry.CONCLAVE_THRONE.get());
        }
    }

    /**
     * Adds each of the demon's soul and item sacrifices to ME in its listed count.
     */
    private static void conclaveStock(KeyCounter stored, Demon demon) {
        demon.souls().forEach((type, count) -> stored.add(SoulKey.of(type), count));
        demon.items().forEach((item, count) -> stored.add(AEItemKey.of(item), count));
    }

    /**
     * Fails the test if there is no throne at pos.
     */
    private static ConclaveThroneBlockEntity conclaveThrone(GameTestHelper helper, BlockPos pos) {
        return helper.getBlockEntity(pos, ConclaveThroneBlockEntity.class);
    }

    /**
     * The grid's cached inventory, which is what the asserts read the sacrifices and vault from.
     */
    private static KeyCounter conclaveCached(GameTestHelper helper, BlockPos pos) {
        return gridAt(helper, pos).getStorageService().getCachedInventory();
    }

    /** The player steps beside the block and uses the stack on it (empty: an empty-hand use). */
    private static void conclaveUse(ServerPlayer player, BlockPos pos, ItemStack stack) {
        // The player stands at the block's north edge, next to it, before the use.
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 0.5);
        useOn(player, stack, pos);
    }

    /** Opens the throne's menu by use and clicks a button, as the screen's click reaches the server. */
    private static void conclaveButton(ServerPlayer player, BlockPos pos, int button) {
        conclaveUse(player, pos, ItemStack.EMPTY);
        // Only clicks when the use opened the conclave menu, so a refused open clicks nothing.
        if (player.containerMenu instanceof ConclaveMenu) {
            pressMenuButton(player, button);
        }
    }

    /** Inserts the demon's sigil by use and summons from the throne's menu; the pact must bind. */
    private static void conclaveBind(GameTestHelper helper, ServerPlayer player, BlockPos pos, Demon demon) {
        conclaveUse(player, pos, new ItemStack(ModRegistry.SIGILS.get(demon).get()));
        conclaveButton(player, pos, ConclaveMenu.BUTTON_SUMMON);
        helper.assertTrue(conclaveThrone(helper, pos).pact() == demon, demon + " was not bound: " + conclaveThrone(helper, pos).lastProblem());
    }

    /** Summoning from the menu is refused with the problem of the key. */
    private static void conclaveRefused(GameTestHelper helper, ServerPlayer player, BlockPos pos, String key) {
        conclaveButton(player, pos, ConclaveMenu.BUTTON_SUMMON);
        var throne = conclaveThrone(helper, pos);
        // already is the one refusal expected with a pact still bound.
        helper.assertTrue((throne.pact() == null || key.endsWith("already")) && key.equals(translationKey(throne.lastProblem())), key + " != " + throne.lastProblem());
    }

    /**
     * Asserts the pact is gone and the last problem is the given end reason.
     */
    private static void conclaveEnded(GameTestHelper helper, BlockPos pos, String key) {
        var throne = conclaveThrone(helper, pos);
        helper.assertTrue(throne.pact() == null && key.equals(translationKey(throne.lastProblem())), key + " != " + throne.lastProblem());
    }

    /**
     * The first of Bune's theme mobs that is not the whim.
     */
    private static EntityType<?> conclaveOtherThan(EntityType<?> whim) {
        return Demon.BUNE.theme().stream().filter(type -> type != whim).findFirst().orElseThrow();
    }

    /** Adds a recipe as a datapack would, then announces the reload so recipe caches rebuild. */
    private static void conclaveRecipe(GameTestHelper helper, String name, Recipe<?> recipe) {
        // The recipe ids go under minecraft with a conclave_ prefix.
        addRecipe(helper.getLevel(), Identifier.fromNamespaceAndPath("minecraft", "conclave_" + name), recipe);
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
    }

    /**
     * A 3x3 shaped recipe: nine raw iron make one raw-iron block.
     */
    private static void conclaveRawIronBlockRecipe(GameTestHelper helper) {
        conclaveRecipe(helper, "raw_iron_block", new ShapedRecipe(3, 3, Collections.nCopies(9, Optional.of(Ingredient.of(Items.RAW_IRON))), new ItemStack(Items.RAW_IRON_BLOCK)));
    }

    /** A crafting recipe with a computed result (special) or a placement of its own. */
    private static CraftingRecipe conclaveCustomRecipe(boolean special, PlacementInfo placement, net.minecraft.world.item.Item result) {
        return new CraftingRecipe() {
            @Override
            public boolean matches(CraftingInput input, Level level) {
                // Matches any input; only special and placementInfo vary between recipes.
                return true;
            }

            @Override
            public ItemStack assemble(CraftingInput input) {
                return new ItemStack(result);
            }

            @Override
            public boolean isSpecial() {
                return special;
            }

            @Override
            public PlacementInfo placementInfo() {
                return placement;
            }
        };
    }

    /** A lamp warden of the tier at pos. */
    private static void terminalWarden(GameTestHelper helper, BlockPos pos, ChamberTier tier) {
        helper.setBlock(pos, ModRegistry.LAMP_WARDEN.get().defaultBlockState().setValue(Ascension.PROPERTY, tier));
    }

    /** A miner lamp worn to the given share of its durability (0: fresh). */
    private static ItemStack terminalLamp(Item lamp, double wear) {
        ItemStack stack = new ItemStack(lamp);
        // The damage is the max damage times wear, cut to an int: 0.95 of 200 is 190.
        stack.setDamageValue((int) (stack.getMaxDamage() * wear));
        return stack;
    }

    /** An Occultism dimensional mineshaft at pos with the lamp in its slot (none if empty), as its own screen would leave it. */
    private static void terminalShaft(GameTestHelper helper, BlockPos pos, ItemStack lamp) {
        helper.setBlock(pos, OccultismBlocks.DIMENSIONAL_MINESHAFT.get());
        // Inserted into slot 0 without simulating; an empty stack leaves the shaft empty.
        IItemHandler.of(helper.getBlockEntity(pos, DimensionalMineshaftBlockEntity.class).inputHandler).insertItem(0, lamp, false);
    }

    private static void terminalAssertShaft(GameTestHelper helper, BlockPos pos, Item lamp, boolean worn) {
        ItemStack held = helper.getBlockEntity(pos, DimensionalMineshaftBlockEntity.class).inputHandler.getStackInSlot(0);
        // Worn means damage above 0.
        helper.assertTrue(held.is(lamp) && (held.getDamageValue() > 0) == worn, "shaft at " + pos + " holds " + held);
    }

    /** How many lamps of the item ME holds, worn (damaged) or not. */
    private static long terminalLamps(KeyCounter stored, Item lamp, boolean worn) {
        long count = 0;
        for (var entry : stored) {
            // Counts every lamp key of the item with the asked wear, whatever its other
            // components.
            if (entry.getKey() instanceof AEItemKey key && key.getItem() == lamp && (key.getReadOnlyStack().getDamageValue() > 0) == worn) {
                count += entry.getLongValue();
            }
        }
        return count;
    }

    /**
     * LW-1: a Djinni warden (mode BEST) tends its three mineshafts: the best unworn ME lamp (an Afrit one; the worn Marid
     * lamp is passed over) goes into the empty shaft, the worn Djinni lamp and the out-ranked Foliot lamp are swapped for
     * the best left, and the lamps taken out go back to ME.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void lampWardenInstallsAndSwapsTheBestLamps(GameTestHelper helper) {
        Item foliot = OccultismItems.MINER_FOLIOT_UNSPECIALIZED.get();
        Item djinni = OccultismItems.MINER_DJINNI_ORES.get();
        Item afrit = OccultismItems.MINER_AFRIT_DEEPS.get();
        Item marid = OccultismItems.MINER_MARID_MASTER.get();
        BlockPos warden = new BlockPos(0, 1, 0);
        terminalWarden(helper, warden, ChamberTier.DJINNI);
        // Three shafts: the one above is empty, north holds a worn Djinni lamp, east a fresh
        // Foliot lamp.
        terminalShaft(helper, warden.above(), ItemStack.EMPTY);
        terminalShaft(helper, warden.relative(Direction.NORTH), terminalLamp(djinni, 0.95));
        terminalShaft(helper, warden.relative(Direction.EAST), terminalLamp(foliot, 0));
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, warden);
            // ME: a worn Marid lamp, two fresh Afrit lamps and one fresh Djinni lamp.
            stored.add(AEItemKey.of(terminalLamp(marid, 0.95)), 1);
            stored.add(AEItemKey.of(afrit), 2);
            stored.add(AEItemKey.of(djinni), 1);
            helper.succeedWhen(() -> {
                // The Afrit lamps go to the empty and worn shafts, and the Foliot shaft gets the
                // fresh Djinni left over.
                terminalAssertShaft(helper, warden.above(), afrit, false);
                terminalAssertShaft(helper, warden.relative(Direction.NORTH), afrit, false);
                terminalAssertShaft(helper, warden.relative(Direction.EAST), djinni, false);
                // The worn Djinni and the Foliot lamp went back to ME; the worn Marid stayed
                // there.
                helper.assertTrue(terminalLamps(stored, marid, true) == 1 && terminalLamps(stored, djinni, true) == 1
                        && terminalLamps(stored, foliot, false) == 1 && stored.get(AEItemKey.of(afrit)) == 0
                        && terminalLamps(stored, djinni, false) == 0, "ME holds " + stored);
            });
        });
    }

    /** LW-1: below Djinni the warden keeps the type (mode SAME): the worn Djinni lamp gets a Djinni one over a better Afrit one, and a Foliot lamp is not upgraded. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void lampWardenBelowDjinniKeepsTheLampType(GameTestHelper helper) {
        Item foliot = OccultismItems.MINER_FOLIOT_UNSPECIALIZED.get();
        Item djinni = OccultismItems.MINER_DJINNI_ORES.get();
        Item afrit = OccultismItems.MINER_AFRIT_DEEPS.get();
        BlockPos warden = new BlockPos(0, 1, 0);
        terminalWarden(helper, warden, ChamberTier.FOLIOT);
        terminalShaft(helper, warden.relative(Direction.NORTH), terminalLamp(djinni, 0.95));
        terminalShaft(helper, warden.relative(Direction.EAST), terminalLamp(foliot, 0));
        helper.runAfterDelay(1, () -> {
            KeyCounter stored = powerGrid(helper, warden);
            stored.add(AEItemKey.of(afrit), 1);
            stored.add(AEItemKey.of(djinni), 1);
            helper.succeedWhen(() -> {
                // The worn Djinni lamp is replaced by the fresh Djinni, not the Afrit one.
                terminalAssertShaft(helper, warden.relative(Direction.NORTH), djinni, false);
                terminalAssertShaft(helper, warden.relative(Direction.EAST), foliot, false);
                // The Afrit lamp is still in ME and the worn Djinni lamp is back in it.
                helper.assertTrue(stored.get(AEItemKey.of(afrit)) == 1 && terminalLamps(stored, djinni, true) == 1, "ME holds " + stored);
            });
        });
    }

    /** Occultism's repair ritual for Djinni lamps on the craft_foliot pentacle (a gold block, 1 s), as its datapack registers it. */
    private static void djinniRepairRitual(ServerLevel level) {
        Item djinni = OccultismItems.MINER_DJINNI_ORES.get();
        // A repair ritual whose result and activation are both the Djinni lamp, with one gold
        // block.
        addRecipe(level, occultism("ritual/repair_miner_djinni_ores"), new RitualRecipe(occultism("craft_foliot"), occultism("repair"),
                new ItemStack(djinni), List.of(Ingredient.of(Items.GOLD_BLOCK)), Ingredient.of(djinni), 1, null, null, "", null));
    }

    /**
     * An Afrit warden at pos over a mineshaft with a worn Djinni lamp, next to a Foliot chamber whose pentacle carries
     * Occultism's repair ritual for Djinni lamps (a gold block, 1 s; registered as Occultism's datapack would, then a
     * reload); from tick 1 ME holds the gold block and the fresh Djinni lamps given, and the grid has a 2-co-processor CPU.
     */
    private static void terminalRepairRig(GameTestHelper helper, BlockPos warden, int freshLamps, Consumer<KeyCounter> then) {
        Item djinni = OccultismItems.MINER_DJINNI_ORES.get();
        // The pentacle exists even if no other test made it, so the repair ritual has one.
        pentacleIfAbsent(occultism("craft_foliot"));
        djinniRepairRitual(helper.getLevel());
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        terminalWarden(helper, warden, ChamberTier.AFRIT);
        // A Foliot chamber east of the warden, on its grid.
        helper.setBlock(warden.relative(Direction.EAST), ModRegistry.RITUAL_CHAMBERS.get(ChamberTier.FOLIOT).get());
        terminalShaft(helper, warden.above(), terminalLamp(djinni, 0.95));
        helper.runAfterDelay(1, () -> {
            // One CPU with two co-processors.
            KeyCounter stored = powerGrid(helper, warden, 2);
            stored.add(AEItemKey.of(Items.GOLD_BLOCK), 1);
            stored.add(AEItemKey.of(djinni), freshLamps);
            then.accept(stored);
        });
    }

    /** LW-2: an Afrit warden swaps a worn lamp with no spare left, orders its repair from the chamber through AE2 crafting and receives the repaired lamp into ME. */
    @GameTest(template = "empty", timeoutTicks = 240)
    public static void lampWardenOrdersAndReceivesARepairedLamp(GameTestHelper helper) {
        Item djinni = OccultismItems.MINER_DJINNI_ORES.get();
        BlockPos warden = new BlockPos(0, 1, 0);
        terminalRepairRig(helper, warden, 1, stored -> {
            // pushPatterns runs every tick, so AE2 sends the repair to the chamber as soon as it
            // is planned.
            helper.onEachTick(() -> gridAt(helper, warden).pushPatterns());
            helper.succeedWhen(() -> {
                terminalAssertShaft(helper, warden.above(), djinni, false);
                helper.assertTrue(terminalLamps(stored, djinni, false) == 1 && terminalLamps(stored, djinni, true) == 0
                        && stored.get(AEItemKey.of(Items.GOLD_BLOCK)) == 0, "ME holds " + stored);
                // Every CPU is idle again: the job has finished.
                helper.assertTrue(gridAt(helper, warden).getCraftingService().getCpus().stream().noneMatch(ICraftingCPU::isBusy), "job still running");
            });
        });
    }

    /** LW-2: with a spare lamp left in ME after the swap the warden orders no repair, though the chamber offers one. */
    @GameTest(template = "empty", timeoutTicks = 200)
    public static void lampWardenWithASpareOrdersNoRepair(GameTestHelper helper) {
        Item djinni = OccultismItems.MINER_DJINNI_ORES.get();
        BlockPos warden = new BlockPos(0, 1, 0);
        // Checked at tick 141, long after a first pattern scan.
        terminalRepairRig(helper, warden, 2, stored -> helper.runAfterDelay(140, () -> {
            Grid grid = gridAt(helper, warden);
            helper.assertTrue(grid.getCraftingService().isCraftable(AEItemKey.of(SpiritNames.normalize(new ItemStack(djinni), helper.getLevel()))), "no repair offered");
            helper.assertTrue(grid.getCraftingService().getCpus().stream().noneMatch(ICraftingCPU::isBusy), "a repair was ordered");
            // One worn and one fresh lamp in ME: the swap took one fresh lamp and no repair was
            // made.
            helper.assertTrue(terminalLamps(stored, djinni, true) == 1 && terminalLamps(stored, djinni, false) == 1, "ME holds " + stored);
            helper.succeed();
        }));
    }

    /**
     * Renders a frame with the mouse at the point given and joins all the drawn texts into one
     * string.
     */
    private static String terminalFrame(Minecraft minecraft, int mouseX, int mouseY) {
        return String.join("", minecraft.render(mouseX, mouseY).texts().stream().map(text -> text.text()).toList());
    }

    /** Clicks the middle of the Lamp Warden's mode button on the status screen. */
    private static void terminalClickMode(Minecraft minecraft) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) minecraft.screen;
        // The mode button's centre sits 105 pixels right and 147 down from the screen's corner.
        screen.mouseClicked(new MouseButtonEvent(screen.getGuiLeft() + 105, screen.getGuiTop() + 147, 0), false);
    }

    /** From tick 2 the client of a new player shows the status screen of the warden at pos, its grid powered; then runs, disconnects and succeeds. */
    private static void terminalWardenScreen(GameTestHelper helper, BlockPos warden, BiConsumer<ServerPlayer, Minecraft> shown) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        helper.runAfterDelay(1, () -> {
            powerGrid(helper, warden);
            Minecraft minecraft = openFromClient(player, warden);
            helper.runAfterDelay(1, () -> {
                // A client tick first, so the screen has the server's data before the frame is
                // read.
                minecraft.tick();
                shown.accept(player, minecraft);
                minecraft.disconnect();
                helper.succeed();
            });
        });
    }

    /** LW-3, CL-4: an empty-hand use of a Djinni warden opens its status screen (mode, shaft line); its mode button switches BEST to SAME. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void lampWardenStatusScreenCyclesTheMode(GameTestHelper helper) {
        BlockPos warden = new BlockPos(1, 1, 0);
        terminalWarden(helper, warden, ChamberTier.DJINNI);
        terminalShaft(helper, warden.above(), ItemStack.EMPTY);
        terminalWardenScreen(helper, warden, (player, minecraft) -> {
            String frame = terminalFrame(minecraft, 0, 0);
            // A Djinni warden starts in BEST, and its empty shaft shows no lamp.
            helper.assertTrue(frame.contains("Mode: Best lamp")
                    && frame.contains("Shaft: no lamp"), "status screen shows " + frame);
            terminalClickMode(minecraft);
            frame = terminalFrame(minecraft, 0, 0);
            // One click switches BEST to SAME.
            helper.assertTrue(frame.contains("Mode: Same type"), "mode not switched: " + frame);
        });
    }

    /** LW-3, CL-4: below Djinni the mode button is refused: the screen sends nothing and shows the hint on hover, and a button press reaching the server changes nothing. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void lampWardenBelowDjinniRefusesTheModeButton(GameTestHelper helper) {
        BlockPos warden = new BlockPos(1, 1, 0);
        terminalWarden(helper, warden, ChamberTier.FOLIOT);
        terminalWardenScreen(helper, warden, (player, minecraft) -> {
            // The click is refused on the client, so no button packet is sent.
            terminalClickMode(minecraft);
            // A button packet sent straight to the server still changes nothing.
            minecraft.gameMode.handleInventoryButtonClick(player.containerMenu.containerId, 0);
            helper.assertTrue(helper.getBlockEntity(warden, LampWardenBlockEntity.class).mode() == LampWardenBlockEntity.Mode.BEST, "mode changed below Djinni");
            AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) minecraft.screen;
            // Hovering the button shows the hint.
            List<String> tooltip = minecraft.render(screen.getGuiLeft() + 105, screen.getGuiTop() + 147).tooltip();
            helper.assertTrue(tooltip.toString().contains("Best mode unlocks at Djinni tier"), "no hint: " + tooltip);
        });
    }

    /** Orders one zombie summon from the soul in ME of the summoner's grid, as a crafting request at an ME terminal would, and lets AE2 push it. */
    private static void terminalOrderSummon(GameTestHelper helper, BlockPos summoner) {
        Grid grid = gridAt(helper, summoner);
        // The request key of a zombie soul summon, the output AE2 crafts.
        AEKey request = SummonRequestPattern.create(new SummonTarget(true, EntityType.getKey(EntityType.ZOMBIE))).getPrimaryOutput().what();
        IActionSource source = IActionSource.ofMachine(helper.getBlockEntity(summoner, SummonerBlockEntity.class));
        helper.assertTrue(requestCraft(helper, grid, source, request, 1), "summon not ordered");
        grid.pushPatterns();
    }

    /** The terminal's visible cancel buttons, top row first. */
    private static List<Button> terminalCancelButtons(Minecraft minecraft) {
        // Visible buttons labelled X, in the screen's own order.
        return minecraft.screen.children().stream().filter(child -> child instanceof Button button && button.visible
                && button.getMessage().getString().equals("X")).map(child -> (Button) child).toList();
    }

    /**
     * True while the summoner has a current summon.
     */
    private static boolean terminalSummoning(GameTestHelper helper, BlockPos summoner) {
        return helper.getBlockEntity(summoner, SummonerBlockEntity.class).current() != null;
    }

    /**
     * RT-1, RT-2, CL-3: the ritual terminal's screen lists the grid's chamber and summoner by position with their status;
     * only the summoner's running summon has an X, which cancels it (the soul goes back to ME); the row then shows the cancel.
     */
    @GameTest(template = "empty", timeoutTicks = 160)
    public static void ritualTerminalListsMachinesAndCancelsASummon(GameTestHelper helper) {
        BlockPos terminal = new BlockPos(1, 1, 0);
        BlockPos summoner = terminal.relative(Direction.EAST);
        helper.setBlock(terminal, ModRegistry.RITUAL_TERMINAL.get());
        // A chamber to the west and a summoner to the east, both joined through the terminal.
        helper.setBlock(terminal.relative(Direction.WEST), ModRegistry.RITUAL_CHAMBERS.get(ChamberTier.FOLIOT).get());
        helper.setBlock(summoner, ModRegistry.SUMMONER.get());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        KeyCounter[] stored = new KeyCounter[1];
        helper.runAfterDelay(1, () -> {
            stored[0] = powerGrid(helper, terminal, 1);
            // One zombie soul for the summon.
            stored[0].add(SoulKey.of(EntityType.ZOMBIE), 1);
        });
        // By tick 100 a pattern scan has seen the soul, so the request key can be crafted.
        helper.runAfterDelay(100, () -> terminalOrderSummon(helper, summoner));
        helper.runAfterDelay(101, () -> {
            Minecraft minecraft = openFromClient(player, terminal);
            helper.runAfterDelay(1, () -> {
                minecraft.tick();
                String frame = terminalFrame(minecraft, 0, 0);
                // The chamber's row text; the summoner's row comes after it, with its percentage
                // and one queued.
                int chamberRow = frame.indexOf("Foliot Ritual Chamber  0, 1, 0Idle · 0/1 rituals");
                helper.assertTrue(chamberRow >= 0 && frame.indexOf("% · 1 queued") > chamberRow, "terminal shows " + frame);
                List<Button> cancel = terminalCancelButtons(minecraft);
                helper.assertTrue(cancel.size() == 1 && terminalSummoning(helper, summoner), "cancel buttons: " + cancel.size());
                // The one X cancels the running summon.
                clickButton(minecraft, cancel.getFirst());
                minecraft.tick();
                helper.assertFalse(terminalSummoning(helper, summoner), "summon not cancelled");
                // No X left, and the row shows the cancel.
                helper.assertTrue(terminalCancelButtons(minecraft).isEmpty() && terminalFrame(minecraft, 0, 0).contains("Summon cancelled."),
                        "row not idle: " + terminalFrame(minecraft, 0, 0));
                minecraft.disconnect();
                // The soul goes back to ME.
                helper.succeedWhen(() -> helper.assertTrue(stored[0].get(SoulKey.of(EntityType.ZOMBIE)) == 1, "soul not returned"));
            });
        });
    }

    /**
     * RT-2: the terminal's cancel does nothing for a row past the list, for a summoner that an ethereal cable joined to
     * the grid but that is on another grid once the cable is gone, or for a player out of reach.
     */
    @GameTest(template = "empty", timeoutTicks = 160)
    public static void ritualTerminalCancelRefusals(GameTestHelper helper) {
        BlockPos terminal = new BlockPos(1, 1, 0);
        BlockPos near = terminal.relative(Direction.EAST);
        BlockPos cable = near.relative(Direction.EAST);
        BlockPos far = cable.relative(Direction.EAST);
        helper.setBlock(terminal, ModRegistry.RITUAL_TERMINAL.get());
        helper.setBlock(near, ModRegistry.SUMMONER.get());
        helper.setBlock(far, ModRegistry.SUMMONER.get());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        helper.runAfterDelay(1, () -> {
            // Both grids get a zombie soul, so each summoner can start one.
            powerGrid(helper, terminal, 1).add(SoulKey.of(EntityType.ZOMBIE), 1);
            powerGrid(helper, far, 1).add(SoulKey.of(EntityType.ZOMBIE), 1);
        });
        helper.runAfterDelay(100, () -> {
            terminalOrderSummon(helper, near);
            terminalOrderSummon(helper, far);
            // The cable joins the far summoner to the terminal's grid just after both summons are
            // ordered.
            helper.setBlock(cable, ModRegistry.ETHEREAL_CABLE.get());
        });
        helper.runAfterDelay(102, () -> {
            Minecraft minecraft = openFromClient(player, terminal);
            helper.runAfterDelay(1, () -> {
                minecraft.tick();
                List<Button> cancel = terminalCancelButtons(minecraft);
                // Two X buttons, one for each summoner.
                helper.assertTrue(cancel.size() == 2, "cancel buttons: " + cancel.size());
                // A cancel for a row id past the two rows.
                minecraft.gameMode.handleInventoryButtonClick(player.containerMenu.containerId, 1002);
                // The cable is removed before the far row's click, so the far summoner is on
                // another grid by then.
                helper.setBlock(cable, Blocks.AIR);
                clickButton(minecraft, cancel.get(1));
                // The player moves twenty blocks away before the near row's click.
                player.setPos(20.5, 1, 0.5);
                clickButton(minecraft, cancel.get(0));
                // Both summons are still running.
                helper.assertTrue(terminalSummoning(helper, near) && terminalSummoning(helper, far), "a summon was cancelled");
                minecraft.disconnect();
                helper.succeed();
            });
        });
    }

    /**
     * The status the cable's block entity reports: OFFLINE, ONLINE or FULL.
     */
    private static EtherealCableBlockEntity.Status terminalStatus(GameTestHelper helper, BlockPos cable) {
        return helper.getBlockEntity(cable, EtherealCableBlockEntity.class).status();
    }

    /** Lamp wardens (grid devices needing a channel) at the positions. */
    private static void terminalDevices(GameTestHelper helper, List<BlockPos> positions) {
        positions.forEach(pos -> terminalWarden(helper, pos, ChamberTier.FOLIOT));
    }

    /**
     * EC-1: an ethereal cable joins the devices on all six sides into its grid and reports OFFLINE without power, ONLINE
     * with it and FULL once its 8 channels are taken (a ninth device stays offline); the dense cable carries 32, so nine
     * devices all run and it stays ONLINE.
     */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void etherealCablesJoinDevicesAndReportTheirChannels(GameTestHelper helper) {
        BlockPos plain = new BlockPos(0, 2, 0);
        BlockPos dense = new BlockPos(10, 2, 0);
        helper.setBlock(plain, ModRegistry.ETHEREAL_CABLE.get());
        helper.setBlock(dense, ModRegistry.ETHEREAL_CABLE_DENSE.get());
        // The six neighbours of the plain cable.
        List<BlockPos> around = List.of(Direction.values()).stream().map(plain::relative).toList();
        // Three more devices two blocks off, touching the first ring from outside.
        List<BlockPos> extra = List.of(plain.below(2), plain.above(2), plain.relative(Direction.EAST, 2));
        terminalDevices(helper, around);
        terminalDevices(helper, around.stream().map(pos -> pos.offset(10, 0, 0)).toList());
        // The dense cable gets all nine devices at once.
        terminalDevices(helper, extra.stream().map(pos -> pos.offset(10, 0, 0)).toList());
        helper.runAfterDelay(1, () -> {
            helper.assertTrue(terminalStatus(helper, plain) == EtherealCableBlockEntity.Status.OFFLINE, "unpowered cable not OFFLINE");
            powerGrid(helper, plain);
            powerGrid(helper, dense);
            helper.runAfterDelay(1, () -> {
                helper.assertTrue(terminalStatus(helper, plain) == EtherealCableBlockEntity.Status.ONLINE, "powered cable not ONLINE");
                for (BlockPos device : around) {
                    helper.assertTrue(gridAt(helper, device) == gridAt(helper, plain), "device at " + device + " not joined");
                }
                // The ninth device joins the plain cable once it is ONLINE.
                terminalDevices(helper, extra);
                helper.succeedWhen(() -> {
                    helper.assertTrue(terminalStatus(helper, plain) == EtherealCableBlockEntity.Status.FULL, "full cable not FULL");
                    // Eight of the nine devices on the plain cable have a channel.
                    helper.assertTrue(terminalActive(helper, around, extra, 0) == 8, "not 8 of 9 devices on the plain cable running");
                    helper.assertTrue(terminalStatus(helper, dense) == EtherealCableBlockEntity.Status.ONLINE
                            && terminalActive(helper, around, extra, 10) == 9, "dense cable does not carry 9 channels");
                });
            });
        });
    }

    /**
     * Counts how many of the nine devices, shifted by offset along x, have an active node.
     */
    private static long terminalActive(GameTestHelper helper, List<BlockPos> around, List<BlockPos> extra, int offset) {
        return Stream.concat(around.stream(), extra.stream())
                .filter(pos -> helper.getBlockEntity(pos.offset(offset, 0, 0), LampWardenBlockEntity.class).isNodeActive()).count();
    }

    /** EC-2: an ethereal cable never collides; its outline (core with an arm to the next cable and one to a device) is there only for a player with the third eye. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void etherealCableOutlineOnlyForTheThirdEye(GameTestHelper helper) {
        BlockPos cable = new BlockPos(0, 1, 0);
        helper.setBlock(cable, ModRegistry.ETHEREAL_CABLE.get());
        helper.setBlock(cable.relative(Direction.EAST), ModRegistry.ETHEREAL_CABLE.get());
        terminalWarden(helper, cable.relative(Direction.SOUTH), ChamberTier.FOLIOT);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockState state = helper.getBlockState(cable);
        // Neither with nor without the third eye does the cable collide.
        helper.assertTrue(helper.getLevel().noCollision(player), "cable collides");
        helper.assertTrue(state.getShape(helper.getLevel(), cable, CollisionContext.of(player)).isEmpty(), "outline without the third eye");
        player.addEffect(new MobEffectInstance(OccultismEffects.THIRD_EYE, 200, 0));
        helper.assertTrue(helper.getLevel().noCollision(player), "cable collides with the third eye");
        // Three boxes: the core, an arm east to the next cable and an arm south to the warden.
        helper.assertTrue(state.getShape(helper.getLevel(), cable, CollisionContext.of(player)).toAabbs().size() == 3, "outline not core and two arms");
        helper.succeed();
    }

    /**
     * CL-11, CL-14: the cable renderer draws a cable (core, an arm to the next cable, a connection to the device) only while
     * the client's player has the third eye; the client's cable learns OFFLINE, then ONLINE once the grid has power.
     */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void etherealCableRendererOnlyForTheThirdEye(GameTestHelper helper) {
        BlockPos cable = new BlockPos(0, 1, 3);
        helper.setBlock(cable, ModRegistry.ETHEREAL_CABLE.get());
        helper.setBlock(cable.relative(Direction.EAST), ModRegistry.ETHEREAL_CABLE.get());
        terminalWarden(helper, cable.relative(Direction.SOUTH), ChamberTier.FOLIOT);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        helper.runAfterDelay(1, () -> {
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.connect(player);
            // The dispatcher's list of block positions it drew, read after each render.
            var drawn = minecraft.getBlockEntityRenderDispatcher().submitted();
            helper.assertTrue(((EtherealCableBlockEntity) minecraft.level.getBlockEntity(cable)).status() == EtherealCableBlockEntity.Status.OFFLINE, "client cable not OFFLINE");
            powerGrid(helper, cable);
            minecraft.tick();
            minecraft.render(0, 0);
            helper.assertTrue(drawn.isEmpty(), "cable drawn without the third eye");
            player.addEffect(new MobEffectInstance(OccultismEffects.THIRD_EYE, 200, 0));
            helper.runAfterDelay(1, () -> {
                helper.assertTrue(((EtherealCableBlockEntity) minecraft.level.getBlockEntity(cable)).status() == EtherealCableBlockEntity.Status.ONLINE, "client cable not ONLINE");
                minecraft.tick();
                minecraft.render(0, 0);
                // Three pieces for the cable with a neighbour and a device (core, arm,
                // connection); two for the east one (core and its arm back).
                helper.assertTrue(Collections.frequency(drawn, cable) == 3 && Collections.frequency(drawn, cable.relative(Direction.EAST)) == 2, "third eye sees " + drawn);
                player.removeEffect(OccultismEffects.THIRD_EYE);
                helper.runAfterDelay(1, () -> {
                    minecraft.tick();
                    minecraft.render(0, 0);
                    helper.assertTrue(drawn.isEmpty(), "cable drawn after the third eye closed");
                    minecraft.disconnect();
                    helper.succeed();
                });
            });
        });
    }

    /** CL-1: using each machine from the client opens the screen paired with its menu type, on the server menu's id. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void clientEveryMenuOpensItsScreen(GameTestHelper helper) {
        List<Block> blocks = List.of(ModRegistry.RITUAL_CHAMBERS.get(ChamberTier.EMPTY).get(), ModRegistry.SOUL_RELIQUARY.get(),
                ModRegistry.SUMMONER.get(), ModRegistry.RITUAL_TERMINAL.get(), ModRegistry.SPIRIT_MILL.get(),
                ModRegistry.LAMP_WARDEN.get(), ModRegistry.CONCLAVE_THRONE.get());
        List<Class<?>> screens = List.of(RitualChamberScreen.class, SoulReliquaryScreen.class, SummonerScreen.class,
                RitualTerminalScreen.class, SpiritMachineScreen.class, MachineStatusScreen.class, ConclaveScreen.class);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        for (int i = 0; i < blocks.size(); i++) {
            // Seven blocks three apart along x, starting at -9.
            helper.setBlock(new BlockPos(3 * i - 9, 1, 3), blocks.get(i));
        }
        helper.runAfterDelay(1, () -> {
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.connect(player);
            for (int i = 0; i < blocks.size(); i++) {
                useFromClient(minecraft, new BlockPos(3 * i - 9, 1, 3));
                helper.assertTrue(screens.get(i).isInstance(minecraft.screen), blocks.get(i) + " opened " + minecraft.screen);
                // The screen's menu has the server menu's container id.
                helper.assertTrue(((AbstractContainerScreen<?>) minecraft.screen).getMenu().containerId == player.containerMenu.containerId,
                        "the screen's menu is not the server's");
                // Closed before the next use.
                minecraft.screen.onClose();
            }
            minecraft.disconnect();
            helper.succeed();
        });
    }

    /**
     * CL-14: a frame runs each block entity's renderer on it: the evolving chamber's material icons and next chamber, the
     * throne's sigil, the cable's centre seen with the third eye only, the spirit in each machine (none in an empty one).
     */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void clientRenderersDrawTheirBlockEntities(GameTestHelper helper) {
        Block stone = ModRegistry.CONCLAVE_STONE.get();
        // The Foliot pentacle gets one stone, so the EMPTY chamber's next bill includes it.
        pentacle(ChamberTier.FOLIOT.pentacle(), Map.of(BlockPos.ZERO, stone));
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos chamber = new BlockPos(3, 1, 0);
        BlockPos throne = new BlockPos(-3, 1, 0);
        BlockPos cable = new BlockPos(0, 1, 3);
        helper.setBlock(chamber, ModRegistry.RITUAL_CHAMBERS.get(ChamberTier.EMPTY).get());
        helper.setBlock(throne, ModRegistry.CONCLAVE_THRONE.get());
        helper.setBlock(cable, ModRegistry.ETHEREAL_CABLE.get());
        // The player brings what the next tier's bill lacks: the stone, and bowls for rituals other tests left on the pentacle.
        var bill = helper.getBlockEntity(chamber, RitualChamberBlockEntity.class).missingMaterials();
        // Each missing material is used on the chamber in its count.
        bill.forEach((material, count) -> useOn(player, material.icon().copyWithCount(count), chamber));
        useOn(player, new ItemStack(ModRegistry.SIGILS.get(Demon.PAIMON).get()), throne);
        List<Item> machines = List.of(ModRegistry.SPIRIT_MILL_ITEM.get(), ModRegistry.SPIRIT_FURNACE_ITEM.get(),
                ModRegistry.SPIRIT_CRYSTALLIZER_ITEM.get(), ModRegistry.SPIRIT_TRADER_ITEM.get());
        for (int i = 0; i < machines.size(); i++) {
            // A stone below each machine spot; using the filled item on the stone places the
            // machine on top of it.
            helper.setBlock(new BlockPos(3 * i - 4, 0, -3), stone);
            useOn(player, SpiritMachineItem.filled(machines.get(i), CapturedSpirit.ofTier(ChamberTier.FOLIOT)), new BlockPos(3 * i - 4, 0, -3));
        }
        helper.setBlock(new BlockPos(0, 0, -6), stone);
        // An empty mill at (0, 1, -6).
        useOn(player, new ItemStack(ModRegistry.SPIRIT_MILL_ITEM.get()), new BlockPos(0, 0, -6));
        Minecraft minecraft = Minecraft.getInstance();
        helper.runAfterDelay(1, () -> {
            minecraft.connect(player);
            useFromClient(minecraft, chamber);
            // Button 0 starts the evolving show, which the chamber's renderer draws.
            minecraft.gameMode.handleInventoryButtonClick(player.containerMenu.containerId, 0);
        });
        List<BlockPos> drawn = new ArrayList<>();
        helper.runAfterDelay(2, () -> {
            minecraft.render(0, 0);
            drawn.addAll(minecraft.getBlockEntityRenderDispatcher().submitted());
            player.addEffect(new MobEffectInstance(OccultismEffects.THIRD_EYE, 200, 0));
        });
        helper.runAfterDelay(3, () -> {
            minecraft.tick();
            minecraft.render(0, 0);
            List<BlockPos> seen = minecraft.getBlockEntityRenderDispatcher().submitted();
            minecraft.disconnect();
            // bill.size() + 1: one icon per material plus the next chamber. The throne's sigil and
            // each filled machine's spirit are one piece each.
            Map<BlockPos, Integer> pieces = Map.of(chamber, bill.size() + 1, throne, 1, new BlockPos(-4, 1, -3), 1, new BlockPos(-1, 1, -3), 1,
                    new BlockPos(2, 1, -3), 1, new BlockPos(5, 1, -3), 1);
            pieces.forEach((pos, count) -> helper.assertTrue(Collections.frequency(drawn, pos) == count
                    && Collections.frequency(seen, pos) == count, "wrong pieces drawn for " + helper.getLevel().getBlockState(pos)));
            // The cable is drawn only once the third eye is on.
            helper.assertTrue(!drawn.contains(cable) && Collections.frequency(seen, cable) == 1, "the cable shows other than with the third eye only");
            // The empty mill draws no spirit.
            helper.assertTrue(!seen.contains(new BlockPos(0, 1, -6)), "an empty machine drew a spirit");
            helper.succeed();
        });
    }

    /** CL-15: the throne poses each demon's model (built from its placeholder data) when a player previews the demon. */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void clientThronePosesEveryDemonModel(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos throne = new BlockPos(2, 1, 0);
        helper.setBlock(throne, ModRegistry.CONCLAVE_THRONE.get());
        Minecraft minecraft = Minecraft.getInstance();
        helper.runAfterDelay(1, () -> minecraft.connect(player));
        Demon[] demons = Demon.values();
        for (int i = 0; i < demons.length; i++) {
            Demon demon = demons[i];
            // Each demon is previewed at tick 2 + 2i and rendered a tick later.
            helper.runAfterDelay(2 + 2 * i, () -> helper.getLevel().getServer().getCommands()
                    .performPrefixedCommand(CommandSourceStack.of(player, 2), "/occultae demon " + demon.id()));
            helper.runAfterDelay(3 + 2 * i, () -> {
                minecraft.render(0, 0);
                // Two pieces: the model and its glow.
                helper.assertTrue(Collections.frequency(minecraft.getBlockEntityRenderDispatcher().submitted(), throne) == 2,
                        demon + "'s model and glow were not posed");
            });
        }
        helper.runAfterDelay(2 + 2 * demons.length, () -> {
            // Disconnects the shared client before succeeding.
            minecraft.disconnect();
            helper.succeed();
        });
    }
}
