// Stand-in for NeoForge's Transaction: a nestable unit of changes; closing without commit rolls the journals back.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

public final class Transaction implements TransactionContext, AutoCloseable {
    private static final List<Transaction> OPEN = new ArrayList<>();

    private final @Nullable Transaction outer;
    private final int depth;
    private final Map<SnapshotJournal<?>, Object> snapshots = new LinkedHashMap<>();
    private boolean committed;
    private boolean closed;

    private Transaction(@Nullable Transaction outer) {
        this.outer = outer;
        this.depth = outer == null ? 0 : outer.depth + 1;
    }

    /** Opens a transaction nested in outer, or a root transaction when outer is null. */
    public static Transaction open(@Nullable TransactionContext outer) {
        Transaction current = OPEN.isEmpty() ? null : OPEN.getLast();
        if (outer != current) {
            throw new IllegalStateException("A transaction can only be opened inside the innermost open transaction");
        }
        Transaction transaction = new Transaction(current);
        OPEN.add(transaction);
        return transaction;
    }

    @Override
    public int depth() {
        return depth;
    }

    /** Records the journal's state before its first change in this transaction. */
    void record(SnapshotJournal<?> journal) {
        checkInnermost();
        if (!snapshots.containsKey(journal)) {
            snapshots.put(journal, journal.snapshot());
        }
    }

    public void commit() {
        committed = true;
        close();
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        checkInnermost();
        closed = true;
        OPEN.removeLast();
        if (!committed) {
            snapshots.forEach(SnapshotJournal::revert);
        } else if (outer != null) {
            // The outer transaction keeps its own older snapshot when it has one.
            snapshots.forEach(outer.snapshots::putIfAbsent);
        } else {
            snapshots.forEach(SnapshotJournal::rootCommitted);
        }
        snapshots.clear();
    }

    private void checkInnermost() {
        if (closed || OPEN.isEmpty() || OPEN.getLast() != this) {
            throw new IllegalStateException("Transaction is not the innermost open one");
        }
    }
}
