// Stand-in for NeoForge's ItemStacksResourceHandler: a list of item stacks exposed as a transactional resource handler.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class ItemStacksResourceHandler extends SnapshotJournal<NonNullList<ItemStack>> implements ResourceHandler<ItemResource> {
    protected NonNullList<ItemStack> stacks;

    public ItemStacksResourceHandler(int size) {
        this.stacks = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override
    public int size() {
        return stacks.size();
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(stacks.get(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return stacks.get(index).getCount();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        return resource.isEmpty() ? 64 : resource.getMaxStackSize();
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return true;
    }

    /** Replaces the slot's contents outside any transaction. */
    public void set(int index, ItemResource resource, int amount) {
        stacks.set(index, resource.toStack(amount));
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        ItemStack current = stacks.get(index);
        // An empty resource or a negative amount just gives 0 here. NeoForge's handler rejects
        // both with an IllegalArgumentException before doing anything else.
        if (resource.isEmpty() || amount <= 0 || !isValid(index, resource)
                || !current.isEmpty() && !resource.matches(current)) {
            return 0;
        }
        int accepted = (int) Math.min(amount, getCapacityAsLong(index, resource) - current.getCount());
        if (accepted <= 0) {
            return 0;
        }
        updateSnapshots(transaction);
        stacks.set(index, resource.toStack(current.getCount() + accepted));
        return accepted;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        ItemStack current = stacks.get(index);
        if (resource.isEmpty() || amount <= 0 || current.isEmpty() || !resource.matches(current)) {
            return 0;
        }
        int removed = Math.min(amount, current.getCount());
        updateSnapshots(transaction);
        stacks.set(index, resource.toStack(current.getCount() - removed));
        return removed;
    }

    @Override
    protected NonNullList<ItemStack> createSnapshot() {
        NonNullList<ItemStack> copy = NonNullList.withSize(stacks.size(), ItemStack.EMPTY);
        for (int i = 0; i < stacks.size(); i++) {
            copy.set(i, stacks.get(i).copy());
        }
        return copy;
    }

    @Override
    protected void revertToSnapshot(NonNullList<ItemStack> snapshot) {
        stacks = snapshot;
    }
}
