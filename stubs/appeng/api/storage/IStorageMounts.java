// Stand-in for AE2's IStorageMounts: where a storage provider mounts its storages into the grid.
package appeng.api.storage;

public interface IStorageMounts {
    default void mount(MEStorage storage) {
        mount(storage, 0);
    }

    /** Higher priorities are offered inserts first. */
    void mount(MEStorage storage, int priority);
}
