/*
 * Exercises a spirit mill's menu and screen from a joined test client. Each test first calls
 * open(), which places a mill holding a foliot, connects, powers its grid, uses the block and
 * keeps the resulting screen. click() turns window-relative positions into screen positions and
 * ticks once so the server handles the action before any assertion. showsStatus() reads the text
 * drawn at a fixed window offset. The tests cover ghost filter slots, the enable and output-mode
 * buttons, and how the server checks filter payloads.
 */
package com.ralrotec.occultae.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.SpiritMachineBlockEntity;
import com.ralrotec.occultae.block.SpiritMachineBlockEntity.OutputMode;
import com.ralrotec.occultae.block.SpiritMachineItem;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.network.SetMachineFilterPayload;
import com.ralrotec.occultae.spirit.CapturedSpirit;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;

/** SM-11, CL-5: the spirit machine's menu and screen, opened by using a placed mill from the client. */
class SpiritMachineScreenTest {
    /**
     * The hit result aims at this position, and the mill's block entity is later read back from
     * the same position.
     */
    private static final BlockPos POS = new BlockPos(2, 1, 0);
    /**
     * JUnit creates a new test instance for each test by default, so every test gets its own fresh
     * client world.
     */
    private final ClientWorld world = new ClientWorld();
    private SpiritMachineBlockEntity mill;
    private SpiritMachineScreen screen;

    /** The owner places a mill holding a foliot, joins, powers its grid and opens it with an empty hand. */
    private void open() {
        world.player.setItemInHand(InteractionHand.MAIN_HAND,
                SpiritMachineItem.filled(ModRegistry.SPIRIT_MILL_ITEM.get(), CapturedSpirit.ofTier(ChamberTier.FOLIOT)));
        world.player.gameMode.useItemOn(world.player, world.level, world.player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false));
        // The cast fails the test with a ClassCastException if placement left no spirit machine
        // block entity at POS.
        mill = (SpiritMachineBlockEntity) world.level.getBlockEntity(POS);
        // Connecting, ticking and powering the grid all happen before the use, so the screen opens
        // on a joined client with a powered mill.
        world.connect();
        world.tick(1);
        world.powerGrid(POS);
        world.use(POS);
        // The screen only appears after the server's menu-open reaches the client, so two ticks
        // pass before the screen is asserted.
        world.tick(2);
        screen = assertInstanceOf(SpiritMachineScreen.class, world.minecraft.screen);
    }

    /** A click at the window position (x, y), then a tick. */
    private void click(int x, int y, int button) {
        screen.mouseClicked(new MouseButtonEvent(screen.getGuiLeft() + x, screen.getGuiTop() + y, button), false);
        world.tick(1);
    }

    /** Whether the status line (cut to the window's width) shows the text of the key. */
    private boolean showsStatus(String key) {
        // Picks the first text drawn at offset (8, 107) inside the window, and orElseThrow fails
        // the test if nothing is drawn there.
        String line = world.minecraft.render(0, 0).texts().stream()
                .filter(drawn -> drawn.x() == screen.getGuiLeft() + 8 && drawn.y() == screen.getGuiTop() + 107)
                .findFirst().orElseThrow().text();
        // The check uses startsWith because the line may be cut to the window's width, so a
        // truncated line still matches its full translation. An empty line is rejected because
        // every string starts with the empty string.
        return !line.isEmpty() && Component.translatable(key).getString().startsWith(line);
    }

    @Test
    void ghostSlotClicksSetAndClearOneItemFilters() {
        // Slot 9 is the first main-inventory slot above the hotbar, and it holds 5 raw iron
        // blocks.
        world.player.getInventory().setItem(9, new ItemStack(Items.RAW_IRON_BLOCK, 5));
        open();
        // The click at (16, 137) picks up the inventory stack onto the cursor, and the click at
        // (16, 38) hits the first filter ghost slot.
        click(16, 137, 0);
        click(16, 38, 0);
        assertTrue(mill.filter().getStackInSlot(0).is(Items.RAW_IRON_BLOCK));
        // The ghost slot holds a one-item copy while the carried stack keeps all 5.
        assertEquals(1, mill.filter().getStackInSlot(0).getCount());
        assertEquals(5, world.player.containerMenu.getCarried().getCount());
        // A right click on the ghost slot clears it.
        click(16, 38, 1);
        assertTrue(mill.filter().getStackInSlot(0).isEmpty());
        // The filter is set again, the stack goes back to slot 9, and then a left click with an
        // empty cursor clears the filter; the inventory still has 5 at the end.
        click(16, 38, 0);
        click(16, 137, 0);
        click(16, 38, 0);
        assertTrue(mill.filter().getStackInSlot(0).isEmpty());
        assertEquals(5, world.player.getInventory().getItem(9).getCount());
    }

    @Test
    void buttonsReachTheServerAndTheStatusLineFollows() {
        open();
        // A fresh, powered and enabled mill reports idle.
        assertTrue(showsStatus("gui.occultae.mill.status_idle"));
        // The button at (20, 92) toggles enabled; the test turns it off here and back on further
        // down.
        click(20, 92, 0);
        assertFalse(mill.isEnabled());
        assertTrue(showsStatus("gui.occultae.mill.status_disabled"));
        // Each click at (100, 92) moves the output mode one step, and the expected order from the
        // start mode is NETWORK, EXTERNAL, CHAIN.
        for (OutputMode mode : new OutputMode[] {OutputMode.NETWORK, OutputMode.EXTERNAL, OutputMode.CHAIN}) {
            click(100, 92, 0);
            assertEquals(mode, mill.outputMode());
        }
        click(20, 92, 0);
        assertTrue(mill.isEnabled());
    }

    @Test
    void filterPayloadSetsAFilterAndDropsBadOnes() {
        open();
        // Every payload names the open menu by its container id.
        int id = world.minecraft.player.containerMenu.containerId;
        Identifier gold = Identifier.withDefaultNamespace("gold_block");
        // Slots 0 and 8 are valid. Slots 9 and -1 fall outside the nine filter slots. An unknown
        // item id and a container id that is not the open menu's must both be dropped.
        ClientPacketDistributor.sendToServer(new SetMachineFilterPayload(id, 0, gold));
        ClientPacketDistributor.sendToServer(new SetMachineFilterPayload(id, 8, gold));
        ClientPacketDistributor.sendToServer(new SetMachineFilterPayload(id, 9, gold));
        ClientPacketDistributor.sendToServer(new SetMachineFilterPayload(id, -1, gold));
        ClientPacketDistributor.sendToServer(new SetMachineFilterPayload(id, 0, Identifier.withDefaultNamespace("no_such_item")));
        ClientPacketDistributor.sendToServer(new SetMachineFilterPayload(id + 1, 1, gold));
        // One tick delivers all six payloads in the order they were sent.
        world.tick(1);
        // slot % 8 == 0 holds only for slots 0 and 8 in 0..8, so those two expect gold and all
        // others air. Slot 0 staying gold also shows that the later payload with the unknown item
        // did not clear it, and air in slot 1 shows that the wrong-container payload was ignored.
        for (int slot = 0; slot < 9; slot++) {
            assertEquals(slot % 8 == 0 ? Items.GOLD_BLOCK : Items.AIR, mill.filter().getStackInSlot(slot).getItem());
        }
    }
}
