/*
 * Drives the conclave throne through a real client and server. Each test gets a fresh level
 * holding a throne on a powered ME grid, and the tests fill that grid's KeyCounter with souls and
 * items. A player joined from the client uses the throne to open its menu. The tests then read the
 * texts, colours and positions the client draws, click screen buttons, watch when the menu's state
 * object is replaced, render the throne through a collecting SubmitNodeCollector, and animate a
 * baked demon model. After each test the client disconnects and the player is removed.
 */
package com.ralrotec.occultae.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.ConclaveThroneBlockEntity;
import com.ralrotec.occultae.client.model.BuneModel;
import com.ralrotec.occultae.client.model.DemonModel;
import com.ralrotec.occultae.conclave.Demon;
import com.ralrotec.occultae.gametest.OccultaeGameTests;
import com.ralrotec.occultae.menu.ConclaveMenu;
import com.ralrotec.occultae.soul.SoulKey;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;

import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The conclave on the client: its screen and state payload, the sigil tooltip, the throne renderer and the demon models. */
class ConclaveClientTest {
    /**
     * The altar is built around this position, and the player stands half a block in front of it.
     */
    private static final BlockPos THRONE = new BlockPos(3, 1, 3);
    /**
     * ARGB colours the screen uses for a met requirement (green) and for a short one or a problem
     * (red).
     */
    private static final int OK = 0xFF7BD88F;
    private static final int BAD = 0xFFE26D6D;

    private final Loader loader = Loader.load(Dist.CLIENT);
    private final Minecraft mc = Minecraft.getInstance();
    /**
     * The grid storage's contents: adding or removing keys here changes what the throne finds on
     * the network.
     */
    private KeyCounter stored;
    private ServerLevel level;
    private ServerPlayer player;

    /** A fresh level with a throne on a powered grid with a storage, and a player joined from the client. */
    @BeforeEach
    void join() {
        level = new ServerLevel(loader.server(), Level.OVERWORLD, loader.overworld().registryAccess());
        level.setBlockAndUpdate(THRONE, ModRegistry.CONCLAVE_THRONE.get().defaultBlockState());
        player = new ServerPlayer(loader.server(), level, new GameProfile(UUID.randomUUID(), "conclave"));
        player.setPos(3.5, 1, 2.5);
        loader.server().getPlayerList().placeNewPlayer(player);
        // The throne's grid node needs a tick before its grid can be powered.
        tick(1);
        stored = OccultaeGameTests.powerGrid(throne());
        // The client connects last, so it joins a level already holding the throne and its grid.
        mc.connect(player);
    }

    @AfterEach
    void leave() {
        mc.disconnect();
        // The player is dropped from the server's list after the client disconnects, so the next
        // test joins a new player.
        loader.server().getPlayerList().remove(player);
    }

