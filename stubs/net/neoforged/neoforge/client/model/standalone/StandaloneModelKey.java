// Stand-in for NeoForge's StandaloneModelKey: identifies a standalone model of result type T; compared by identity.
package net.neoforged.neoforge.client.model.standalone;

import java.util.function.Supplier;

public final class StandaloneModelKey<T> {
    private final Supplier<String> debugName;

    public StandaloneModelKey(Supplier<String> debugName) {
        this.debugName = debugName;
    }

    @Override
    public String toString() {
        return "StandaloneModelKey[" + debugName.get() + "]";
    }
}
