package com.ralrotec.occultae.menu;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.ascension.Ascension;
import com.ralrotec.occultae.block.AbstractGridBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Contêiner de tela genérica: não expõe slots, só mostra linhas vindas da máquina,
 * dados numéricos sincronizados e repassa botões à máquina.
 *
 * No servidor as linhas são empurradas em payload ao abrir e depois a cada meio segundo,
 * se mudarem. No cliente os dados repousam num SimpleContainerData — ascensão, estado do
 * nó e os slots auxiliares da máquina — além das linhas recebidas da rede.
 */
public class MachineStatusMenu extends AbstractContainerMenu {

    public static final int DATA_TIER = 0;
    public static final int DATA_ONLINE = 1;

    /** Primeiro slot de dado do auxiliar da máquina. */
    public static final int DATA_EXTRA = 2;

    /** Quantidade de slots de dado delegados à máquina. */
    public static final int EXTRA = 8;

    private final BlockPos pos;
    /**
     * Null on the client, where only the synced data and the received lines exist.
     */
    private final @Nullable AbstractGridBlockEntity machine;
    private final @Nullable ServerPlayer viewer;
    private final ContainerData data;
    private List<Component> lines = List.of();
    private int age;

    /** Construtor do cliente: lê a posição da máquina; os dados chegam pela sincronização. */
    public MachineStatusMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        super(ModRegistry.MACHINE_STATUS_MENU.get(), containerId);
        this.pos = buf.readBlockPos();
        this.machine = null;
        this.viewer = null;
        // Same size as the server's getCount (2 + EXTRA = 10). addDataSlots needs both sides to
        // register the same number of slots in the same order.
        this.data = new SimpleContainerData(2 + EXTRA);
        addDataSlots(this.data);
    }

    public MachineStatusMenu(int containerId, Inventory inventory, AbstractGridBlockEntity machine) {
        super(ModRegistry.MACHINE_STATUS_MENU.get(), containerId);
        this.pos = machine.getBlockPos();
        this.machine = machine;
        // Null when the opener is not a ServerPlayer. In that case broadcastChanges never pushes
        // lines.
        this.viewer = inventory.player instanceof ServerPlayer player ? player : null;
        this.data = new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_TIER -> Ascension.steps(machine.ascension());
                    case DATA_ONLINE -> machine.isNodeActive() ? 1 : 0;
                    // Indices 2..9 go to the machine as screenData(0..7). For example, index 5
                    // becomes screenData(3).
                    default -> machine.screenData(index - DATA_EXTRA);
                };
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return 2 + EXTRA;
            }
        };
        addDataSlots(this.data);
    }

    public BlockPos pos() {
        return pos;
    }

    public int data(int index) {
        return data.get(index);
    }

    /** Slot de dado do auxiliar da máquina ({@code 0..EXTRA-1}). */
    public int extra(int index) {
        return data.get(DATA_EXTRA + index);
    }

    public List<Component> lines() {
        return lines;
    }

    void setLines(List<Component> lines) {
        this.lines = lines;
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // age counts calls, so lines are checked at age 0, 10, 20 and so on. The first call after
        // opening already sends, then every tenth call.
        if (machine == null || viewer == null || age++ % 10 != 0) return;
        List<Component> now = machine.screenStatus();
        // Sent only when changed. On the server, lines holds the last list sent.
        if (!now.equals(lines)) {
            lines = now;
            PacketDistributor.sendToPlayer(viewer, new MachineStatusPayload(containerId, now));
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (machine != null && machine.screenButton(player, id)) {
            age = 0; // linhas podem ter mudado — reenvia no próximo ciclo
            // Clearing the last sent list makes any non-empty status differ on the next check, so
            // it is sent again even if unchanged.
            lines = List.of();
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // On the client there is no machine to check, only the 8-block distance (64.0 squared) to
        // the stored position.
        return (machine == null || !machine.isRemoved())
                && player.distanceToSqr(pos.getCenter()) <= 64.0;
    }
}
