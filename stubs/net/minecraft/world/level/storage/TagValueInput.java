// Stand-in for Minecraft's TagValueInput: a ValueInput reading a CompoundTag through codecs and NbtOps.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/**
 * Decodes with plain NbtOps and uses the registries only in lookup(), unlike Minecraft's
 * TagValueInput, whose codecs run with registry-aware ops built from that provider, so
 * registry-backed values are not resolved here.
 */
public class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final HolderLookup.Provider registries;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag input) {
        this.reporter = reporter;
        this.registries = registries;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag input) {
        return new TagValueInput(reporter, registries, input);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        return tag == null ? Optional.empty() : decode(codec, tag, key);
    }

    @Override
    public <T> Optional<T> read(MapCodec<T> codec) {
        Map<String, Tag> fields = new HashMap<>();
        input.keySet().forEach(key -> fields.put(key, input.get(key)));
        DataResult<T> result = codec.decode(NbtOps.INSTANCE, fields);
        result.error().ifPresent(error -> reporter.report(() -> "Failed to read fields: " + error.message()));
        return result.result();
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return input.getCompound(key).map(this::wrap);
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return wrap(input.getCompoundOrEmpty(key));
    }

    @Override
    public Optional<ValueInputList> childrenList(String key) {
        return input.getList(key).map(list -> {
            List<ValueInput> children = new ArrayList<>();
            for (Tag tag : list) {
                if (tag instanceof CompoundTag compound) {
                    children.add(wrap(compound));
                }
            }
            return new Children(children);
        });
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        return childrenList(key).orElseGet(() -> new Children(List.of()));
    }

    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        return input.getList(key).map(list -> {
            List<T> values = new ArrayList<>();
            for (Tag tag : list) {
                decode(codec, tag, key).ifPresent(values::add);
            }
            return new Typed<>(values);
        });
    }

    @Override
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        return list(key, codec).orElseGet(() -> new Typed<>(List.of()));
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return input.getBooleanOr(key, fallback);
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return input.getInt(key);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return input.getIntOr(key, fallback);
    }

    @Override
    public Optional<Long> getLong(String key) {
        return input.getLong(key);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return input.getLongOr(key, fallback);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return input.getFloatOr(key, fallback);
    }

    @Override
    public double getDoubleOr(String key, double fallback) {
        return input.getDoubleOr(key, fallback);
    }

    @Override
    public Optional<String> getString(String key) {
        return input.getString(key);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return input.getStringOr(key, fallback);
    }

    @Override
    public HolderLookup.Provider lookup() {
        return registries;
    }

    /**
     * Children share this reporter unchanged, unlike Minecraft's TagValueInput, which scopes a
     * child's reporter to its key so that problems name their path.
     */
    private ValueInput wrap(CompoundTag tag) {
        return new TagValueInput(reporter, registries, tag);
    }

    private <T> Optional<T> decode(Codec<T> codec, Tag tag, String key) {
        DataResult<T> result = codec.parse(NbtOps.INSTANCE, tag);
        result.error().ifPresent(error -> reporter.report(() -> "Failed to read '" + key + "': " + error.message()));
        return result.result();
    }

    private static class Listed<T> implements Iterable<T> {
        private final List<T> items;

        Listed(List<T> items) {
            this.items = items;
        }

        @Override
        public Iterator<T> iterator() {
            return items.iterator();
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }

        public Stream<T> stream() {
            return items.stream();
        }
    }

    private static final class Children extends Listed<ValueInput> implements ValueInputList {
        Children(List<ValueInput> items) {
            super(items);
        }
    }

    private static final class Typed<T> extends Listed<T> implements TypedInputList<T> {
        Typed(List<T> items) {
            super(items);
        }
    }
}
