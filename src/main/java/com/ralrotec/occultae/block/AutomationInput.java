package com.ralrotec.occultae.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Transactional {@code ResourceHandler} wrappers for machine inputs: a row of
 * slots that automation may fill, and a filter that processes what it accepts
 * rather than storing it. Both journal their state so an aborted transaction
 * is undone.
 */
final class AutomationInput {
    private AutomationInput() {
    }

    /** A handler over the storage that accepts inserts but refuses every extract. */
    static ResourceHandler<ItemResource> insertOnly(IItemHandlerModifiable storage) {
        return new Stored(storage, false);
    }

    /** A handler over the storage that allows both inserts and extracts. */
    static ResourceHandler<ItemResource> inOut(IItemHandlerModifiable storage) {
        return new Stored(storage, true);
    }

    /**
     * A single-slot handler that accepts stacks matching {@code accepts} and
     * hands them to {@code process} only once the outermost transaction
     * commits; inserts in an aborted transaction are dropped. It stores
     * nothing and nothing can be extracted from it.
     */
    static ResourceHandler<ItemResource> processor(
            Predicate<ItemStack> accepts, Consumer<ItemStack> process) {
        return new Processor(accepts, process);
    }

    /**
     * One handler slot per storage slot; extraction is allowed only when
     * {@code extractable} is set.
     */
    private static final class Stored extends SnapshotJournal<ItemStack[]> implements ResourceHandler<ItemResource> {
        private final IItemHandlerModifiable storage;
        private final boolean extractable;

        Stored(IItemHandlerModifiable storage, boolean extractable) {
            this.storage = storage;
            this.extractable = extractable;
        }

        @Override
        public int size() {
            return storage.getSlots();
        }

        @Override
        public ItemResource getResource(int slot) {
            return ItemResource.of(storage.getStackInSlot(slot));
        }

        @Override
        public long getAmountAsLong(int slot) {
            return storage.getStackInSlot(slot).getCount();
        }

        @Override
        public long getCapacityAsLong(int slot, ItemResource resource) {
            return isValid(slot, resource) ? storage.getSlotLimit(slot) : 0;
        }

        @Override
        public boolean isValid(int slot, ItemResource resource) {
            return !resource.isEmpty() && storage.isItemValid(slot, resource.toStack());
        }

        @Override
        public int insert(int slot, ItemResource resource, int amount, TransactionContext transaction) {
            // An empty resource or a non-positive amount moves nothing.
            if (resource.isEmpty() || amount <= 0) return 0;
            ItemStack offered = resource.toStack(amount);
            // Asked of the storage rather than assumed, because it may cap its
            // slots and report only the remainder back.
            int accepted = offered.getCount() - storage.insertItem(slot, offered, true).getCount();
            // The snapshot is taken before the real insert so an abort restores the slots. It is
            // taken only when something will move.
            if (accepted > 0) {
                updateSnapshots(transaction);
                // Inserts exactly the simulated amount: offering 64 with 16 reported back as the
                // remainder inserts 48.
                storage.insertItem(slot, resource.toStack(accepted), false);
            }
            return accepted;
        }

        @Override
        public int extract(int slot, ItemResource resource, int amount, TransactionContext transaction) {
            // The resource must match the slot's current contents, so asking for a different item
            // extracts 0.
            if (!extractable || resource.isEmpty() || amount <= 0
                    || !resource.matches(storage.getStackInSlot(slot))) {
                return 0;
            }
            // The simulation caps the request to what the slot actually holds.
            int removed = storage.extractItem(slot, amount, true).getCount();
            if (removed > 0) {
                updateSnapshots(transaction);
                storage.extractItem(slot, removed, false);
            }
            return removed;
        }

        @Override
        protected ItemStack[] createSnapshot() {
            ItemStack[] snapshot = new ItemStack[storage.getSlots()];
            // Copies are taken so later changes to the live stacks do not alter the snapshot.
            for (int slot = 0; slot < snapshot.length; slot++) snapshot[slot] = storage.getStackInSlot(slot).copy();
            return snapshot;
        }

        @Override
        protected void revertToSnapshot(ItemStack[] snapshot) {
            // Writes every slot back, using the slot count captured when the snapshot was taken.
            for (int slot = 0; slot < snapshot.length; slot++) storage.setStackInSlot(slot, snapshot[slot]);
        }
    }

    private static final class Processor extends SnapshotJournal<Integer> implements ResourceHandler<ItemResource> {
        private final Predicate<ItemStack> accepts;
        private final Consumer<ItemStack> process;
        private final List<ItemStack> pending = new ArrayList<>();

        Processor(Predicate<ItemStack> accepts, Consumer<ItemStack> process) {
            this.accepts = accepts;
            this.process = process;
        }

        @Override
        public int size() {
            return 1;
        }

        @Override
        public ItemResource getResource(int slot) {
            return ItemResource.EMPTY;
        }

        @Override
        public long getAmountAsLong(int slot) {
            return 0;
        }

        @Override
        public long getCapacityAsLong(int slot, ItemResource resource) {
            // Reports one maximum stack as capacity, but insert itself accepts any positive amount
            // of a valid resource.
            return isValid(slot, resource) ? resource.getMaxStackSize() : 0;
        }

        @Override
        public boolean isValid(int slot, ItemResource resource) {
            return !resource.isEmpty() && accepts.test(resource.toStack());
        }

        @Override
        public int insert(int slot, ItemResource resource, int amount, TransactionContext transaction) {
            if (amount <= 0 || !isValid(slot, resource)) return 0;
            // The journal records the pending count before the new stack is added, so a revert can
            // drop exactly this insert.
            updateSnapshots(transaction);
            pending.add(resource.toStack(amount));
            return amount;
        }

        @Override
        public int extract(int slot, ItemResource resource, int amount, TransactionContext transaction) {
            // Nothing is stored, so nothing can be extracted.
            return 0;
        }

        @Override
        protected Integer createSnapshot() {
            // Only the pending count is recorded. With 2 pending, an insert adds a third, and an
            // abort trims back to 2.
            return pending.size();
        }

        @Override
        protected void revertToSnapshot(Integer original) {
            while (pending.size() > original) pending.removeLast();
        }

        @Override
        protected void onRootCommit(Integer original) {
            // Items are processed only after the outermost transaction has
            // committed, so an abort never leaves a processed copy behind.
            List<ItemStack> accepted = new ArrayList<>(pending);
            // The pending list is emptied before the callbacks run, so it is empty while process
            // handles each stack.
            pending.clear();
            accepted.forEach(process);
        }
    }
}
