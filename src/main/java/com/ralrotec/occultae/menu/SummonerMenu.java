/*
 * Exposes a summoner block entity to a screen that has no item slots. Seven data slots carry
 * counts, a progress value offset by one and each card's effect as ordinal plus one. The queue,
 * current task, problem, kept target and anchors travel instead in a SummonerStatePayload, which
 * broadcastChanges sends to the server player at most once per 20 calls and only when it differs
 * from the last one sent. On the client, applyState stores that snapshot for the screen, and some
 * buttons ask for an early refresh.
 */
package com.ralrotec.occultae.menu;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.SummonerBlockEntity;
import com.ralrotec.occultae.card.ThaumaturgicCardItem;
import com.ralrotec.occultae.network.SummonerStatePayload;
import com.ralrotec.occultae.summoner.SummonTarget;
import com.ralrotec.occultae.summoner.SummonerEntry;

import java.util.List;
import java.util.Optional;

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
 * Menu do Invocador, sem slots de item. Os dados básicos vão por dado-slots; a fila e o estado
 * detalhado vão por {@link SummonerStatePayload}. Gerenciar requer estar perto (validação de
 * distância). Botões: {@link #BUTTON_CLEAR_QUEUE} limpa a fila, {@link #BUTTON_STOP_KEEP} encerra o
 * manter, {@code BUTTON_REMOVE_CARD_BASE + i} remove o cartão do slot i,
 * {@code BUTTON_CANCEL_CURRENT} cancela a tarefa em andamento e {@code BUTTON_CYCLE_ANCHOR} troca a
 * âncora selecionada. Os efeitos dos cartões seguem como {@code effect.ordinal() + 1}.
 */
public class SummonerMenu extends AbstractContainerMenu {
    public static final int BUTTON_CLEAR_QUEUE = 0;
    public static final int BUTTON_STOP_KEEP = 1;
    /** Troca a âncora selecionada. */
    public static final int BUTTON_CYCLE_ANCHOR = 2;
    /** Cancela a tarefa em andamento. */
    public static final int BUTTON_CANCEL_CURRENT = 3;
    /** Remove o cartão do slot {@code id - BUTTON_REMOVE_CARD_BASE}. */
    public static final int BUTTON_REMOVE_CARD_BASE = 10;

    private static final int DATA_PENDING = 0;
    private static final int DATA_PROGRESS = 1; // progress+1; 0 = sem tarefa
    private static final int DATA_ONLINE = 2;
    private static final int DATA_KEEP_COUNT = 3;
    private static final int DATA_ALIVE = 4;
    private static final int DATA_CARD = 5; // slot0 = 5, slot1 = 6
    private static final int DATA_COUNT = 7;

    /** Intervalo, em ticks, entre envios do estado ao cliente. */
    private static final int REFRESH_TICKS = 20;

    private final SummonerBlockEntity summoner;
    private final ContainerData data;
    /**
     * Kept so broadcastChanges can tell whether this menu belongs to a ServerPlayer; client copies
     * never send state.
     */
    private final Player player;
    /**
     * Starts at 0, so the first broadcastChanges call sends a snapshot at once.
     */
    private int ticksUntilRefresh;
    /**
     * Null until the first send, so the first snapshot never counts as unchanged.
     */
    private SummonerStatePayload lastSent;

    // --- Lado cliente: snapshot recebido do servidor ---
    private List<SummonerEntry> entries = List.of();
    private Optional<SummonTarget> current = Optional.empty();
    private Optional<Component> problem = Optional.empty();
    private Optional<SummonTarget> keepTarget = Optional.empty();
    private Optional<BlockPos> selectedAnchor = Optional.empty();
    private List<BlockPos> anchors = List.of();

    /** Cliente. */
    public SummonerMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        // Client side: the data stays zero and the snapshot fields stay empty until the server
        // syncs them.
        this(containerId, inventory, summonerAt(inventory.player, buf.readBlockPos()),
                new SimpleContainerData(DATA_COUNT));
    }

    /** Servidor: lê a instância real. */
    public SummonerMenu(int containerId, Inventory inventory, SummonerBlockEntity summoner) {
        this(containerId, inventory, summoner, new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_PENDING -> summoner.pendingCount();
                    // Adding one lets 0 mean no task; a progress of 42 is sent as 43.
                    case DATA_PROGRESS -> summoner.progressPercent() + 1;
                    case DATA_ONLINE -> summoner.isNodeActive() ? 1 : 0;
                    case DATA_KEEP_COUNT -> summoner.keepCount();
                    // The alive count is reported only while a keep count is set; otherwise the
                    // screen sees 0.
                    case DATA_ALIVE -> summoner.keepCount() > 0 ? summoner.aliveCount() : 0;
                    default -> {
                        // Indices 5 and 6 map to card slots 0 and 1; an empty slot or a non-card
                        // item gives 0, and a card with the third effect gives 3.
                        int s = index - DATA_CARD;
                        yield s >= 0 && s < 2 && summoner.upgrades().getStackInSlot(s).getItem()
                                instanceof ThaumaturgicCardItem card ? card.effect().ordinal() + 1 : 0;
                    }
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

    private SummonerMenu(int containerId, Inventory inventory, SummonerBlockEntity summoner, ContainerData data) {
        super(ModRegistry.SUMMONER_MENU.get(), containerId);
        this.summoner = summoner;
        this.data = data;
        this.player = inventory.player;
        addDataSlots(data);
    }

    private static SummonerBlockEntity summonerAt(Player player, BlockPos pos) {
        if (player.level().getBlockEntity(pos) instanceof SummonerBlockEntity s) return s;
        throw new IllegalStateException("Invocador não encontrado em " + pos);
    }

    public SummonerBlockEntity summoner() {
        return summoner;
    }

    public int pending() {
        return data.get(DATA_PENDING);
    }

    /** Progresso da tarefa em andamento; -1 quando não há tarefa. */
    public int progress() {
        // Undoes the offset: a raw 0 becomes -1 and a raw 43 becomes 42.
        return data.get(DATA_PROGRESS) - 1;
    }

    public boolean online() {
        return data.get(DATA_ONLINE) != 0;
    }

    public int keepCount() {
        return data.get(DATA_KEEP_COUNT);
    }

    public int alive() {
        return data.get(DATA_ALIVE);
    }

    /** Efeito do cartão do slot, ou {@code null} se vazio. */
    public @Nullable ThaumaturgicCardItem.Effect card(int slot) {
        // Decodes ordinal plus one; 0 or a value past the enum's size yields null. The slot must
        // be 0 or 1, since only two card entries exist.
        int v = data.get(DATA_CARD + slot);
        return v > 0 && v <= ThaumaturgicCardItem.Effect.values().length
                ? ThaumaturgicCardItem.Effect.values()[v - 1] : null;
    }

    /** Estado recebido do servidor, para a tela. */
    public List<SummonerEntry> entries() {
        return entries;
    }

    public Optional<SummonTarget> current() {
        return current;
    }

    public Optional<Component> problem() {
        return problem;
    }

    public Optional<SummonTarget> keepTarget() {
        return keepTarget;
    }

    public Optional<BlockPos> selectedAnchor() {
        return selectedAnchor;
    }

    public List<BlockPos> anchors() {
        return anchors;
    }

    /**
     * Replaces all six snapshot fields together, so the screen never mixes parts of two snapshots.
     */
    public void applyState(SummonerStatePayload state) {
        entries = state.entries();
        current = state.current();
        problem = state.problem();
        keepTarget = state.keepTarget();
        selectedAnchor = state.selectedAnchor();
        anchors = state.anchors();
    }

    public void refreshSoon() {
        // Zero makes the next broadcastChanges call send, instead of waiting out the rest of the
        // 20-call interval.
        ticksUntilRefresh = 0;
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Data slots still sync through the superclass; only a server player gets the detailed
        // snapshot.
        if (!(player instanceof ServerPlayer sp)) return;
        // After a send the countdown is 20: the next 19 calls return here, and the 20th reaches 0
        // and sends again.
        if (--ticksUntilRefresh > 0) return;
        ticksUntilRefresh = REFRESH_TICKS;
        SummonerStatePayload state = new SummonerStatePayload(
                containerId, summoner.entries(), Optional.ofNullable(summoner.current()),
                Optional.ofNullable(summoner.lastProblem()), Optional.ofNullable(summoner.keepTarget()),
                Optional.ofNullable(summoner.selectedAnchor()), summoner.availableAnchors());
        // An unchanged snapshot is skipped, but the countdown has already restarted, so the next
        // check is another 20 calls away.
        if (!state.equals(lastSent)) {
            PacketDistributor.sendToPlayer(sp, state);
            lastSent = state;
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == BUTTON_CLEAR_QUEUE) {
            summoner.clearQueue();
            return true;
        }
        if (id == BUTTON_STOP_KEEP) {
            summoner.stopKeep();
            return true;
        }
        // Cartões não têm slots no menu: a remoção passa pelo bloco.
        if (id >= BUTTON_REMOVE_CARD_BASE && id < BUTTON_REMOVE_CARD_BASE + 2) {
            // Only ids 10 and 11 reach here, giving card slots 0 and 1; the block entity receives
            // the player along with the slot.
            return summoner.removeCard(id - BUTTON_REMOVE_CARD_BASE, player);
        }
        if (id == BUTTON_CANCEL_CURRENT) {
            boolean cancelled = summoner.cancelCurrent();
            // Only a real cancellation asks for an early snapshot, so the screen's current task
            // updates on the next call.
            if (cancelled) refreshSoon();
            return cancelled;
        }
        if (id == BUTTON_CYCLE_ANCHOR) {
            summoner.cycleAnchor();
            // The selected anchor is part of the snapshot, so the change goes out on the next call
            // rather than up to 20 calls later.
            refreshSoon();
            return true;
        }
        return false;
    }

    /** Sem slots de inventário; nada para shift-clicar. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is 8 squared, measured to the block center, so the menu closes beyond 8 blocks or
        // once the block entity is removed.
        return !summoner.isRemoved() && player.distanceToSqr(summoner.getBlockPos().getCenter()) <= 64.0;
    }
}
