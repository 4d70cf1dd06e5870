/*
 * Defines an AE2 basic storage cell that holds soul keys. Total bytes and bytes per type scale
 * with the kilobytes given at construction, while the type limit is a fixed 63. The cell has no
 * configuration: it cannot be edited, fuzzy mode is always IGNORE_ALL, and setting it has no
 * effect. The tooltip adds AE2's standard cell information after the item's own lines.
 */
package com.ralrotec.occultae.soul;

import appeng.api.config.FuzzyMode;
import appeng.api.stacks.AEKeyType;
import appeng.api.storage.cells.IBasicCellItem;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Storage cell for souls, holding keys of the soul key type.
 */
public class SoulCellItem extends Item implements IBasicCellItem {

    private final int kilobytes;
    private final double idleDrain;

    public SoulCellItem(Properties properties, int kilobytes, double idleDrain) {
        // Cells never stack, so each cell stack carries its own contents.
        super(properties.stacksTo(1));
        this.kilobytes = kilobytes;
        this.idleDrain = idleDrain;
    }

    public AEKeyType getKeyType() {
        return SoulKeyType.INSTANCE;
    }

    public int getBytes(ItemStack cell) {
        // For example, a 4 kB cell has 4096 bytes in total and spends 32 bytes on each stored
        // type.
        return kilobytes * 1024;
    }

    public int getBytesPerType(ItemStack cell) {
        return kilobytes * 8;
    }

    public int getTotalTypes(ItemStack cell) {
        // The type limit stays at 63 no matter how large the cell is.
        return 63;
    }

    public double getIdleDrain() {
        return idleDrain;
    }

    public boolean isEditable(ItemStack is) {
        return false;
    }

    public FuzzyMode getFuzzyMode(ItemStack is) {
        return FuzzyMode.IGNORE_ALL;
    }

    /**
     * Deliberately does nothing, so the value from getFuzzyMode never changes.
     */
    public void setFuzzyMode(ItemStack is, FuzzyMode fzMode) {
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        addCellInformationToTooltip(stack, lines);
    }
}