    /** CL-2: no sigil, nothing offered; a sigil shows with its demon, the price in two columns (met green, short red), the problem in red, summon waiting for none; summoned, status lines replace the price; the buttons summon, dismiss, take the sigil. */
    @Test
    void screenShowsSigilDemonPriceAndProblem() {
        // An empty-hand use opens the screen while the throne holds no sigil.
        use(ItemStack.EMPTY);
        tick(1);
        assertTrue(texts(mc.render(0, 0)).contains("No sigil in the throne."));
        assertFalse(button("gui.occultae.conclave.summon").active);
        assertFalse(button("gui.occultae.conclave.take_sigil").active);
        // The screen is closed so the next empty-hand use opens it again with the sigil in place.
        mc.screen.onClose();

        altar();
        stock(Demon.BUNE);
        // All 16 gold blocks of Bune's price are removed, leaving exactly one price line short.
        stored.remove(AEItemKey.of(Items.GOLD_BLOCK), 16);
        // The first use places the sigil in the throne; the second, with an empty hand, opens the
        // screen.
        use(new ItemStack(ModRegistry.SIGILS.get(Demon.BUNE).get()));
        use(ItemStack.EMPTY);
        tick(1);
        GuiGraphicsExtractor frame = mc.render(0, 0);
        assertTrue(frame.items().stream().anyMatch(item -> item.stack().is(ModRegistry.SIGILS.get(Demon.BUNE).get())), "the sigil is not drawn");
        assertTrue(texts(frame).containsAll(List.of("Bune", "Duke", "Adds an endless storage vault to", "the network")));
        var souls = text(frame, "32/32");
        var gold = text(frame, "0/16");
        var emeralds = text(frame, "8/8");
        assertEquals(OK, souls.color());
        assertEquals(BAD, gold.color());
        // Prices sit in two columns 98 pixels apart on one row. The third price starts the next
        // row 18 pixels down, under the first.
        assertEquals(souls.x() + 98, gold.x());
        assertEquals(souls.y(), gold.y());
        assertEquals(souls.x(), emeralds.x());
        assertEquals(souls.y() + 18, emeralds.y());
        // the problem wraps at the window's width
        assertEquals(BAD, text(frame, "Not enough sacrifices in the").color());
        // With a price short, summon stays disabled while the sigil can still be taken.
        assertFalse(button("gui.occultae.conclave.summon").active);
        assertTrue(button("gui.occultae.conclave.take_sigil").active);

        stored.add(AEItemKey.of(Items.GOLD_BLOCK), 16);
        // Ten ticks give the menu time to send a fresh state, since it sends at most once per ten
        // ticks.
        tick(10);
        // every price met and no problem line: nothing is drawn in red
        assertFalse(mc.render(0, 0).texts().stream().anyMatch(drawn -> drawn.color() == BAD));
        click("gui.occultae.conclave.summon");
        tick(1);
        List<String> summoned = texts(mc.render(0, 0));
        // the status lines, wrapped: the tribute of 8 souls
        assertTrue(String.join(" ", summoned).contains("Tribute: 8 "), summoned::toString);
        // Once summoned, the price counts are no longer drawn.
        assertFalse(summoned.contains("32/32"));
        click("gui.occultae.conclave.dismiss");
        // Dismissing clears the throne's pact on the server.
        assertEquals(null, throne().pact());
        click("gui.occultae.conclave.take_sigil");
        // Taking the sigil empties the throne and puts the sigil into the player's first inventory
        // slot.
        assertTrue(throne().sigil().isEmpty() && player.getInventory().getItem(0).is(ModRegistry.SIGILS.get(Demon.BUNE).get()));
    }

    /** CT-16: the menu sends its state when it changes, at most once per ten ticks, and nothing while it stays the same. */
    @Test
    void statePayloadFollowsChangesEveryTenTicks() {
        use(new ItemStack(ModRegistry.SIGILS.get(Demon.BUNE).get()));
        use(ItemStack.EMPTY);
        tick(1);
        // The client's open menu, whose state object is replaced when a new payload arrives.
        var menu = (ConclaveMenu) mc.player.containerMenu;
        var first = menu.state();
        // Nothing yet meets the first requirement, and since no altar is built the problem is the
        // floor one.
        assertEquals(0, first.requirements().getFirst().have());
        assertEquals("conclave.occultae.problem.floor", key(first.problem().orElseThrow()));
        tick(25);
        // Twenty-five ticks without a change leave the same object, so nothing was resent.
        assertSame(first, menu.state());
        // Five piglin souls arrive. After 4 ticks the state is unchanged; after 6 more it is
        // replaced and shows 5.
        stored.add(SoulKey.of(EntityType.PIGLIN), 5);
        tick(4);
        assertSame(first, menu.state());
        tick(6);
        assertNotSame(first, menu.state());
        assertEquals(5, menu.state().requirements().getFirst().have());
    }

    /** CT-14: a sigil's tooltip names its demon's rank and boon, a king's as a king. */
    @Test
    void sigilTooltipShowsRankAndBoon() {
        for (Demon demon : List.of(Demon.BUNE, Demon.PAIMON)) {
            // The first tooltip line is the name. The rest must be the rank key, then the boon
            // key, with Bune a duke and Paimon a king.
            var lines = new ItemStack(ModRegistry.SIGILS.get(demon).get()).getTooltipLines(() -> level, player, TooltipFlag.NORMAL);
            assertEquals(List.of(demon == Demon.BUNE ? "conclave.occultae.rank.duke" : "conclave.occultae.rank.king",
                    "demon.occultae." + demon.id() + ".boon"), lines.subList(1, lines.size()).stream().map(ConclaveClientTest::key).toList());
        }
    }

