// Stand-in for NeoForge's DeferredHolder: a named entry of a registry, resolved from that registry once filled.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final Identifier id;
    private Holder.Reference<R> bound;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        return new DeferredHolder<>(registryKey, id);
    }

    @SuppressWarnings("unchecked")
    private Holder.Reference<R> reference() {
        if (bound == null) {
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.getValue(registryKey.identifier());
            bound = registry == null ? null : registry.get(id).orElse(null);
            if (bound == null) {
                throw new NullPointerException("Trying to access unbound value: " + id + " of " + registryKey.identifier());
            }
        }
        return bound;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) reference().value();
    }

    @Override
    public R value() {
        return reference().value();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(ResourceKey.create(registryKey, id));
    }

    @Override
    public boolean is(TagKey<R> tag) {
        return reference().is(tag);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        return reference().tags();
    }

    public Identifier getId() {
        return id;
    }

    /**
     * Only another DeferredHolder with the same registry key and id counts as equal here.
     * NeoForge's compares against any reference Holder with the same resource key, so a plain
     * registry Holder.Reference for the entry can equal it there but never in this stub.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof DeferredHolder<?, ?> holder && holder.registryKey.equals(registryKey) && holder.id.equals(id);
    }

    @Override
    public int hashCode() {
        return registryKey.hashCode() * 31 + id.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + id + "}";
    }
}
