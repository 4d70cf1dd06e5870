package com.ralrotec.occultae.menu;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.SoulReliquaryBlockEntity;
import com.ralrotec.occultae.card.ReliquaryCardItem;
import com.ralrotec.occultae.soul.FilterEntry;
import com.ralrotec.occultae.soul.SoulContainers;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu do Altar de Almas: inventário do jogador, dois slots de cartão à direita e os dados de
 * almas acumuladas e estado em linha. Cliques usam {@code clickMenuButton}
 * ({@code BUTTON_TOGGLE_MODE} = alternar o modo do filtro, {@code BUTTON_ADD_CARRIED} = adicionar
 * o item segurado, {@code BUTTON_REMOVE_BASE + índice} = remover).
 */
public class SoulReliquaryMenu extends AbstractContainerMenu {
    /** Id de botão: alterna o modo do filtro (focalização ↔ lista negra). */
    public static final int BUTTON_TOGGLE_MODE = 0;
    /** Id de botão: adiciona o ovo de spawn segurado ao filtro. */
    public static final int BUTTON_ADD_CARRIED = 1;
    /** Id de botão: remove a entrada do índice {@code id - BUTTON_REMOVE_BASE}. */
    public static final int BUTTON_REMOVE_BASE = 100;

    /**
     * Data slot indices shared by the server getter and the client accessors. DATA_COUNT must
     * equal the number of indices, because both sides create exactly that many slots.
     */
    private static final int DATA_SOULS = 0;
    private static final int DATA_ONLINE = 1;
    /** The high 16 bits of the soul count: a data slot carries only a short. */
    private static final int DATA_SOULS_HIGH = 2;
    private static final int DATA_COUNT = 3;

    private final SoulReliquaryBlockEntity reliquary;
    private final ContainerData data;