    /** CL-14, CT-15: the throne renderer shows the sigil, then a preview set by the demon command (synced, saved), its model drawn cutout and glow, then the pact's demon instead. */
    @Test
    void throneRendererDrawsPactOrPreviewDemonElseSigil() {
        use(new ItemStack(ModRegistry.SIGILS.get(Demon.BUNE).get()));
        tick(1);
        List<String> drawn = new ArrayList<>();
        frame(drawn);
        // With only a sigil in the throne, the renderer submits the sigil item and no model.
        assertEquals(List.of(ModRegistry.SIGILS.get(Demon.BUNE).get().toString()), drawn);
        drawn.clear();
        // Run as the player at permission level 2, the command reports 1 and sets Paimon as the
        // preview.
        assertEquals(1, loader.server().getCommands().performPrefixedCommand(CommandSourceStack.of(player, 2), "/occultae demon paimon"));
        tick(1);
        frame(drawn);
        // The preview's model is submitted twice, once drawn cutout and once glowing.
        assertEquals(List.of("PaimonModel", "PaimonModel"), drawn);
        var loaded = new ConclaveThroneBlockEntity(THRONE, throne().getBlockState());
        // A new block entity loaded from the throne's saved data keeps the Paimon preview, so the
        // preview is saved.
        loaded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), throne().saveWithoutMetadata(level.registryAccess())));
        assertEquals(Demon.PAIMON, loaded.preview());
        altar();
        stock(Demon.BUNE);
        use(ItemStack.EMPTY);
        tick(1);
        click("gui.occultae.conclave.summon");
        tick(1);
        drawn.clear();
        frame(drawn);
        // Once a pact exists, its demon (Bune) is drawn instead of the Paimon preview.
        assertEquals(List.of("BuneModel", "BuneModel"), drawn);
    }

    /** CL-15: a demon model built from its layer sways its chains, blinks its eyes, spins its runes and moves its own bones. */
    @Test
    void demonModelAnimatesCommonAndOwnBones() {
        // Bakes Bune's layer; the root child holds both the shared demon bones and Bune's own
        // tail.
        ModelPart mesh = loader.entityModels().bakeLayer(DemonModel.layer(Demon.BUNE));
        var model = new BuneModel(mesh);
        ModelPart root = mesh.getChild("root");
        // At 1, the eyes are hidden and the runes turn 0.025. The chain sways by sin(0.06) × 0.1
        // and the tail by sin(0.09) × 0.18.
        model.setupAnim(new DemonModel.Pose(1, 0));
        assertFalse(root.getChild("eyes_1").visible);
        assertEquals(0.025F, root.getChild("runes").yRot, 1e-6);
        assertEquals(Mth.sin(0.06F) * 0.1F, root.getChild("chain_1").xRot, 1e-6);
        assertEquals(Mth.sin(0.09F) * 0.18F, root.getChild("tail_1").yRot, 1e-6);
        // At 40 the eyes show again, and the runes reach 40 × 0.025 = 1.0.
        model.setupAnim(new DemonModel.Pose(40, 0));
        assertTrue(root.getChild("eyes_1").visible);
        assertEquals(1.0F, root.getChild("runes").yRot, 1e-6);
        assertEquals(Mth.sin(40 * 0.09F) * 0.18F, root.getChild("tail_1").yRot, 1e-6);
    }

    // ---- helpers ----

    private ConclaveThroneBlockEntity throne() {
        return (ConclaveThroneBlockEntity) level.getBlockEntity(THRONE);
    }

    /** One server tick of the level, then one client tick. */
    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            loader.server().tickServer();
            level.tick();
            mc.tick();
        }
    }

    /** The player uses the stack on the throne from the client (an empty stack: an empty-hand use). */
    private void use(ItemStack stack) {
        // The item is set in the server player's hand, while the click goes through the client's
        // game mode at the throne's centre, on its top face.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(THRONE), Direction.UP, THRONE, false));
    }

    /** The lesser altar: a 5x5 stone floor, corner pillars two high with candles (tagged as the game's data does). */
    private void altar() {
        // Binds the candles tag to the plain candle, so the altar check recognises the candles
        // placed below.
        BuiltInRegistries.BLOCK.bindTag(BlockTags.CANDLES, List.of(Blocks.CANDLE));
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                level.setBlockAndUpdate(THRONE.offset(dx, -1, dz), ModRegistry.CONCLAVE_STONE.get().defaultBlockState());
                // Only the four corners have |dx × dz| = 4 (both ±2). Each corner gets pillars at
                // y 0 and 1 and a candle at y 2.
                for (int y = 0; Math.abs(dx * dz) == 4 && y < 3; y++) {
                    level.setBlockAndUpdate(THRONE.offset(dx, y, dz), (y < 2 ? ModRegistry.CONCLAVE_PILLAR.get() : Blocks.CANDLE).defaultBlockState());
                }
            }
        }
    }

    private void stock(Demon demon) {
        // Adds each soul and item in the demon's price at exactly its required count.
        demon.souls().forEach((type, count) -> stored.add(SoulKey.of(type), count));
        demon.items().forEach((item, count) -> stored.add(AEItemKey.of(item), count));
    }

    private Button button(String key) {
        // Finds a shown button by its translation key; if none is shown, the test fails naming the
        // key.
        return mc.screen.children().stream().filter(widget -> widget instanceof Button b && key.equals(key(b.getMessage())))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no " + key + " button"));
    }

    private void click(String key) {
        Button button = button(key);
        // Presses the left mouse button (0) two pixels inside the button's top-left corner.
        mc.screen.mouseClicked(new MouseButtonEvent(button.getX() + 2, button.getY() + 2, 0), false);
    }

    private static List<String> texts(GuiGraphicsExtractor frame) {
        return frame.texts().stream().map(GuiGraphicsExtractor.DrawnText::text).toList();
    }

    private static GuiGraphicsExtractor.DrawnText text(GuiGraphicsExtractor frame, String text) {
        return frame.texts().stream().filter(drawn -> drawn.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text + " not drawn"));
    }

    private static String key(Component component) {
        // Translatable text is compared by its key, and any other text by its plain string.
        return component.getContents() instanceof TranslatableContents translatable ? translatable.getKey() : component.getString();
    }

    /** Renders the client throne through its renderer, collecting the models (by class) and items submitted. */
    private void frame(List<String> drawn) {
        var renderer = (ConclaveThroneRenderer) loader.renderers().get(ModRegistry.CONCLAVE_THRONE_BE.get());
        var state = renderer.createRenderState();
        // The render state is taken from the client's copy of the block entity, so it shows what
        // was synced.
        renderer.extractRenderState((ConclaveThroneBlockEntity) mc.level.getBlockEntity(THRONE), state, 0, Vec3.atCenterOf(THRONE), null);
        renderer.submit(state, new PoseStack(), new SubmitNodeCollector() {
            @Override
            public <S> void submitModel(Model<? super S> model, S pose, PoseStack poseStack, RenderType renderType, int lightCoords,
                    int overlayCoords, int tintColor, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
                drawn.add(model.getClass().getSimpleName());
                // Records the model's class name, then still hands the model on to the default
                // handling.
                SubmitNodeCollector.super.submitModel(model, pose, poseStack, renderType, lightCoords, overlayCoords, tintColor, crumblingOverlay);
            }

            @Override
            public void submitItem(PoseStack pose, ItemStack stack, ItemDisplayContext displayContext, int lightCoords) {
                // Items are recorded by their item's string form, matching the sigil item's
                // toString in the assertions.
                drawn.add(stack.getItem().toString());
            }
        }, new CameraRenderState());
    }
}
