// Stand-in for Minecraft's RegistryAccess: every registry, looked up by its key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey);

    @Override
    default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return this.<T>lookup(registryKey).orElseThrow(() -> new IllegalStateException("Missing registry " + registryKey));
    }

    @SuppressWarnings("unchecked")
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        // This returns a plain RegistryAccess, where the game's method returns its frozen kind.
        return new RegistryAccess() {
            public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
                return Optional.ofNullable((Registry<T>) registries.getValue(registryKey.identifier()));
            }
        };
    }
}
