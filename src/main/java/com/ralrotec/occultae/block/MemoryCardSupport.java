/*
 * Carries a machine's settings to and from an AE2 memory card. On export, use lets the target
 * write its settings into a tag, stamps it with the machine kind and block name, and stores it on
 * the card with the block name as AE2's source component. On import, use checks that kind and
 * names match before handing the tag to the target. exportUpgrades and importUpgrades move an
 * upgrade inventory through the same tag, with takeOne charging the player item by item.
 */
package com.ralrotec.occultae.block;

import appeng.api.ids.AEComponents;
import appeng.api.implementations.items.MemoryCardMessages;
import appeng.items.tools.MemoryCardItem;

import com.ralrotec.occultae.ModRegistry;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Exportação e importação de configurações via cartão de memória do AE2.
 *
 * O objeto guardado carrega o TIPO da máquina e o NOME do bloco; só carrega numa máquina do
 * mesmo tipo e do mesmo bloco. Os upgrades importados são cobrados do inventário do jogador.
 */
public final class MemoryCardSupport
{
    private static final String KIND = "kind";
    private static final String SOURCE = "source";
    private static final String UPGRADES = "upgrades";

    private MemoryCardSupport() {}

    /** Usa o cartão na máquina e devolve a resposta para o jogador. */
    public static MemoryCardMessages use(ItemStack card, MemoryCardConfigurable target, Component blockName,
            Player player, boolean export, HolderLookup.Provider registries)
    {
        if (export)
        {
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
            target.exportSettings(output);
            // Written after exportSettings, so these two keys replace any same-named values the
            // target wrote.
            output.putString(KIND, target.settingsKind());
            output.putString(SOURCE, blockName.getString());
            MemoryCardItem.clearCard(card);
            card.set(ModRegistry.EXPORTED_SETTINGS.get(), output.buildResult());
            card.set(AEComponents.EXPORTED_SETTINGS_SOURCE, blockName);
            return MemoryCardMessages.SETTINGS_SAVED;
        }

        CompoundTag data = card.get(ModRegistry.EXPORTED_SETTINGS.get());
        Component source = card.get(AEComponents.EXPORTED_SETTINGS_SOURCE);
        // Three matches are required: the stored kind equals the target's, the stored source
        // equals the card's source component, and that name equals the clicked block's name. So a
        // card saved on one block is rejected on another block even when both share a kind.
        if (data == null || !target.settingsKind().equals(data.getStringOr(KIND, ""))
                || source == null || !source.getString().equals(data.getStringOr(SOURCE, ""))
                || !source.getString().equals(blockName.getString()))
        {
            return MemoryCardMessages.INVALID_MACHINE;
        }
        target.importSettings(TagValueInput.create(ProblemReporter.DISCARDING, registries, data), player);
        return MemoryCardMessages.SETTINGS_LOADED;
    }

    public static void exportUpgrades(ItemStackHandler upgrades, ValueOutput out)
    {
        upgrades.serialize(out.child(UPGRADES));
    }

    /** Reinsere os upgrades do cartão, cobrando do jogador o que faltar (no criativo nada é cobrado). */
    public static void importUpgrades(ItemStackHandler upgrades, ValueInput in, Player player)
    {
        // Same slot count as the live inventory; the loop below also stops at the smaller of the
        // two sizes.
        ItemStackHandler wanted = new ItemStackHandler(upgrades.getSlots());
        in.child(UPGRADES).ifPresent(wanted::deserialize);
        for (int slot = 0; slot < upgrades.getSlots() && slot < wanted.getSlots(); slot++)
        {
            ItemStack want = wanted.getStackInSlot(slot);
            ItemStack have = upgrades.getStackInSlot(slot);
            // Slots holding a different item are left alone. A slot with the same item is only
            // topped up, e.g. want 3, have 1, gives two one-item attempts.
            if (want.isEmpty() || !have.isEmpty() && !ItemStack.isSameItemSameComponents(have, want)) continue;
            for (int missing = want.getCount() - have.getCount(); missing > 0; missing--)
            {
                ItemStack one = want.copyWithCount(1);
                // The simulated insert runs before charging, so the player never pays for an item
                // that would not fit.
                if (!upgrades.insertItem(slot, one, true).isEmpty()) break; // slot sem espaço
                if (!player.isCreative() && !takeOne(player, one)) break; // faltaram materiais
                upgrades.insertItem(slot, one, false);
            }
        }
    }

    /**
     * Removes one item from the first inventory slot whose item and components equal wanted;
     * returns false if none matches.
     */
    private static boolean takeOne(Player player, ItemStack wanted)
    {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
        {
            ItemStack stack = player.getInventory().getItem(i);
            if (ItemStack.isSameItemSameComponents(stack, wanted))
            {
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }
}
