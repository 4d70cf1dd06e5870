// Stand-in for Minecraft's DataComponentMap: an immutable set of data components.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

/**
 * This is a final class here, whereas the game's DataComponentMap is an interface that other
 * component maps also implement.
 */
public final class DataComponentMap implements DataComponentGetter, Iterable<TypedDataComponent<?>> {
    public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());

    private final Map<DataComponentType<?>, Object> components;

    private DataComponentMap(Map<DataComponentType<?>, Object> components) {
        this.components = components;
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable TypedDataComponent<T> getTyped(DataComponentType<T> type) {
        Object value = components.get(type);
        return value == null ? null : new TypedDataComponent<>(type, (T) value);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public Set<DataComponentType<?>> keySet() {
        return Collections.unmodifiableSet(components.keySet());
    }

    public int size() {
        return components.size();
    }

    public boolean isEmpty() {
        return components.isEmpty();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Iterator<TypedDataComponent<?>> iterator() {
        return components.entrySet().stream()
                .<TypedDataComponent<?>>map(entry -> new TypedDataComponent(entry.getKey(), entry.getValue())).iterator();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataComponentMap map && map.components.equals(components);
    }

    @Override
    public int hashCode() {
        return components.hashCode();
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            if (value == null) {
                components.remove(type);
            } else {
                components.put(type, value);
            }
            return this;
        }

        public Builder addAll(DataComponentMap map) {
            components.putAll(map.components);
            return this;
        }

        public DataComponentMap build() {
            return new DataComponentMap(new LinkedHashMap<>(components));
        }
    }
}
