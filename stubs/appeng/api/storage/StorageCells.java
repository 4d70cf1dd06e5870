// Stand-in for AE2's StorageCells: the storage inside a cell item, as a drive mounts it. A basic cell keeps its contents on the
// stack and holds only its key type, within its type count and its bytes (each type takes its bytes per type, amounts their units per byte).
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.ids.AEComponents;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.cells.IBasicCellItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class StorageCells {
    private StorageCells() {
    }

    /** The cell's storage, or null when the stack is no storage cell. */
    public static @Nullable MEStorage getCellInventory(ItemStack stack) {
        // Only IBasicCellItem stacks give a storage here; AE2 consults its registered cell
        // handlers, so other cell kinds, such as the creative cell, also yield one.
        return stack.getItem() instanceof IBasicCellItem cell ? new BasicCell(cell, stack) : null;
    }

    private record BasicCell(IBasicCellItem cell, ItemStack stack) implements MEStorage {
        private KeyCounter contents() {
            KeyCounter contents = new KeyCounter();
            stack.getOrDefault(AEComponents.STORAGE_CELL_INV, List.<GenericStack>of()).forEach(s -> contents.add(s.what(), s.amount()));
            return contents;
        }

        private void save(KeyCounter contents) {
            List<GenericStack> stacks = new ArrayList<>();
            contents.removeZeros();
            contents.forEach(entry -> stacks.add(new GenericStack(entry.getKey(), entry.getLongValue())));
            stack.set(AEComponents.STORAGE_CELL_INV, stacks);
        }

        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            KeyCounter contents = contents();
            boolean newType = contents.get(what) == 0;
            // Only the key type and the type count limit an insert here; an AE2 basic cell also
            // applies its partition list and its upgrades.
            if (amount <= 0 || what.getType() != cell.getKeyType() || newType && contents.size() >= cell.getTotalTypes(stack)) {
                return 0;
            }
            long units = 0;
            for (var entry : contents) {
                units += entry.getLongValue();
            }
            int types = contents.size() + (newType ? 1 : 0);
            long free = (long) (cell.getBytes(stack) - types * cell.getBytesPerType(stack)) * what.getType().getAmountPerByte() - units;
            long inserted = Math.max(0, Math.min(amount, free));
            if (inserted > 0 && mode == Actionable.MODULATE) {
                contents.add(what, inserted);
                save(contents);
            }
            return inserted;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            KeyCounter contents = contents();
            long taken = Math.max(0, Math.min(amount, contents.get(what)));
            if (taken > 0 && mode == Actionable.MODULATE) {
                contents.remove(what, taken);
                save(contents);
            }
            return taken;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            out.addAll(contents());
        }

        @Override
        public Component getDescription() {
            return stack.getHoverName();
        }
    }
}
