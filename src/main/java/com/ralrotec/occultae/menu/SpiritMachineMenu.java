/*
 * Binds a spirit machine block entity to a screen with nine filter ghost slots, three input slots,
 * three take-only output slots, two card slots and the player's inventory, in that menu order. On
 * the server the data slots read the live machine at each sync, and on the client a plain data
 * array receives them for the accessors to decode; the processed count travels as two 16-bit
 * halves. Filter slots skip the normal click handling, because clicked writes or clears the
 * machine's filter entry directly. Shift-clicks send cards to the card slots and processable items
 * to the inputs.
 */
package com.ralrotec.occultae.menu;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.SpiritMachineBlockEntity;
import com.ralrotec.occultae.card.ThaumaturgicCardItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu da Máquina de Espíritos: nove slots fantasmas de filtro, três entradas, três saídas, dois
 * slots de cartão e o inventário do jogador. O filtro é ajustado por cliques nos próprios slots
 * fantasmas (ids 0..8): com item no cursor grava o item, sem item ou com clique direito limpa.
 */
public class SpiritMachineMenu extends AbstractContainerMenu {
    /** Id de botão: liga ou desliga a máquina. */
    public static final int BUTTON_TOGGLE = 0;
    /** Id de botão: avança o modo de saída. */
    public static final int BUTTON_OUTPUT = 1;

    // Geometria compartilhada com a tela.
    public static final int FILTER_Y = 30;
    public static final int WORK_Y = 64;
    public static final int INPUT_X = 8;
    public static final int OUTPUT_X = 116;
    /**
     * Top of the player's main inventory; the hotbar row sits at 187, which is three 18-pixel rows
     * plus a 4-pixel gap below this.
     */
    public static final int INVENTORY_Y = 129;
    /** Posição dos dois slots de cartão. */
    public static final int UPGRADE_X = 180;
    public static final int UPGRADE_Y = 22;

    /** Indices (menu): filtro 0..8, entradas 9..11, saídas 12..14, cartões 15..16. */
    public static final int FIRST_INPUT = 9;
    public static final int FIRST_OUTPUT = 12;
    public static final int FIRST_UPGRADE = 15;
    /**
     * The player's main rows take menu indices 17 to 43 and the hotbar 44 to 52, so slots.size()
     * is 53.
     */
    public static final int FIRST_PLAYER = 17;
    private static final int DATA_PROGRESS = 0;
    private static final int DATA_TOTAL = 1;
    private static final int DATA_ONLINE = 2;
    private static final int DATA_PROBLEM = 3;
    private static final int DATA_ENABLED = 4;
    private static final int DATA_OUTPUT = 5;
    private static final int DATA_PROCESSED = 6;
    /**
     * Eight values because the processed count takes two entries: 6 holds the low half and 7 the
     * high half.
     */
    private static final int DATA_COUNT = 8;

    private final SpiritMachineBlockEntity machine;
    private final ContainerData data;

