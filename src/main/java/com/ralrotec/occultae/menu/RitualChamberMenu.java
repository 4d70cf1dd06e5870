package com.ralrotec.occultae.menu;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.RitualChamberBlockEntity;
import com.ralrotec.occultae.card.ThaumaturgicCardItem;
import com.ralrotec.occultae.chamber.ChamberTrack;
import com.ralrotec.occultae.pattern.Recipes;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Contêiner servidor-cliente da Câmara Ritual: uma grade 9×3 de armazenamento, os dois
 * slots de melhoria e o inventário do jogador. Além dos slots, expõe botões (melhorar uma
 * rota, iniciar a evolução, pedir um pré-ritual) e os dados lidos da câmara para a tela.
 */
public class RitualChamberMenu extends AbstractContainerMenu {

    /** Botão que inicia a evolução — o resto são as rotas ({@link ChamberTrack#ordinal()} + 1). */
    public static final int BUTTON_EVOLVE = 0;
    /**
     * Track buttons use id = ordinal + 1, so ordinal 2 is button 3. Ids from
     * BUTTON_PRE_RITUAL_BASE up are taken as pre-rituals first, so track ids must stay below 900.
     */
    public static final int BUTTON_TRACK_BASE = 1;
    /** Base dos botões de pré-ritual: o id é a base mais o índice na lista da câmara. */
    public static final int BUTTON_PRE_RITUAL_BASE = 900;
    /** Quantos pré-rituais têm dados sincronizados com a tela. */
    public static final int MAX_PRE_RITUALS = 2;

    /** Bit do dado empacotado que carrega o bit 30 da máscara original. */
    public static final int PRE_CATALYST_BIT = 14;

    /** Slots de dado dos faltantes (4,5) e craftáveis (6,7) de cada pré-ritual; 0–3 são
     * os da câmara. */
    private static final int DATA_PRE_MISSING = 4;
    private static final int DATA_PRE_CRAFTABLE = 6;

    private static final int DATA_PROGRESS = 8;
    private static final int DATA_REMAINING = 9;

    private static final int DATA_COPROCESSORS = 0;
    private static final int DATA_CAPACITY = 1;
    private static final int DATA_RUNNING = 2;
    private static final int DATA_HAS_SUMMONER = 3;
    /**
     * DATA_COUNT covers indices 0–9. It sizes both the client SimpleContainerData and the server
     * view, and addDataSlots needs the two to match.
     */
    private static final int DATA_COUNT = 10;

    /** Coluna x dos slots de melhoria. */
    public static final int UPGRADE_X = 326;

    private final RitualChamberBlockEntity chamber;
    private final ContainerData data;

