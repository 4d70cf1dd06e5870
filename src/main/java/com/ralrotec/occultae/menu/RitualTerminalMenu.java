/*
 * Slotless container for a ritual terminal. On the server it rebuilds the terminal's entries every
 * twenty calls of broadcastChanges and sends them only when they differ from the last payload
 * sent. The client keeps whatever entry list it is handed and starts empty. Cancel buttons are
 * resolved against that last sent payload, so what a click cancels matches what the player was
 * shown.
 */
package com.ralrotec.occultae.menu;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.RitualTerminalBlockEntity;
import com.ralrotec.occultae.network.RitualTerminalStatePayload;
import com.ralrotec.occultae.terminal.RitualTerminalEntry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Contêiner do {@link RitualTerminalBlockEntity}. Sem slots. As entradas são empurradas
 * ao cliente em payload quando mudam; enquanto nada chegou, a tela aparece vazia. Os
 * botões cancelam o invocador da entrada correspondente.
 */
public class RitualTerminalMenu extends AbstractContainerMenu {

    /**
     * Button id is this base plus the entry index, so id 1003 cancels entry 3.
     */
    public static final int BUTTON_CANCEL_BASE = 1000;

    /** Um segundo. */
    private static final int REFRESH_TICKS = 20;

    private final RitualTerminalBlockEntity terminal;
    private final Player player;
    /**
     * Client-side list for the screen; empty until a payload arrives.
     */
    private List<RitualTerminalEntry> entries = List.of();
    private int ticksUntilRefresh;
    /**
     * Null until the first payload goes out, so clicks before then are rejected.
     */
    private RitualTerminalStatePayload lastSent;

    /** Construtor do cliente: lê a posição do terminal enviada pelo servidor. */
    public RitualTerminalMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        this(containerId, inventory, terminalAt(inventory.player, buf.readBlockPos()));
    }

    public RitualTerminalMenu(int containerId, Inventory inventory, RitualTerminalBlockEntity terminal) {
        super(ModRegistry.RITUAL_TERMINAL_MENU.get(), containerId);
        this.terminal = terminal;
        this.player = inventory.player;
    }

    private static RitualTerminalBlockEntity terminalAt(Player player, BlockPos pos) {
        if (player.level().getBlockEntity(pos) instanceof RitualTerminalBlockEntity terminal) {
            return terminal;
        }
        throw new IllegalStateException("Terminal Ritualístico não encontrado em " + pos);
    }

    public List<RitualTerminalEntry> entries() {
        return entries;
    }

    public void applyState(List<RitualTerminalEntry> entries) {
        // Stores an unmodifiable copy so later changes to the caller's list do not reach the
        // screen.
        this.entries = List.copyOf(entries);
    }

    /** Força o envio do estado no próximo {@link #broadcastChanges()}. */
    private void refreshSoon() {
        ticksUntilRefresh = 0;
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Only the server copy sends; the countdown lets one call in twenty through.
        if (!(player instanceof ServerPlayer serverPlayer) || --ticksUntilRefresh > 0) {
            return;
        }
        ticksUntilRefresh = REFRESH_TICKS;

        RitualTerminalStatePayload state = new RitualTerminalStatePayload(containerId, terminal.entries());
        // The first send always happens because lastSent starts null.
        if (!state.equals(lastSent)) {
            PacketDistributor.sendToPlayer(serverPlayer, state);
            lastSent = state;
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        /* O índice refere-se ao último estado enviado ao cliente. */
        int index = id - BUTTON_CANCEL_BASE;
        // Rejects ids below the base and indices past the entries last sent.
        if (index < 0 || lastSent == null || index >= lastSent.entries().size()) {
            return false;
        }
        if (!stillValid(player)) {
            return false;
        }

        RitualTerminalEntry entry = lastSent.entries().get(index);
        // Fails when the entry is not cancellable or the terminal could not cancel the summoner at
        // that position.
        if (!entry.canCancel() || !terminal.cancelSummonerAt(entry.pos())) {
            return false;
        }
        // The list changed, so the next broadcastChanges sends it without waiting.
        refreshSoon();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Same eight-block squared-distance limit, measured to the terminal's block centre.
        return !terminal.isRemoved()
                && player.distanceToSqr(terminal.getBlockPos().getCenter()) <= 64.0;
    }
}
