// Stand-in for Minecraft's Holder: a reference to a value, with its registry key and tags when registered.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    boolean is(TagKey<T> tag);

    Stream<TagKey<T>> tags();

    default boolean is(Identifier id) {
        return unwrapKey().map(key -> key.identifier().equals(id)).orElse(false);
    }

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(own -> own == key).orElse(false);
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }

        public boolean is(TagKey<T> tag) {
            return false;
        }

        public Stream<TagKey<T>> tags() {
            return Stream.empty();
        }
    }

    /** A registry entry: knows its key, and asks its registry for tags. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final @Nullable ResourceKey<T> key;
        private final T value;

        public Reference(Registry<T> owner, @Nullable ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            if (key == null) {
                throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry " + owner);
            }
            return key;
        }

        public T value() {
            return value;
        }

        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.ofNullable(key);
        }

        public boolean is(TagKey<T> tag) {
            // Asks the registry on every call and never fails; Minecraft's Reference checks a tag
            // set bound to it and throws while tags are unbound.
            return owner.get(tag).map(set -> set.contains(this)).orElse(false);
        }

        public Stream<TagKey<T>> tags() {
            return owner.getTags().filter(set -> set.contains(this)).map(HolderSet.Named::key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
