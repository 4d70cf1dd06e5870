/*
 * Tests the soul reliquary and soul emitter screens against a real server and client. Each test
 * places its block at its own far x position in the shared overworld and joins a fresh server
 * player whose client connects to it. It opens the screen by using the block and acts only through
 * mouse, key and character events. The assertions check the server-side block entity, the overlay
 * translation keys and the texts the client renders. tick advances the server before the client,
 * so a change made on the server shows in the next render. leave disconnects the client before
 * removing the player from the server list.
 */
package com.ralrotec.occultae.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.SoulEmitterBlockEntity;
import com.ralrotec.occultae.block.SoulReliquaryBlockEntity;
import com.ralrotec.occultae.soul.FilterEntry;
import com.ralrotec.occultae.soul.SoulKey;
import com.mojang.authlib.GameProfile;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.StorageCells;
import appeng.me.Grid;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.storage.TagValueInput;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The reliquary's screen (CL-6, SR-3) and the soul emitter's status screen (CL-4), used as a player would. */
class SoulScreensTest {
    private final Loader loader = Loader.load(Dist.CLIENT);
    private final MinecraftServer server = loader.server();
    private final ServerLevel level = loader.overworld();
    private final Minecraft mc = Minecraft.getInstance();
    /**
     * Set anew by each join and removed in leave.
     */
    private ServerPlayer player;

