// Stand-in for NeoForge's SnapshotJournal: state that takes a snapshot before its first change per transaction and is restored on rollback.
package net.neoforged.neoforge.transfer.transaction;

public abstract class SnapshotJournal<T> {
    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    /** Called after the outermost transaction committed, with the state from before it. */
    protected void onRootCommit(T originalState) {
    }

    public void updateSnapshots(TransactionContext transaction) {
        ((Transaction) transaction).record(this);
    }

    Object snapshot() {
        return createSnapshot();
    }

    @SuppressWarnings("unchecked")
    void revert(Object snapshot) {
        revertToSnapshot((T) snapshot);
    }

    @SuppressWarnings("unchecked")
    void rootCommitted(Object snapshot) {
        onRootCommit((T) snapshot);
    }
}
