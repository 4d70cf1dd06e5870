// Stand-in for AE2's IBasicCellItem: a storage cell item for one key type, with byte and type limits.
package appeng.api.storage.cells;

import appeng.api.config.FuzzyMode;
import appeng.api.stacks.AEKeyType;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public interface IBasicCellItem {
    AEKeyType getKeyType();

    int getBytes(ItemStack cellItem);

    int getBytesPerType(ItemStack cellItem);

    int getTotalTypes(ItemStack cellItem);

    double getIdleDrain();

    boolean isEditable(ItemStack cellItem);

    FuzzyMode getFuzzyMode(ItemStack cellItem);

    void setFuzzyMode(ItemStack cellItem, FuzzyMode mode);

    /** The cell's capacity lines: total bytes and total types, and the key type it holds. */
    default void addCellInformationToTooltip(ItemStack cellItem, Consumer<Component> lines) {
        lines.accept(Component.translatable("gui.ae2.BytesTotal", getBytes(cellItem)));
        lines.accept(Component.translatable("gui.ae2.TypesTotal", getTotalTypes(cellItem)));
        lines.accept(getKeyType().getDescription());
    }
}
