// Stand-in for Minecraft's HolderSet: a set of holders, either listed directly or named by a tag.
package net.minecraft.core;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    default int size() {
        return (int) stream().count();
    }

    default boolean contains(Holder<T> holder) {
        return stream().anyMatch(member -> member.value() == holder.value());
    }

    default java.util.Iterator<Holder<T>> iterator() {
        return stream().iterator();
    }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        List<Holder<T>> list = List.of(holders);
        return list::stream;
    }

    /** A tag's members, read from the registry each time. */
    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final Supplier<List<Holder<T>>> members;

        public Named(TagKey<T> key, Supplier<List<Holder<T>>> members) {
            this.key = key;
            this.members = members;
        }

        public TagKey<T> key() {
            return key;
        }

        public Stream<Holder<T>> stream() {
            return members.get().stream();
        }
    }
}
