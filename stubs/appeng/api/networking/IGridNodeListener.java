// Stand-in for AE2's IGridNodeListener: how a managed node tells its owner about changes.
package appeng.api.networking;

public interface IGridNodeListener<T> {
    /** The node's saved data (e.g. its owner) changed. */
    void onSaveChanges(T nodeOwner, IGridNode node);

    default void onStateChanged(T nodeOwner, IGridNode node, State state) {
    }

    default void onGridChanged(T nodeOwner, IGridNode node) {
    }

    enum State {
        POWER,
        CHANNEL
    }
}
