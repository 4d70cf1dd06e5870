// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by type, saved to and loaded from tags by codec.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.jetbrains.annotations.Nullable;

public class DimensionDataStorage {
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();
    private final Map<Identifier, SavedData> cache = new HashMap<>();
    /** Saved tags not yet read back by their type. */
    private final Map<Identifier, Tag> stored = new HashMap<>();

    /** The data of this type: loaded from what was saved, or fresh (and marked dirty). */
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T existing = get(type);
        if (existing != null) {
            return existing;
        }
        T created = type.constructor().get();
        set(type, created);
        return created;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> @Nullable T get(SavedDataType<T> type) {
        SavedData cached = cache.get(type.id());
        if (cached != null) {
            return (T) cached;
        }
        Tag tag = stored.remove(type.id());
        Optional<T> loaded = tag == null ? Optional.empty() : type.codec().parse(NbtOps.INSTANCE, tag).result();
        loaded.ifPresent(data -> {
            types.put(type.id(), type);
            cache.put(type.id(), data);
        });
        return loaded.orElse(null);
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        types.put(type.id(), type);
        cache.put(type.id(), data);
        data.setDirty();
    }

    /** Every entry encoded under its type id (plus saved tags never read back); entries are then clean. */
    public CompoundTag save() {
        CompoundTag out = new CompoundTag();
        stored.forEach((id, tag) -> out.put(id.toString(), tag));
        cache.forEach((id, data) -> encode(types.get(id), data).ifPresent(tag -> out.put(id.toString(), tag)));
        cache.values().forEach(data -> data.setDirty(false));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> Optional<Tag> encode(SavedDataType<T> type, SavedData data) {
        return type.codec().encodeStart(NbtOps.INSTANCE, (T) data).result();
    }

    /** Keeps saved tags (keyed by type id) to be decoded when their type is first asked for. */
    public void load(CompoundTag saved) {
        for (String key : saved.keySet()) {
            Identifier id = Identifier.tryParse(key);
            if (id != null && !cache.containsKey(id)) {
                stored.put(id, saved.get(key));
            }
        }
    }
}
