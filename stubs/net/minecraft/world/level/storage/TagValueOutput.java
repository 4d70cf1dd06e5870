// Stand-in for Minecraft's TagValueOutput: a ValueOutput writing into a CompoundTag through codecs and NbtOps.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;
import org.jetbrains.annotations.Nullable;

public class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final CompoundTag output;

    private TagValueOutput(ProblemReporter reporter, CompoundTag output) {
        this.reporter = reporter;
        this.output = output;
    }

    /**
     * The registries are ignored and values are encoded with plain NbtOps, unlike Minecraft's
     * createWithContext, which encodes through registry-aware ops from that provider.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        return new TagValueOutput(reporter, new CompoundTag());
    }

    public static TagValueOutput createWithoutContext(ProblemReporter reporter) {
        return new TagValueOutput(reporter, new CompoundTag());
    }

    public CompoundTag buildResult() {
        return output;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        output.putBoolean(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        output.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        output.putLong(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        output.putFloat(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        output.putDouble(key, value);
    }

    @Override
    public void putString(String key, String value) {
        output.putString(key, value);
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        encode(codec, value, key).ifPresent(tag -> output.put(key, tag));
    }

    @Override
    public <T> void store(MapCodec<T> codec, T value) {
        DataResult<Map<String, Tag>> result = codec.encode(value, NbtOps.INSTANCE, new LinkedHashMap<>());
        result.error().ifPresent(error -> reporter.report(() -> "Failed to save fields: " + error.message()));
        result.result().ifPresent(fields -> fields.forEach(output::put));
    }

    @Override
    public <T> void storeNullable(String key, Codec<T> codec, @Nullable T value) {
        if (value != null) {
            store(key, codec, value);
        }
    }

    @Override
    public void discard(String key) {
        output.remove(key);
    }

    /**
     * The child reuses this reporter as it is, unlike Minecraft's TagValueOutput, which scopes a
     * child's reporter to its key.
     */
    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        output.put(key, child);
        return new TagValueOutput(reporter, child);
    }

    @Override
    public ValueOutputList childrenList(String key) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new ValueOutputList() {
            @Override
            public ValueOutput addChild() {
                CompoundTag child = new CompoundTag();
                list.add(child);
                return new TagValueOutput(reporter, child);
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new TypedOutputList<>() {
            @Override
            public void add(T value) {
                encode(codec, value, key).ifPresent(list::add);
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public boolean isEmpty() {
        return output.isEmpty();
    }

    private <T> Optional<Tag> encode(Codec<T> codec, T value, String key) {
        DataResult<Tag> result = codec.encodeStart(NbtOps.INSTANCE, value);
        result.error().ifPresent(error -> reporter.report(() -> "Failed to save '" + key + "': " + error.message()));
        return result.result();
    }
}
