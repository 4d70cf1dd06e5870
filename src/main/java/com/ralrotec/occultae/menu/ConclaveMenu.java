/*
 * Slotless container for a conclave throne, built on the client from a throne position read from
 * the buffer and on the server from the block entity itself. On the server, broadcastChanges
 * counts down and every ten calls builds a snapshot of the throne's requirements, current problem,
 * whole seconds to tribute and window status. It sends that snapshot only when it differs from the
 * last one held. Button ids call summon, dismiss or sigil removal on the throne and force the next
 * check at once; the menu stays valid within eight blocks of a throne that has not been removed.
 */
package com.ralrotec.occultae.menu;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.ConclaveThroneBlockEntity;
import com.ralrotec.occultae.network.ConclaveStatePayload;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Contêiner mínimo do {@link com.ralrotec.occultae.block.ConclaveThroneBlockEntity}.
 *
 * Nenhum slot — as ações são botões ({@code clickMenuButton}), com validação de alcance
 * em {@code stillValid}. O estado é lido direto do trono e empurrado ao cliente num
 * payload dedicado, com cadência curta, só quando muda.
 */
public class ConclaveMenu extends AbstractContainerMenu {

    public static final int BUTTON_SUMMON = 0;
    public static final int BUTTON_DISMISS = 1;
    public static final int BUTTON_TAKE_SIGIL = 2;

    /**
     * Number of broadcastChanges calls between snapshot checks.
     */
    private static final int REFRESH_TICKS = 10;

    private final ConclaveThroneBlockEntity throne;
    private final Player player;

    /**
     * Starts at 0, so the first broadcastChanges decrements it to -1 and checks at once.
     */
    private int ticksUntilRefresh;
    private ConclaveStatePayload state;

    /** Construtor do cliente: lê a posição do trono enviada pelo servidor. */
    public ConclaveMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        this(containerId, inventory, throneAt(inventory.player, buf.readBlockPos()));
    }

    public ConclaveMenu(int containerId, Inventory inventory, ConclaveThroneBlockEntity throne) {
        super(ModRegistry.CONCLAVE_MENU.get(), containerId);
        this.throne = throne;
        this.player = inventory.player;
        // Empty placeholder until a real snapshot replaces it; if the first server snapshot equals
        // it, nothing is sent.
        this.state = new ConclaveStatePayload(containerId, List.of(), Optional.empty(), 0, List.of());
    }

    /**
     * Fails loudly when the block entity at the position is not a throne.
     */
    private static ConclaveThroneBlockEntity throneAt(Player player, BlockPos pos) {
        if (player.level().getBlockEntity(pos) instanceof ConclaveThroneBlockEntity throne) {
            return throne;
        }
        throw new IllegalStateException("Trono do Conclave não encontrado em " + pos);
    }

    public ConclaveThroneBlockEntity throne() {
        return throne;
    }

    public ConclaveStatePayload state() {
        return state;
    }

    public void applyState(ConclaveStatePayload state) {
        this.state = state;
    }

    private ConclaveStatePayload currentState() {
        // A live pact clears any problem; without one, the summon problem is used only while a
        // sigil demon is set.
        Component problem = throne.pact() != null ? null
                : throne.sigilDemon() != null ? throne.summonProblem()
                : null;
        // When no pact exists and no summon problem was found, the throne's last recorded problem
        // is shown instead.
        if (problem == null && throne.pact() == null) {
            problem = throne.lastProblem();
        }
        return new ConclaveStatePayload(
                containerId,
                throne.requirements(),
                Optional.ofNullable(problem),
                throne.ticksToTribute() / 20,
                throne.windowStatus());
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Client copies stop here; after a reset to 10, calls 1 to 9 leave it at 9..1 and return,
        // and the tenth reaches 0 and proceeds.
        if (!(player instanceof ServerPlayer serverPlayer) || --ticksUntilRefresh > 0) {
            return;
        }
        ticksUntilRefresh = REFRESH_TICKS;
        ConclaveStatePayload now = currentState();
        // Record equality compares every field, so unchanged state sends no packet.
        if (!now.equals(state)) {
            state = now;
            PacketDistributor.sendToPlayer(serverPlayer, now);
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        switch (id) {
            case BUTTON_SUMMON -> throne.summon();
            case BUTTON_DISMISS -> throne.dismiss();
            case BUTTON_TAKE_SIGIL -> {
                ItemStack sigil = throne.takeSigil();
                // The sigil goes to the inventory when there is room and is dropped at the player
                // otherwise.
                if (!sigil.isEmpty() && !player.getInventory().add(sigil)) {
                    player.drop(sigil, false);
                }
            }
            // Unknown ids change nothing and leave the refresh countdown as it was.
            default -> {
                return false;
            }
        }
        // Makes the next broadcastChanges check and send the throne's new state immediately.
        ticksUntilRefresh = 0;
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is the squared distance, so the limit is eight blocks from the block centre.
        return !throne.isRemoved()
                && player.distanceToSqr(throne.getBlockPos().getCenter()) <= 64.0;
    }
}
