/*
 * Builds the container menu behind the Soul Distiller configuration screen, which has no item
 * slots. On the server, an anonymous ContainerData reads the block entity's live values into ten
 * 16-bit slots. The container sync copies those slots to a plain SimpleContainerData on the
 * client, where the getters below read them back. The mob list does not fit in those slots, so
 * broadcastChanges periodically compares it with the last list sent and pushes it as a
 * DistillerStatePayload, which applyState stores on the client. Button clicks reach
 * clickMenuButton and change the block entity directly on the server.
 */
package com.ralrotec.occultae.menu;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.SoulDistillerBlockEntity;
import com.ralrotec.occultae.network.DistillerStatePayload;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class SoulDistillerMenu extends AbstractContainerMenu {
    /** IDs de {@code clickMenuButton} — iguais no cliente e no servidor. */
    public static final int BUTTON_TOGGLE = 0;

    /** ID base dos botões de passo das Almas/ciclo; o ajuste fica no id + índice em {@link #STEPS}. */
    public static final int BUTTON_SOULS_BASE = 30;

    /**
     * Order matters: button id BUTTON_SOULS_BASE + i applies STEPS[i], so id 31 subtracts 10 and
     * id 35 adds 100.
     */
    public static final int[] STEPS = { -100, -10, -1, 1, 10, 100 };

    /**
     * Number of server broadcastChanges calls between two checks of the mob list.
     */
    private static final int REFRESH_TICKS = 10;

    /* Slots do ContainerData (valores de 16 bits). */
    private static final int DATA_SOULS_PER_CYCLE = 0;
    private static final int DATA_ENABLED = 1;
    private static final int DATA_ONLINE = 2;
    private static final int DATA_PROBLEM = 3;
    /**
     * Counters wider than 16 bits take two adjacent slots, low half first, so the next free index
     * is 6.
     */
    private static final int DATA_DISTILLED = 4;   // 4 (lo) + 5 (hi)
    private static final int DATA_BOTTLES = 6;     // 6 (lo) + 7 (hi)
    /**
     * XP takes a single slot and is capped at 32767 so it fits a signed 16-bit value.
     */
    private static final int DATA_XP = 8;          // clampado em 32767
    private static final int DATA_CAP = 9;
    /**
     * Must stay one past the highest index used (9), since both sides size their data by it.
     */
    private static final int DATA_COUNT = 10;

    /** BlockEntity do destilador; no cliente, o do mundo do cliente. */
    private final SoulDistillerBlockEntity distiller;
    private final ContainerData data;
    private final Player player;
    /** Lista de mobs (vinda do BE no servidor; atualizada via payload no cliente). */
    private List<DistillerStatePayload.Entry> entries;
    /**
     * Counts down once per server broadcast; it starts at 0, so the first broadcast already checks
     * the list.
     */
    private int ticksUntilRefresh;

    /** Construtor do cliente (registrado no MenuType) — lê a posição do extra data e busca o BlockEntity no mundo. */
    public SoulDistillerMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        // The position must have been written into the extra data when the menu was opened; the
        // client data starts as zeros and is filled by the container sync.
        this(containerId, inventory, distillerAt(inventory.player, buf.readBlockPos()),
                new SimpleContainerData(DATA_COUNT));
    }

    /** Construtor do servidor. */
    public SoulDistillerMenu(int containerId, Inventory inventory, SoulDistillerBlockEntity distiller) {
        // Each get reads the block entity live, so the sync sees changes without this menu keeping
        // copies.
        this(containerId, inventory, distiller, new ContainerData() {
            @Override
            public int get(int slot) {
                return switch (slot) {
                    case DATA_SOULS_PER_CYCLE -> distiller.soulsPerCycle();
                    case DATA_ENABLED -> distiller.isEnabled() ? 1 : 0;
                    case DATA_ONLINE -> distiller.isNodeActive() ? 1 : 0;
                    case DATA_PROBLEM -> distiller.problem();
                    // Example: 100000 distilled souls give a low half of 34464 and a high half of
                    // 1, and joined rebuilds 1 << 16 | 34464 = 100000.
                    case DATA_DISTILLED -> low(clamp(distiller.soulsDistilled()));
                    case DATA_DISTILLED + 1 -> high(clamp(distiller.soulsDistilled()));
                    case DATA_BOTTLES -> low(clamp(distiller.bottlesMade()));
                    case DATA_BOTTLES + 1 -> high(clamp(distiller.bottlesMade()));
                    case DATA_XP -> Math.min(Short.MAX_VALUE, distiller.xpBuffer());
                    case DATA_CAP -> distiller.soulsPerCycleCap();
                    default -> 0;
                };
            }

            @Override
            public void set(int slot, int value) {
                // A GUI não escreve no servidor; o ajuste passa pelo packet → clickMenuButton.
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        });
    }

    private SoulDistillerMenu(int containerId, Inventory inventory, SoulDistillerBlockEntity distiller,
                              ContainerData data) {
        super(ModRegistry.SOUL_DISTILLER_MENU.get(), containerId);
        this.distiller = distiller;
        this.data = data;
        this.player = inventory.player;
        this.entries = List.of();
        // Registers the slots so that each broadcast sends changed values to the client.
        addDataSlots(data);
    }

    private static SoulDistillerBlockEntity distillerAt(Player player, BlockPos pos) {
        if (player.level().getBlockEntity(pos) instanceof SoulDistillerBlockEntity distiller) {
            return distiller;
        }
        // Fails menu construction instead of returning null when the client has no distiller at
        // that position.
        throw new IllegalStateException("Destilador de Almas não encontrado em " + pos);
    }

    private static int clamp(long value) {
        // Caps long counters at Integer.MAX_VALUE, so the high half never exceeds 0x7FFF and the
        // rebuilt value stays non-negative.
        return (int) Math.min(Integer.MAX_VALUE, value);
    }

    private static int low(int value) {
        return value & 0xFFFF;
    }

    private static int high(int value) {
        return (value >>> 16) & 0xFFFF;
    }

    private int joined(int slot) {
        // Masking each half with 0xFFFF keeps only the 16 synced bits even if a slot arrives
        // sign-extended, then places the second slot above the first.
        return (data.get(slot + 1) & 0xFFFF) << 16 | (data.get(slot) & 0xFFFF);
    }

    public SoulDistillerBlockEntity distiller() {
        return distiller;
    }

    public List<DistillerStatePayload.Entry> entries() {
        return entries;
    }

    public void applyState(List<DistillerStatePayload.Entry> entries) {
        // Stores an immutable copy, so later changes to the received list do not reach the screen.
        this.entries = List.copyOf(entries);
    }

    /** Faz o próximo broadcast reenviar o estado (ex.: depois de um set). */
    public void refreshSoon() {
        // The next broadcast decrements 0 to -1 and passes the <= 0 check at once, instead of
        // waiting up to REFRESH_TICKS calls.
        ticksUntilRefresh = 0;
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Only the server sends the list; on the client, player is not a ServerPlayer, so only the
        // base sync runs.
        if (player instanceof ServerPlayer serverPlayer && --ticksUntilRefresh <= 0) {
            ticksUntilRefresh = REFRESH_TICKS;
            List<DistillerStatePayload.Entry> current = distiller.soulEntries();
            // Sends only when the list differs from the last one sent. An empty list is never
            // sent, because entries starts empty, which matches the client's default.
            if (!current.equals(entries)) {
                entries = current;
                PacketDistributor.sendToPlayer(serverPlayer,
                        new DistillerStatePayload(containerId, current));
            }
        }
    }

    // ---- estado para a tela ----

    public int soulsPerCycle() {
        return data.get(DATA_SOULS_PER_CYCLE);
    }

    public int soulsPerCycleCap() {
        return data.get(DATA_CAP);
    }

    public boolean enabled() {
        return data.get(DATA_ENABLED) != 0;
    }

    public boolean online() {
        return data.get(DATA_ONLINE) != 0;
    }

    public int problem() {
        return data.get(DATA_PROBLEM);
    }

    /** Almas destiladas (sincroniza com saturação em ~2 bilhões). */
    public int soulsDistilled() {
        return joined(DATA_DISTILLED);
    }

    public int bottlesMade() {
        return joined(DATA_BOTTLES);
    }

    /** Buffer de XP clampado em 32767. */
    public int xpBuffer() {
        return data.get(DATA_XP);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == BUTTON_TOGGLE) {
            distiller.setEnabled(!distiller.isEnabled());
            return true;
        }
        // Ids 30 to 35 map to STEPS indexes 0 to 5, and the sum is passed to setSoulsPerCycle as
        // is; any other id returns false.
        if (id >= BUTTON_SOULS_BASE && id < BUTTON_SOULS_BASE + STEPS.length) {
            distiller.setSoulsPerCycle(distiller.soulsPerCycle() + STEPS[id - BUTTON_SOULS_BASE]);
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Menu sem slots de item (só a tela de configuração).
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid while the block entity exists and the player is within 8 blocks of the block
        // centre, compared as a squared distance against 64.
        return !distiller.isRemoved()
                && player.distanceToSqr(distiller.getBlockPos().getCenter()) <= 8.0 * 8.0;
    }
}