    /**
     * Client side: the values stay zero until the server's data syncs arrive.
     */
    public SpiritMachineMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        this(containerId, inventory, machineAt(inventory.player, buf.readBlockPos()),
                new SimpleContainerData(DATA_COUNT));
    }

    public SpiritMachineMenu(int containerId, Inventory inventory, SpiritMachineBlockEntity machine) {
        this(containerId, inventory, machine, new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_PROGRESS -> machine.progress();
                    case DATA_TOTAL -> machine.totalTicks();
                    case DATA_ONLINE -> machine.isNodeActive() ? 1 : 0;
                    case DATA_PROBLEM -> machine.problem();
                    case DATA_ENABLED -> machine.isEnabled() ? 1 : 0;
                    case DATA_OUTPUT -> machine.outputMode().ordinal();
                    // The count is capped at Integer.MAX_VALUE, then split; for example 100000
                    // gives a low half of 34464 and a high half of 1.
                    case DATA_PROCESSED -> (int) (Math.min(Integer.MAX_VALUE, machine.processed()) & 0xFFFF);
                    case DATA_PROCESSED + 1 -> (int) (Math.min(Integer.MAX_VALUE, machine.processed()) >>> 16 & 0xFFFF);
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) { }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        });
    }

    private SpiritMachineMenu(int containerId, Inventory inventory, SpiritMachineBlockEntity machine,
                              ContainerData data) {
        super(ModRegistry.SPIRIT_MACHINE_MENU.get(), containerId);
        this.machine = machine;
        this.data = data;
        // Grade de filtro: nove slots fantasmas numa linha.
        for (int i = 0; i < 9; i++) {
            // Filter entries 0 to 8 become menu slots 0 to 8, placed 18 pixels apart from x 8 to
            // 152; clicked relies on ids below 9 being these filter slots.
            addSlot(new GhostSlot(machine.filter(), i, INPUT_X + i * 18, FILTER_Y));
        }
        // Três entradas e três saídas; as saídas só permitem retirar.
        for (int i = 0; i < 3; i++) {
            addSlot(new InputSlot(machine, i, INPUT_X + i * 18, WORK_Y));
        }
        for (int i = 0; i < 3; i++) {
            addSlot(new OutputSlot(machine.output(), i, OUTPUT_X + i * 18, WORK_Y));
        }
        for (int i = 0; i < 2; i++) {
            addSlot(new SlotItemHandler(machine.upgrades(), i, UPGRADE_X, UPGRADE_Y + i * 18));
        }
        // Inventário principal e hotbar.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Maps to inventory slots 9 to 35: row 1, column 2 gives 2 + 9 + 9 = 20.
                addSlot(new Slot(inventory, col + row * 9 + 9, INPUT_X + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, INPUT_X + col * 18, 187));
        }

        addDataSlots(data);
    }

    private static SpiritMachineBlockEntity machineAt(Player player, BlockPos pos) {
        // Fails at once when the block at the sent position is gone or holds another kind of block
        // entity.
        if (player.level().getBlockEntity(pos) instanceof SpiritMachineBlockEntity m) return m;
        throw new IllegalStateException("Máquina de espíritos não encontrada em " + pos);
    }

    public SpiritMachineBlockEntity machine() {
        return machine;
    }

    public int progress() {
        return data.get(DATA_PROGRESS);
    }

    public int total() {
        return data.get(DATA_TOTAL);
    }

    public boolean online() {
        return data.get(DATA_ONLINE) != 0;
    }

    /** Código de problema informado por {@link SpiritMachineBlockEntity}. */
    public int problem() {
        return data.get(DATA_PROBLEM);
    }

    public boolean enabled() {
        return data.get(DATA_ENABLED) != 0;
    }

    public SpiritMachineBlockEntity.OutputMode outputMode() {
        // Clamping keeps an unsynced or unknown id inside the enum: 0 picks the first mode and any
        // id past the end picks the last.
        int id = data.get(DATA_OUTPUT);
        return SpiritMachineBlockEntity.OutputMode.values()[
                Math.clamp(id, 0, SpiritMachineBlockEntity.OutputMode.values().length - 1)];
    }

    public int processed() {
        // Masking each half to 16 bits rebuilds the count even if a half arrives as a negative
        // short: halves 1 and 34464 give 65536 + 34464 = 100000.
        return (data.get(DATA_PROCESSED + 1) & 0xFFFF) << 16 | (data.get(DATA_PROCESSED) & 0xFFFF);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == BUTTON_TOGGLE) {
            machine.setEnabled(!machine.isEnabled());
            return true;
        }
        if (id == BUTTON_OUTPUT) {
            machine.setOutputMode(machine.outputMode().next());
            return true;
        }
        return false;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        // Negative ids, such as clicks outside the window, and every real slot from 9 up take the
        // normal click path.
        if (slotId < 0 || slotId >= 9) {
            super.clicked(slotId, button, clickType, player);
            return;
        }
        ItemStack carried = getCarried();
        if (clickType == ContainerInput.PICKUP || clickType == ContainerInput.QUICK_MOVE
                || clickType == ContainerInput.SWAP) {
            // A right-click (button 1) or an empty cursor clears the entry, and otherwise the
            // cursor stack becomes the filter; other click types change nothing.
            machine.setFilter(slotId, button == 1 || carried.isEmpty() ? ItemStack.EMPTY : carried);
        }
        // Slots de filtro nunca seguem o clique normal.
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // Filter slots hold no real items, so they and empty slots end the shift-click at once.
        if (index < FIRST_INPUT || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < FIRST_PLAYER) {
            // Inputs, outputs and cards (9 to 16) go back to the player's slots, filled from the
            // end so the hotbar is tried first.
            if (!moveItemStackTo(stack, FIRST_PLAYER, slots.size(), true)) return ItemStack.EMPTY;
        } else if (stack.getItem() instanceof ThaumaturgicCardItem) {
            // Cards are tested before canProcess, so a card only ever goes to the two card slots.
            if (!moveItemStackTo(stack, FIRST_UPGRADE, FIRST_PLAYER, false)) return ItemStack.EMPTY;
        } else if (machine.canProcess(stack)) {
            // Only input slots 9 to 11 are targets; outputs are never filled by a shift-click.
            if (!moveItemStackTo(stack, FIRST_INPUT, FIRST_OUTPUT, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Player items that are neither cards nor processable stay where they are instead of
            // moving between inventory and hotbar.
            return ItemStack.EMPTY;
        }
        // A fully moved stack empties its source slot, a partial move only marks it changed, and
        // the copy taken before the move is returned to report what moved.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is 8 squared, so the menu closes once the player is more than 8 blocks from the
        // block's center or the block entity is removed.
        return !machine.isRemoved() && player.distanceToSqr(machine.getBlockPos().getCenter()) <= 64.0;
    }

    /** Slot fantasma do filtro: não aceita nem entrega itens e mostra no máximo um. */
    private static final class GhostSlot extends SlotItemHandler {
        GhostSlot(IItemHandler handler, int index, int x, int y) {
            super(handler, index, x, y);
        }
        /**
         * With placing and taking both refused, standard slot logic never moves items here; filter
         * contents change only through clicked.
         */
        @Override public boolean mayPlace(ItemStack stack) { return false; }
        @Override public boolean mayPickup(Player player) { return false; }
        @Override public int getMaxStackSize() { return 1; }
    }

    /** Entrada: aceita apenas itens que a máquina processa. */
    private static final class InputSlot extends SlotItemHandler {
        private final SpiritMachineBlockEntity machine;

        InputSlot(SpiritMachineBlockEntity machine, int index, int x, int y) {
            super(machine.input(), index, x, y);
            this.machine = machine;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Same test as quickMoveStack, so manual placement and shift-clicks accept the same
            // items.
            return machine.canProcess(stack);
        }
    }

    /** Saída: só permite retirar. */
    private static final class OutputSlot extends SlotItemHandler {
        OutputSlot(IItemHandler handler, int index, int x, int y) {
            super(handler, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }
    }
}
