// Stand-in for Minecraft's ByteBufCodecs: stream codecs for primitives, NBT, collections and registry entries.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;
import net.minecraft.core.Registry;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);
    /**
     * Its wire form differs from Minecraft's network NBT. Here lists and compounds start with a
     * VarInt count and give every element its own type byte. Minecraft gives a list one element
     * type and an int length and ends a compound with an end tag.
     */
    public static final StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of((buffer, tag) -> {
        buffer.writeByte(tag.getId());
        writeTag(buffer, tag);
    }, buffer -> readTag(buffer, buffer.readByte()));
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(tag -> {
        if (tag instanceof CompoundTag compound) {
            return compound;
        }
        throw new IllegalStateException("Not a compound tag: " + tag);
    }, compound -> compound);

    private ByteBufCodecs() {
    }

    private static void writeTag(ByteBuf buffer, Tag tag) {
        switch (tag) {
            case ByteTag t -> buffer.writeByte(t.value());
            case ShortTag t -> buffer.writeShort(t.value());
            case IntTag t -> buffer.writeInt(t.value());
            case LongTag t -> buffer.writeLong(t.value());
            case FloatTag t -> buffer.writeFloat(t.value());
            case DoubleTag t -> buffer.writeDouble(t.value());
            case StringTag t -> FriendlyByteBuf.writeUtf(buffer, t.value());
            case ListTag list -> {
                FriendlyByteBuf.writeVarInt(buffer, list.size());
                list.forEach(element -> TAG.encode(buffer, element));
            }
            case CompoundTag compound -> {
                FriendlyByteBuf.writeVarInt(buffer, compound.size());
                for (String key : compound.keySet()) {
                    FriendlyByteBuf.writeUtf(buffer, key);
                    TAG.encode(buffer, compound.get(key));
                }
            }
            // Array tags and any other unlisted kind write no payload here, while Minecraft writes
            // byte, int and long arrays.
            default -> {
            }
        }
    }

    private static Tag readTag(ByteBuf buffer, byte id) {
        return switch (id) {
            case Tag.TAG_BYTE -> ByteTag.valueOf(buffer.readByte());
            case Tag.TAG_SHORT -> ShortTag.valueOf(buffer.readShort());
            case Tag.TAG_INT -> IntTag.valueOf(buffer.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(buffer.readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(buffer.readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(buffer.readDouble());
            case Tag.TAG_STRING -> StringTag.valueOf(FriendlyByteBuf.readUtf(buffer));
            case Tag.TAG_LIST -> {
                ListTag list = new ListTag();
                for (int i = FriendlyByteBuf.readVarInt(buffer); i > 0; i--) {
                    list.add(TAG.decode(buffer));
                }
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (int i = FriendlyByteBuf.readVarInt(buffer); i > 0; i--) {
                    String key = FriendlyByteBuf.readUtf(buffer);
                    compound.put(key, TAG.decode(buffer));
                }
                yield compound;
            }
            // Unknown ids yield an end tag here, while Minecraft fails on them.
            default -> EndTag.INSTANCE;
        };
    }

    /** Sends the value in its NBT form. */
    public static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return TAG.map(tag -> codec.parse(NbtOps.INSTANCE, tag).getOrThrow(),
                value -> codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow());
    }

    /**
     * Uses plain NbtOps through a cast, while Minecraft's version builds registry-aware ops from
     * the buffer's registry access.
     */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return fromCodec(codec).cast();
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of((buffer, values) -> {
            FriendlyByteBuf.writeVarInt(buffer, values.size());
            values.forEach(value -> codec.encode(buffer, value));
        }, buffer -> {
            int size = FriendlyByteBuf.readVarInt(buffer);
            List<V> values = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                values.add(codec.decode(buffer));
            }
            return values;
        });
    }

    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buffer, value) -> {
            buffer.writeBoolean(value.isPresent());
            value.ifPresent(present -> codec.encode(buffer, present));
        }, buffer -> buffer.readBoolean() ? Optional.of(codec.decode(buffer)) : Optional.empty());
    }

    public static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
            StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return StreamCodec.of((buffer, map) -> {
            FriendlyByteBuf.writeVarInt(buffer, map.size());
            map.forEach((key, value) -> {
                keyCodec.encode(buffer, key);
                valueCodec.encode(buffer, value);
            });
        }, buffer -> {
            int size = FriendlyByteBuf.readVarInt(buffer);
            M map = factory.apply(size);
            for (int i = 0; i < size; i++) {
                K key = keyCodec.decode(buffer);
                map.put(key, valueCodec.decode(buffer));
            }
            return map;
        });
    }

    public static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return VAR_INT.map(byId::apply, toId::applyAsInt);
    }

    /** An entry of the named registry, sent by its id. */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> registryKey) {
        // Sends the entry's identifier, while Minecraft sends its numeric registry id as a VarInt.
        return StreamCodec.of((buffer, value) -> {
            Registry<T> registry = buffer.registryAccess().lookupOrThrow(registryKey);
            Identifier id = registry.getKey(value);
            if (id == null) {
                throw new IllegalStateException("Unregistered entry of " + registryKey.identifier() + ": " + value);
            }
            Identifier.STREAM_CODEC.encode(buffer, id);
        }, buffer -> {
            Identifier id = Identifier.STREAM_CODEC.decode(buffer);
            T value = buffer.registryAccess().lookupOrThrow(registryKey).getValue(id);
            if (value == null) {
                throw new IllegalStateException("Unknown entry of " + registryKey.identifier() + ": " + id);
            }
            return value;
        });
    }
}
