// Stand-in for Minecraft's Registry: id <-> value table with holders and tags.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** Adds an entry; an id can be taken only once. */
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    @Nullable T getValue(@Nullable Identifier id);

    @Nullable Identifier getKey(T value);

    Optional<Holder.Reference<T>> get(Identifier id);

    Set<Identifier> keySet();

    Stream<HolderSet.Named<T>> getTags();

    /** Adds values to a tag (as a data pack would). */
    void bindTag(TagKey<T> tag, Collection<? extends T> values);

    default @Nullable T getValue(@Nullable ResourceKey<T> key) {
        return key == null ? null : getValue(key.identifier());
    }

    default Optional<T> getOptional(@Nullable Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    default boolean containsKey(Identifier id) {
        return getValue(id) != null;
    }

    default boolean containsKey(ResourceKey<T> key) {
        return containsKey(key.identifier());
    }

    default Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return get(key.identifier());
    }

    /** The value's entry; an unregistered value gets an unbound reference (no key). */
    default Holder.Reference<T> wrapAsHolder(T value) {
        Identifier id = getKey(value);
        // An unregistered value gets a Reference with no key here, while the game's registry hands
        // back a direct holder for it.
        return id == null ? new Holder.Reference<>(this, null, value) : get(id).orElseThrow();
    }

    default Stream<T> stream() {
        return keySet().stream().map(this::getValue);
    }

    default Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        // A fresh snapshot is built on every call, so it does not follow later registrations,
        // unlike the live view the game's registry returns.
        Map<ResourceKey<T>, T> entries = new java.util.LinkedHashMap<>();
        keySet().forEach(id -> entries.put(ResourceKey.create(key(), id), getValue(id)));
        return entries.entrySet();
    }

    default int size() {
        return keySet().size();
    }

    default java.util.Iterator<T> iterator() {
        return stream().iterator();
    }

    /** Names the value by its id. */
    default Codec<T> byNameCodec() {
        return Identifier.CODEC.flatXmap(
                id -> getOptional(id).map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key() + ": " + id)),
                value -> Optional.ofNullable(getKey(value)).map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unregistered element in " + key() + ": " + value)));
    }

    default Codec<Holder<T>> holderByNameCodec() {
        return byNameCodec().xmap(this::wrapAsHolder, Holder::value);
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.register(ResourceKey.create(registry.key(), id), value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, Identifier.parse(id), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.register(ResourceKey.create(registry.key(), id), value);
    }
}
