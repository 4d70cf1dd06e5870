package com.ralrotec.occultae.client;

import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.gametest.OccultaeGameTests;
import com.klikli_dev.modonomicon.api.ModonomiconAPI;
import com.klikli_dev.modonomicon.api.multiblock.Multiblock;
import com.klikli_dev.modonomicon.api.multiblock.StateMatcher;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;
import com.klikli_dev.occultism.registry.OccultismBlocks;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

/** The client tests' world: a fresh level with one player at (0.5, 1, 0.5), joined from the client once connected. */
public final class ClientWorld {
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level;
    public final ServerPlayer player;
    public static final Minecraft MINECRAFT = Minecraft.getInstance();
    public static final BlockPos RELIQUARY = new BlockPos(2, 1, 0);
    public static final BlockPos MILL = new BlockPos(-2, 1, 0);
    public final Minecraft minecraft = MINECRAFT;

    public ClientWorld() {
        level = new ServerLevel(server, Level.OVERWORLD, Loader.load(Dist.CLIENT).overworld().registryAccess());
        server.addLevel(level);
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "client-test"));
        player.setPos(0.5, 1, 0.5);
        server.getPlayerList().placeNewPlayer(player);
    }

    /** Adds a recipe to the server as a datapack would; {@link #reload} then drops what was derived from the old ones. */
    public <R extends Recipe<?>> RecipeHolder<R> recipe(String name, R recipe) {
        RecipeHolder<R> holder = new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("occultae", name)), recipe);
        level.recipeAccess().add(holder);
        return holder;
    }

    /** The end of a datapack reload: tags updated, recipes sent to the joined client. */
    public void reload() {
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        player.syncRecipes();
    }

    public LocalPlayer connect() {
        return minecraft.connect(player);
    }

    public void set(BlockPos pos, BlockState state) {
        level.setBlockAndUpdate(pos, state);
    }

    /** Server ticks, each followed by a client tick. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            minecraft.tick();
        }
    }

    /** The client player uses the block at pos with an empty hand (opening its screen). */
    public void use(BlockPos pos) {
        minecraft.gameMode.useItemOn(minecraft.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * A FOLIOT chamber beside a summoner on one powered grid holding the ready ritual's inputs, the summoner's screen
     * open with its state received. Returns three summon rituals: one missing an input, one ready, and one on the
     * MARID pentacle the chamber does not unlock (not listed).
     */
    public List<RecipeHolder<RitualRecipe>> openSummoner() {
        BlockPos summoner = new BlockPos(2, 1, 0);
        set(summoner, ModRegistry.SUMMONER.get().defaultBlockState());
        set(summoner.relative(Direction.EAST), ModRegistry.RITUAL_CHAMBERS.get(ChamberTier.FOLIOT).get().defaultBlockState());
        ModonomiconAPI.get().registerMultiblock(ChamberTier.FOLIOT.pentacle(), new Multiblock(Map.of()));
        ModonomiconAPI.get().registerMultiblock(ChamberTier.MARID.pentacle(), new Multiblock(Map.of()));
        List<RecipeHolder<RitualRecipe>> rituals = List.of(
                recipe("summon_missing", summon(ChamberTier.FOLIOT, Items.NETHER_STAR, Items.EMERALD_BLOCK)),
                recipe("summon_ready", summon(ChamberTier.FOLIOT, Items.IRON_INGOT, Items.ZOMBIE_SPAWN_EGG)),
                recipe("summon_unlisted", summon(ChamberTier.MARID, Items.IRON_INGOT, Items.RAW_GOLD_BLOCK)));
        connect();
        reload();
        tick(1);
        KeyCounter stored = powerGrid(summoner);
        stored.add(AEItemKey.of(Items.ARROW), 1);
        stored.add(AEItemKey.of(Items.IRON_INGOT), 1);
        use(summoner);
        tick(2);
        return rituals;
    }

    /** A soul reliquary at {@link #RELIQUARY} and a spirit mill at {@link #MILL}, the client joined. */
    public void reliquaryAndMill() {
        set(RELIQUARY, ModRegistry.SOUL_RELIQUARY.get().defaultBlockState());
        set(MILL, ModRegistry.SPIRIT_MILL.get().defaultBlockState());
        connect();
        tick(1);
    }

    /** What the FOLIOT page of {@link #foliotPentacle} asks for: item, then count and slot tooltip. */
    public static Map<Item, String> foliotBill() {
        return Map.of(ModRegistry.ANIMA_CHALK.get(), "2 2 glyphs needed",
                ModRegistry.CONCLAVE_STONE_ITEM.get(), "1 1 needed",
                OccultismBlocks.SACRIFICIAL_BOWL_ITEM.get(), "1 1 needed");
    }

    /** The FOLIOT pentacle as two anima glyphs and a conclave stone, with one summon ritual (one ingredient) on it. */
    public void foliotPentacle() {
        Identifier block = Identifier.fromNamespaceAndPath("modonomicon", "block");
        StateMatcher glyph = new StateMatcher(block, ModRegistry.CHALK_GLYPH_ANIMA.get().defaultBlockState(), (getter, pos, state) -> true);
        StateMatcher stone = new StateMatcher(block, ModRegistry.CONCLAVE_STONE.get().defaultBlockState(), (getter, pos, state) -> true);
        ModonomiconAPI.get().registerMultiblock(ChamberTier.FOLIOT.pentacle(), new Multiblock(Map.of(
                new BlockPos(1, 0, 0), glyph, new BlockPos(-1, 0, 0), glyph, new BlockPos(0, 0, 2), stone)));
        recipe("foliot_summon", summon(ChamberTier.FOLIOT, Items.IRON_INGOT, Items.ZOMBIE_SPAWN_EGG));
    }

    /** The selected entry's name heading the open summoner's panel (cut to the panel's width). */
    public String summonerHeader() {
        return minecraft.render(0, 0).texts().stream().map(GuiGraphicsExtractor.DrawnText::text)
                .filter(text -> text.contains(".minecraft.")).findFirst().orElseThrow();
    }

    /** A tamed-summon ritual on the tier's pentacle: an arrow activates, one ingredient, a result shown as its name. */
    public static RitualRecipe summon(ChamberTier tier, Item ingredient, Item result) {
        return new RitualRecipe(tier.pentacle(), Identifier.fromNamespaceAndPath("occultism", "summon_tamed"), new ItemStack(result),
                List.of(Ingredient.of(ingredient)), Ingredient.of(Items.ARROW), 20, EntityType.ZOMBIE, null, "", null);
    }

    /** Powers the grid of the machine at pos with an ME storage mounted; returns the storage's contents. Tick once first. */
    public KeyCounter powerGrid(BlockPos pos) {
        return OccultaeGameTests.powerGrid((IInWorldGridNodeHost) level.getBlockEntity(pos));
    }
}
