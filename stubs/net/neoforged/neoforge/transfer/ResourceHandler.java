// Stand-in for NeoForge's ResourceHandler: slotted storage of resources, changed only inside a transaction.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ResourceHandler<T> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    long getCapacityAsLong(int index, T resource);

    boolean isValid(int index, T resource);

    /** Inserts up to amount of resource into the slot; returns how much was accepted. */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /** Extracts up to amount of resource from the slot; returns how much was removed. */
    int extract(int index, T resource, int amount, TransactionContext transaction);
}