    /** A player standing next to pos, with its client connected. */
    private LocalPlayer join(BlockPos pos) {
        // A random UUID keeps each test's player distinct in the server's player list.
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "soul-screens"));
        // Stands at the block's height, 1.5 blocks toward negative z from its centre, within reach
        // for use.
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
        // The player must be on the server's list before the client connects as that player.
        server.getPlayerList().placeNewPlayer(player);
        return mc.connect(player);
    }

    @AfterEach
    void leave() {
        mc.disconnect();
        server.getPlayerList().remove(player);
    }

    private void use(LocalPlayer local, BlockPos pos) {
        // A hit on the centre of the block's top face, as a right-click on the block would give.
        mc.gameMode.useItemOn(local, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private void tick() {
        // Server first, then client, so state the server changes is synced before the client
        // draws.
        server.tickServer();
        mc.tick();
    }

    private void click(double x, double y, int button) {
        mc.screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
    }

    private void click(AbstractWidget widget) {
        // One pixel inside the widget's top-left corner, with the left button.
        click(widget.getX() + 1, widget.getY() + 1, 0);
    }

    /** Clicks filter cell i of the reliquary screen. */
    private void clickCell(int i, int button) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) mc.screen;
        // Cells run 9 per row on an 18 px pitch, from (8, 18) off the screen's corner, with +4 to
        // land inside a cell. Cell 5 is clicked at (left + 102, top + 22), and cell 9 would start
        // a second row.
        click(screen.getGuiLeft() + 8 + i % 9 * 18 + 4, screen.getGuiTop() + 18 + i / 9 * 18 + 4, button);
    }

    private String overlay() {
        // Reads the translation key of the last overlay message sent to the server player, not its
        // rendered text.
        return ((TranslatableContents) player.getOverlayMessages().getLast().getContents()).getKey();
    }

    private List<String> texts() {
        // Renders with the mouse at 0,0 and keeps every drawn string.
        return mc.render(0, 0).texts().stream().map(GuiGraphicsExtractor.DrawnText::text).toList();
    }

    @Test
    void reliquaryScreenAddsRemovesAndSwitchesTheFilter() {
        // Each test uses its own x (2000, 2050, 2100, 2150) so that blocks from different tests
        // cannot interact.
        BlockPos pos = new BlockPos(2000, 1, 0);
        level.setBlock(pos, ModRegistry.SOUL_RELIQUARY.get().defaultBlockState(), 3);
        LocalPlayer local = join(pos);
        SoulReliquaryBlockEntity reliquary = (SoulReliquaryBlockEntity) level.getBlockEntity(pos);
        // More souls than a data slot's 16 bits hold.
        var saved = reliquary.saveWithoutMetadata(level.registryAccess());
        // Set through a save and load round trip. The later "Souls taken: 40000" check proves that
        // the full value reaches the screen.
        saved.putLong("soulsCollected", 40_000);
        reliquary.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved));
        // Slot 9 is the first main-inventory slot after the hotbar, the one the click below picks
        // up.
        player.getInventory().setItem(9, new ItemStack(Items.ZOMBIE_SPAWN_EGG));
        use(local, pos);
        AbstractContainerScreen<?> screen = assertInstanceOf(SoulReliquaryScreen.class, mc.screen);
        tick();
        // Picks the egg up from the first inventory slot, then drops it on the grid.
        click(screen.getGuiLeft() + 10, screen.getGuiTop() + 86, 0);
        clickCell(0, 0);
        assertEquals(List.of(FilterEntry.mob(EntityType.ZOMBIE)), reliquary.filter());
        assertEquals("message.occultae.filter.added", overlay());
        // The egg is still on the cursor, so dropping it on another cell is refused as a duplicate
        // and the filter keeps one entry.
        clickCell(5, 0);
        assertEquals("message.occultae.filter.already", overlay());
        // The first child is the whitelist/blacklist toggle.
        click((AbstractWidget) screen.children().getFirst());
        tick();
        assertTrue(reliquary.isBlacklist());
        List<String> shown = texts();
        assertTrue(shown.contains("Reap all but listed") && shown.contains("\u2716")
                && shown.contains("Filter: 1/18") && shown.contains("Souls taken: 40000"), shown.toString());
        ((SoulReliquaryScreen) screen).requestAdd(EntityType.COW);
        tick();
        clickCell(1, 1);
        tick();
        assertEquals(List.of(FilterEntry.mob(EntityType.ZOMBIE)), reliquary.filter());
        assertTrue(texts().contains("Filter: 1/18"));
    }

    @Test
    void reliquaryTagFieldAndRequestAddSendTheirPayloads() {
        BlockPos pos = new BlockPos(2050, 1, 0);
        level.setBlock(pos, ModRegistry.SOUL_RELIQUARY.get().defaultBlockState(), 3);
        TagKey<EntityType<?>> undead = TagKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("undead"));
        // Binds the undead tag to two mobs and an empty test tag, so both the success path and the
        // empty-tag path have data.
        BuiltInRegistries.ENTITY_TYPE.bindTag(undead, List.of(EntityType.ZOMBIE, EntityType.HUSK));
        BuiltInRegistries.ENTITY_TYPE.bindTag(TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("reliquarytest", "nobody")), List.of());
        LocalPlayer local = join(pos);
        SoulReliquaryBlockEntity reliquary = (SoulReliquaryBlockEntity) level.getBlockEntity(pos);
        use(local, pos);
        SoulReliquaryScreen screen = assertInstanceOf(SoulReliquaryScreen.class, mc.screen);
        // Child 2 is the tag text field. It needs focus from the click before typed characters
        // reach it.
        EditBox tagBox = (EditBox) screen.children().get(2);
        click(tagBox);
        // Only the prefix is typed, yet Enter below adds the full undead tag.
        type("undea");
        // The inventory key does not close the screen while typing.
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_E, 0, 0));
        assertEquals(screen, mc.screen);
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0));
        assertEquals(List.of(FilterEntry.tag(undead)), reliquary.filter());
        assertEquals("message.occultae.filter.added", overlay());
        // The field clears only after a tag is accepted. The unknown-tag case below keeps its
        // text.
        assertEquals("", tagBox.getValue());
        type("#reliquarytest:nobody");
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0));
        assertEquals("message.occultae.filter.empty_tag", overlay());
        int messages = player.getOverlayMessages().size();
        type("zzz");
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0));
        // An unknown tag sends no payload, so no new overlay message arrives and the count stays
        // the same.
        assertEquals(messages, player.getOverlayMessages().size(), "An unknown tag was sent");
        assertEquals("zzz", tagBox.getValue());
        screen.requestAdd(EntityType.ARMOR_STAND);
        assertEquals("message.occultae.filter.always_spared", overlay());
        // Skipping always-spared types means every request below is accepted until the filter is
        // full.
        List<EntityType<?>> mobs = BuiltInRegistries.ENTITY_TYPE.stream().filter(type -> !SoulReliquaryBlockEntity.isAlwaysSpared(type)).toList();
        // The undead tag plus 17 mobs fills all 18 filter slots.
        mobs.subList(0, 17).forEach(screen::requestAdd);
        assertEquals(18, reliquary.filter().size());
        screen.requestAdd(mobs.get(17));
        assertEquals("message.occultae.filter.full", overlay());
    }

    @Test
    void reliquaryRangeButtonOutlinesTheHarvestArea() {
        BlockPos pos = new BlockPos(2100, 1, 0);
        level.setBlock(pos, ModRegistry.SOUL_RELIQUARY.get().defaultBlockState(), 3);
        LocalPlayer local = join(pos);
        // The range card waits in the slot that the shift-click below moves into the reliquary.
        player.getInventory().setItem(9, new ItemStack(ModRegistry.RANGE_CARD.get()));
        use(local, pos);
        AbstractContainerScreen<?> screen = assertInstanceOf(SoulReliquaryScreen.class, mc.screen);
        // Outlines are drawn relative to the camera, so the expected box is shifted by minus the
        // player's position.
        Vec3 camera = local.position();
        // Child 1 is the area toggle.
        click((AbstractWidget) screen.children().get(1));
        tick();
        List<String> shown = texts();
        assertTrue(shown.contains("Hide area") && shown.contains("Area: 9x9x9"), shown.toString());
        // inflate(4) around one block gives 1 + 2 × 4 = 9 blocks per side, matching "Area: 9x9x9".
        assertEquals(List.of(new AABB(pos).inflate(4).move(-camera.x, -camera.y, -camera.z)), ShapeRenderer.outlined());
        // A range card shift-clicked in widens the outlined area.
        mc.heldKeys.add(GLFW.GLFW_KEY_LEFT_SHIFT);
        // Shift is held only for this click, so the card moves straight into the upgrade slot.
        click(screen.getGuiLeft() + 10, screen.getGuiTop() + 86, 0);
        mc.heldKeys.clear();
        tick();
        assertTrue(texts().contains("Area: 13x13x13"));
        // With the card the radius becomes 6, so 1 + 2 × 6 = 13 per side.
        assertEquals(List.of(new AABB(pos).inflate(6).move(-camera.x, -camera.y, -camera.z)), ShapeRenderer.outlined());
        click((AbstractWidget) screen.children().get(1));
        tick();
        assertTrue(texts().contains("Show area"));
        assertTrue(ShapeRenderer.outlined().isEmpty());
    }

    @Test
    void emitterStatusScreenButtonsChangeItsRule() {
        BlockPos reliquaryPos = new BlockPos(2150, 1, 0);
        // The emitter sits next to the reliquary, so the grid reached through the reliquary's node
        // is the emitter's grid too.
        BlockPos pos = reliquaryPos.offset(1, 0, 0);
        level.setBlock(reliquaryPos, ModRegistry.SOUL_RELIQUARY.get().defaultBlockState(), 3);
        level.setBlock(pos, ModRegistry.SOUL_EMITTER.get().defaultBlockState(), 3);
        LocalPlayer local = join(pos);
        // One tick lets the two blocks join a grid before it is read.
        tick();
        Grid grid = (Grid) ((SoulReliquaryBlockEntity) level.getBlockEntity(reliquaryPos)).getGridNode(null).getGrid();
        grid.mountStorage(StorageCells.getCellInventory(new ItemStack(ModRegistry.SOUL_CELLS.get(1).get())), 0);
        // The grid is powered before the insert, and the 70 zombie souls go into the mounted soul
        // cell.
        grid.getEnergyService().injectAEPower(1_000_000, Actionable.MODULATE);
        grid.getStorageService().getInventory().insert(SoulKey.of(EntityType.ZOMBIE), 70, Actionable.MODULATE, IActionSource.ofPlayer(player));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ZOMBIE_SPAWN_EGG));
        // Using the emitter with a spawn egg sets the watched mob. The empty-handed use after it
        // opens the status screen.
        use(local, pos);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        use(local, pos);
        AbstractContainerScreen<?> screen = assertInstanceOf(MachineStatusScreen.class, mc.screen);
        SoulEmitterBlockEntity emitter = (SoulEmitterBlockEntity) level.getBlockEntity(pos);
        // Ten ticks give the emitter time to evaluate its rule and the status lines time to sync.
        for (int i = 0; i < 10; i++) {
            tick();
        }
        List<String> shown = texts();
        // Long status lines wrap: the watched mob is read from the joined text.
        assertTrue(String.join("", shown).contains("entity.minecraft.zombie") && shown.contains("Signal: on")
                && shown.contains("Mode: At least  \u00b7  64"), shown.toString());
        int left = screen.getGuiLeft();
        int top = screen.getGuiTop();
        // +10: 74 souls needed, 70 held
        click(left + 12 + 4 * 33 + 2, top + 110, 0);
        assertEquals(74, emitter.threshold());
        assertFalse(emitter.powered());
        // Switching to Below with 70 < 74 puts the signal on again.
        click(left + 20, top + 126, 0);
        assertTrue(emitter.mode() == SoulEmitterBlockEntity.Mode.BELOW && emitter.powered());
        tick();
        assertTrue(texts().contains("Mode: Below  \u00b7  74"));
        // The third row clears the watched mob, and with no mob the signal is off.
        click(left + 20, top + 142, 0);
        assertTrue(emitter.mob() == null && !emitter.powered());
    }

    private void type(String text) {
        // Sends one character event per code point, so text outside the basic plane still arrives
        // as a single character.
        text.codePoints().forEach(c -> mc.screen.charTyped(new CharacterEvent(c, 0)));
    }
}
