// Stand-in for Minecraft's MappedRegistry: the plain in-memory Registry; a tag also takes the ids listed in the
// classpath's data/<ns>/tags/<registry>/<tag>.json when first used.
package net.minecraft.core;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new LinkedHashMap<>();
    private final Set<TagKey<T>> readTags = new HashSet<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.identifier())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey.identifier() + "' to registry " + key.identifier());
        }
        Holder.Reference<T> holder = new Holder.Reference<>(this, entryKey, value);
        byId.put(entryKey.identifier(), holder);
        // A value registered again under a new id is accepted and keeps its first id as key, and
        // the registry is never frozen; Minecraft rejects duplicate values and writes to a frozen
        // registry.
        byValue.putIfAbsent(value, holder);
        return holder;
    }

    public @Nullable T getValue(@Nullable Identifier id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        return holder == null ? null : holder.value();
    }

    public @Nullable Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        readTag(tag);
        return tags.containsKey(tag) ? Optional.of(named(tag)) : Optional.empty();
    }

    public Stream<HolderSet.Named<T>> getTags() {
        return List.copyOf(tags.keySet()).stream().map(this::named);
    }

    public synchronized void bindTag(TagKey<T> tag, Collection<? extends T> values) {
        readTag(tag);
        tags.computeIfAbsent(tag, k -> new LinkedHashSet<>()).addAll(values);
    }

    private synchronized void readTag(TagKey<T> tag) {
        if (!readTags.add(tag)) {
            return;
        }
        String file = "data/" + tag.location().getNamespace() + "/tags/" + key.identifier().getPath() + "/" + tag.location().getPath() + ".json";
        try (InputStream in = MappedRegistry.class.getClassLoader().getResourceAsStream(file)) {
            if (in != null) {
                Set<T> values = tags.computeIfAbsent(tag, k -> new LinkedHashSet<>());
                // Only plain id strings are taken, and ids not in the registry are skipped;
                // Minecraft's tag loader also expands '#' tag references and reports missing
                // required entries.
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("values")
                        .forEach(id -> getOptional(Identifier.parse(id.getAsString())).ifPresent(values::add));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private HolderSet.Named<T> named(TagKey<T> tag) {
        return new HolderSet.Named<>(tag, () -> {
            List<Holder<T>> members = new ArrayList<>();
            for (T value : tags.getOrDefault(tag, Set.of())) {
                members.add(wrapAsHolder(value));
            }
            return members;
        });
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