    /** Cliente: lê a posição do bloco do buffer. */
    public SoulReliquaryMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        // The buffer must begin with the block position written when the menu was opened. The
        // client's SimpleContainerData starts at zero and is filled only by data slot sync.
        this(containerId, inventory, reliquaryAt(inventory.player, buf.readBlockPos()),
                new SimpleContainerData(DATA_COUNT));
    }

    /** Servidor: usa a instância real para o filtro ser lido e alterado. */
    public SoulReliquaryMenu(int containerId, Inventory inventory, SoulReliquaryBlockEntity reliquary) {
        // The server reads live values from the block entity on every sync, so nothing here can go
        // stale.
        this(containerId, inventory, reliquary, new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    // Clamps the long before the cast so that large totals cannot wrap to
                    // negative. For example, 3000000000 souls become 2147483647. The count is
                    // sent as two 16-bit halves: 70000 gives a low half of 4464 and a high half of 1.
                    case DATA_SOULS -> (int) (Math.min(Integer.MAX_VALUE, reliquary.soulsCollected()) & 0xFFFF);
                    case DATA_SOULS_HIGH -> (int) (Math.min(Integer.MAX_VALUE, reliquary.soulsCollected()) >>> 16 & 0xFFFF);
                    case DATA_ONLINE -> reliquary.isNodeActive() ? 1 : 0;
                    default -> 0;
                };
            }

            // Writes are ignored, so the value always comes from the block entity.
            @Override
            public void set(int index, int value) {
                // Somente leitura.
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        });
    }

    private SoulReliquaryMenu(int containerId, Inventory inventory, SoulReliquaryBlockEntity reliquary,
                              ContainerData data) {
        super(ModRegistry.SOUL_RELIQUARY_MENU.get(), containerId);
        this.reliquary = reliquary;
        this.data = data;

        // Inventário principal e hotbar.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        // Dois slots de cartão à direita.
        for (int i = 0; i < 2; i++) {
            // Both card slots share the same x and stack downwards, at y 8 and y 26.
            addSlot(new SlotItemHandler(reliquary.upgrades(), i, UPGRADE_X, 8 + i * 18));
        }

        addDataSlots(data);
    }

    private static SoulReliquaryBlockEntity reliquaryAt(Player player, BlockPos pos) {
        // Throws when the position holds no reliquary, for example if the block was replaced
        // before the client opened the menu.
        if (player.level().getBlockEntity(pos) instanceof SoulReliquaryBlockEntity r) return r;
        throw new IllegalStateException("Altar de Almas não encontrado em " + pos);
    }

    public SoulReliquaryBlockEntity reliquary() {
        return reliquary;
    }

    /**
     * On both sides this is the value capped at Integer.MAX_VALUE, rebuilt from its two halves.
     */
    public int soulsCollected() {
        return (data.get(DATA_SOULS_HIGH) & 0xFFFF) << 16 | (data.get(DATA_SOULS) & 0xFFFF);
    }

    public boolean online() {
        return data.get(DATA_ONLINE) != 0;
    }

    /**
     * O tipo de entidade representado pelo item — o ovo em si, ou a entidade guardada no item.
     */
    public static Optional<EntityType<?>> entityOf(ItemStack stack) {
        // Spawn eggs are checked first. Any other item is left to SoulContainers.
        if (stack.getItem() instanceof SpawnEggItem) {
            return Optional.of(SpawnEggItem.getType(stack));
        }
        return SoulContainers.storedEntity(stack);
    }

    /** Adiciona ao filtro e avisa quem inseriu. */
    public static boolean addAndReport(SoulReliquaryBlockEntity reliquary, EntityType<?> type, Player player) {
        // The message key comes from the result's name in lower case, for example ADDED gives
        // "message.occultae.filter.added". Only ADDED is shown in green, and only ADDED returns
        // true.
        var result = reliquary.addToFilter(type);
        player.sendOverlayMessage(Component
                .translatable("message.occultae.filter." + result.name().toLowerCase(), type.getDescription())
                .withStyle(result == SoulReliquaryBlockEntity.FilterResult.ADDED
                        ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        return result == SoulReliquaryBlockEntity.FilterResult.ADDED;
    }

    /** Versão para tags: mesmo aviso na barra de ação, mas com o nome da tag. */
    public static boolean addTagAndReport(SoulReliquaryBlockEntity reliquary,
                                          TagKey<EntityType<?>> tag, Player player) {
        // This follows the same rules as addAndReport, but the message argument is the tag's
        // display name.
        var result = reliquary.addTagToFilter(tag);
        player.sendOverlayMessage(Component
                .translatable("message.occultae.filter." + result.name().toLowerCase(),
                        FilterEntry.tag(tag).displayName())
                .withStyle(result == SoulReliquaryBlockEntity.FilterResult.ADDED
                        ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        return result == SoulReliquaryBlockEntity.FilterResult.ADDED;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == BUTTON_TOGGLE_MODE) {
            // Toggling always counts as handled, even if nothing changes.
            reliquary.toggleFilterMode();
            return true;
        }
        if (id == BUTTON_ADD_CARRIED) {
            // Ovo de spawn ou item com entidade guardada, segurado no cursor.
            return entityOf(getCarried())
                    .map(type -> addAndReport(reliquary, type, player))
                    .orElse(false);
        }
        // Every id of 100 or more is a removal, for example 103 removes entry 3. No upper bound is
        // applied here.
        if (id >= BUTTON_REMOVE_BASE) {
            return reliquary.removeFromFilter(id - BUTTON_REMOVE_BASE);
        }
        return false;
    }

    /** Shift-clique: cartões vão para os slots de cartão; o resto troca entre inventário e hotbar. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Cards leave their slots for the player's slots 0..35, filling from the end, so the
        // hotbar is filled first.
        if (index >= FIRST_UPGRADE_SLOT) { // dos cartões para o inventário
            if (!moveItemStackTo(stack, 0, FIRST_UPGRADE_SLOT, true)) return ItemStack.EMPTY;
        } else if (!(stack.getItem() instanceof ReliquaryCardItem)
                || !moveItemStackTo(stack, FIRST_UPGRADE_SLOT, FIRST_UPGRADE_SLOT + 2, false)) {
            // Items that are not cards, or cards that don't fit in the card slots, move between
            // the main inventory (0..26) and the hotbar (27..35).
            boolean fromInventory = index < 27;
            if (!moveItemStackTo(stack, fromInventory ? 27 : 0, fromInventory ? FIRST_UPGRADE_SLOT : 27, false))
                return ItemStack.EMPTY;
        }
        // An emptied slot is set through setByPlayer. A partial move only marks the slot changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning the copy, instead of EMPTY, lets the shift-click loop try again on the same
        // slot.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is the square of 8, so the menu closes when the player is more than 8 blocks from
        // the block's centre.
        return !reliquary.isRemoved()
                && player.distanceToSqr(reliquary.getBlockPos().getCenter()) <= 64.0;
    }

    // === Layout da tela ===
    /** X (espaço da tela, borda direita) dos slots dos cartões do altar. */
    public static final int UPGRADE_X = 326;
    /** Índice do primeiro slot de cartão no menu, logo após o inventário do jogador. */
    public static final int FIRST_UPGRADE_SLOT = 36;
}
