// Stand-in for NeoForge's TransactionContext: the transaction a change is made in.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    /** 0 for the outermost transaction, one more per nesting level. */
    int depth();
}
