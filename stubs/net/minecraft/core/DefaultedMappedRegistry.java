// Stand-in for Minecraft's DefaultedMappedRegistry: a registry that answers an unknown id with its default entry (air for blocks and items).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.jetbrains.annotations.Nullable;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> {
    private final Identifier defaultId;

    public DefaultedMappedRegistry(String defaultId, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultId = Identifier.withDefaultNamespace(defaultId);
    }

    @Override
    public T getValue(@Nullable Identifier id) {
        T value = super.getValue(id);
        return value != null ? value : super.getValue(defaultId);
    }

    /** Unknown ids stay unknown here. */
    @Override
    public Optional<T> getOptional(@Nullable Identifier id) {
        return Optional.ofNullable(super.getValue(id));
    }

    @Override
    public boolean containsKey(Identifier id) {
        return super.getValue(id) != null;
    }
}