    /** Construtor do cliente: lê a posição da câmara enviada pelo servidor. */
    public RitualChamberMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        // On the client, values only arrive through data-slot sync.
        this(containerId, inventory, chamberAt(inventory.player, buf.readBlockPos()), new SimpleContainerData(DATA_COUNT));
    }

    public RitualChamberMenu(int containerId, Inventory inventory, RitualChamberBlockEntity chamber) {
        // Server view: every get reads the chamber live, with no cache.
        this(containerId, inventory, chamber, new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_COPROCESSORS -> chamber.coprocessorsInNetwork();
                    case DATA_CAPACITY -> chamber.ritualCapacity();
                    case DATA_RUNNING -> chamber.runningCount();
                    case DATA_HAS_SUMMONER -> chamber.hasSummoner() ? 1 : 0;
                    case DATA_PROGRESS -> chamber.nextRitualPermille();
                    /* Teto de 32767: o dado é sincronizado em 16 bits e, estourando,
                     * viraria negativo na tela. */
                    case DATA_REMAINING -> Math.min(chamber.nextRitualRemainingTicks(), Short.MAX_VALUE);
                    default -> {
                        /* Índices 4–7: faltantes e craftáveis de cada pré-ritual. */
                        boolean craftable = index >= DATA_PRE_CRAFTABLE;
                        // Index 4 is the missing mask of pre-ritual 0 and 5 that of pre-ritual 1.
                        // Index 6 is the craftable mask of pre-ritual 0 and 7 that of pre-ritual
                        // 1.
                        int pre = index - (craftable ? DATA_PRE_CRAFTABLE : DATA_PRE_MISSING);
                        List<RecipeHolder<RitualRecipe>> available = chamber.preRituals();
                        // With fewer pre-rituals than slots, or none at all, the slot yields 0.
                        yield pre >= 0 && pre < available.size()
                                ? (craftable
                                        ? packMask(chamber.preRitualCraftableMask(available.get(pre)))
                                        : packMissing(chamber.preRitualMissingMask(available.get(pre))))
                                : 0;
                    }
                };
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        });
    }

    /** Como {@link #packMissing}, mas máscaras vazias ou negativas viram 0. */
    private static int packMask(int mask) {
        // Unlike packMissing, a negative mask gives 0 here, not 0x7FFF.
        return Math.max(mask, 0) == 0 ? 0 : packMissing(mask);
    }

    /** Empacota uma máscara em 15 bits para o dado da tela: negativa vira 0x7FFF e o bit
     * 30 passa para {@link #PRE_CATALYST_BIT}. */
    private static int packMissing(int mask) {
        // Example: mask (1 << 30) | 0b101 packs to 0x4005. Bits 14–29 are dropped, so bit 14 of
        // the result only ever carries bit 30. The result fits in 15 bits and stays non-negative
        // in 16-bit sync.
        if (mask < 0) return 0x7FFF;
        int packed = mask & 0x3FFF; // bits abaixo de PRE_CATALYST_BIT
        if ((mask >> 30 & 1) != 0) {
            packed |= 1 << PRE_CATALYST_BIT;
        }
        return packed;
    }

    private static RitualChamberBlockEntity chamberAt(Player player, BlockPos pos) {
        if (player.level().getBlockEntity(pos) instanceof RitualChamberBlockEntity chamber) {
            return chamber;
        }
        throw new IllegalStateException("Câmara Ritual não encontrada em " + pos);
    }

    private RitualChamberMenu(int containerId, Inventory inventory, RitualChamberBlockEntity chamber, ContainerData data) {
        super(ModRegistry.RITUAL_CHAMBER_MENU.get(), containerId);
        this.chamber = chamber;
        this.data = data;

        // Slot order fixes the indices quickMoveStack relies on: 0–26 storage, 27–28 upgrades,
        // 29–55 main inventory, 56–64 hotbar.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new SlotItemHandler(chamber.storage(), col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        for (int i = 0; i < 2; i++) {
            addSlot(new SlotItemHandler(chamber.upgrades(), i, UPGRADE_X, 8 + i * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9–35 are the main inventory. Indices 0–8 are the hotbar, added
                // after it.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        // Data slots are added after the item slots, in the same order on both sides.
        addDataSlots(data);
    }

    public RitualChamberBlockEntity chamber() {
        return chamber;
    }

    public int coprocessors() {
        return data.get(DATA_COPROCESSORS);
    }

    public int capacity() {
        return data.get(DATA_CAPACITY);
    }

    public int running() {
        return data.get(DATA_RUNNING);
    }

    public boolean hasSummoner() {
        return data.get(DATA_HAS_SUMMONER) != 0;
    }

    /** Faltantes empacotados do pré-ritual {@code index}; fora da janela de
     * {@link #MAX_PRE_RITUALS} devolve 0x7FFF. */
    public int preRitualMissing(int index) {
        // Only the low 15 bits are kept, matching packMissing. The 0x7FFF returned outside the
        // window is the same value a negative mask packs to.
        return index >= 0 && index < MAX_PRE_RITUALS ? data.get(DATA_PRE_MISSING + index) & 0x7FFF : 0x7FFF;
    }

    /** Progresso do próximo ritual, em milésimos. */
    public int ritualProgressPermille() {
        return data.get(DATA_PROGRESS);
    }

    /** Ticks restantes do próximo ritual (no máximo 32767). */
    public int ritualRemainingTicks() {
        return data.get(DATA_REMAINING);
    }

    /** Máscara empacotada do que o pré-ritual {@code index} pode craftar; fora da janela
     * de {@link #MAX_PRE_RITUALS} devolve 0. */
    public int preRitualCraftable(int index) {
        return index >= 0 && index < MAX_PRE_RITUALS ? data.get(DATA_PRE_CRAFTABLE + index) & 0x7FFF : 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Checked before tracks, so any id from 900 up is a pre-ritual. The index is never
        // negative here, and it is checked against the chamber's current list, not the one the
        // client saw.
        if (id >= BUTTON_PRE_RITUAL_BASE) {
            List<RecipeHolder<RitualRecipe>> available = chamber.preRituals();
            int index = id - BUTTON_PRE_RITUAL_BASE;
            return index < available.size()
                    && chamber.requestPreRitual(Recipes.id(available.get(index)), player);
        }
        if (id == BUTTON_EVOLVE) {
            boolean started = chamber.startEvolution();
            if (started && player instanceof ServerPlayer serverPlayer) {
                /* Fecha a tela quando a evolução começa. */
                serverPlayer.closeContainer();
            }
            return started;
        }
        // Every other id is a track. Out-of-range ids return false without touching the chamber.
        int track = id - BUTTON_TRACK_BASE;
        return track >= 0 && track < ChamberTrack.values().length
                && chamber.upgradeTrack(ChamberTrack.values()[track]);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // These bounds follow the slot order: 27 storage slots, then 2 upgrade slots, then 36
        // player slots.
        int storageEnd = 9 * 3;
        int upgradesEnd = storageEnd + 2;

        // Routes: storage and upgrade slots go to the player inventory, filled from the end. Cards
        // from the player go only to the upgrade slots, with no fallback to storage. Anything else
        // goes to storage. If nothing moves, returning EMPTY ends the shift-click.
        if (index < upgradesEnd) {
            /* Melhorias e grade de volta ao inventário do jogador. */
            if (!moveItemStackTo(stack, upgradesEnd, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.getItem() instanceof ThaumaturgicCardItem) {
            /* Cartões vão para os slots de melhoria. */
            if (!moveItemStackTo(stack, storageEnd, upgradesEnd, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, storageEnd, false)) {
            return ItemStack.EMPTY;
        }

        // A fully moved stack leaves the slot empty through setByPlayer, while a partial move only
        // marks the slot changed. Returning the copy signals that something moved.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid only while the chamber exists and the player is within 8 blocks (64.0 squared) of
        // its center.
        return !chamber.isRemoved()
                && player.distanceToSqr(chamber.getBlockPos().getCenter()) <= 64.0;
    }
}
