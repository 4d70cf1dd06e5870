// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    public Tag empty() {
        return EndTag.INSTANCE;
    }

    public Tag createNumeric(Number value) {
        // Minecraft's NbtOps turns any Number into a DoubleTag; this stub keeps each boxed type's
        // tag and stores whole doubles as int or long tags, e.g. 3.0 gives IntTag 3, 1e10 gives
        // LongTag 10000000000 since (int) 1e10 differs, and NaN stays a DoubleTag.
        if (value instanceof Byte b) return ByteTag.valueOf(b);
        if (value instanceof Short s) return ShortTag.valueOf(s);
        if (value instanceof Integer i) return IntTag.valueOf(i);
        if (value instanceof Long l) return LongTag.valueOf(l);
        if (value instanceof Float f) return FloatTag.valueOf(f);
        double d = value.doubleValue();
        if (d == Math.rint(d) && !Double.isInfinite(d)) {
            return d == (int) d ? IntTag.valueOf((int) d) : LongTag.valueOf(value.longValue());
        }
        return DoubleTag.valueOf(d);
    }

    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    public Tag createShort(short value) {
        return ShortTag.valueOf(value);
    }

    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    public Tag createList(Stream<Tag> values) {
        // Always builds a ListTag, whereas Minecraft's NbtOps builds a byte, int or long array tag
        // when every element is of that type.
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag compound = new CompoundTag();
        entries.forEach(compound::put);
        return compound;
    }

    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag numeric ? DataResult.success(numeric.box())
                : DataResult.error(() -> "Not a number: " + input);
    }

    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string ? DataResult.success(string.value())
                : DataResult.error(() -> "Not a string: " + input);
    }

    public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof ListTag list ? DataResult.success(list.stream())
                : DataResult.error(() -> "Not a list: " + input);
    }

    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag compound)) {
            return DataResult.error(() -> "Not a compound: " + input);
        }
        Map<String, Tag> map = new LinkedHashMap<>();
        compound.keySet().forEach(key -> map.put(key, compound.get(key)));
        return DataResult.success(map);
    }

    /** Rewrites a value of one ops form into another (maps, lists, strings, numbers). */
    public static <S, T> T convert(DynamicOps<S> from, DynamicOps<T> to, S input) {
        if (input instanceof Tag tag) {
            if (tag instanceof ByteTag b) return to.createByte(b.value());
            if (tag instanceof ShortTag s) return to.createShort(s.value());
            if (tag instanceof IntTag i) return to.createInt(i.value());
            if (tag instanceof LongTag l) return to.createLong(l.value());
            if (tag instanceof FloatTag f) return to.createFloat(f.value());
            if (tag instanceof DoubleTag d) return to.createDouble(d.value());
            if (tag instanceof EndTag) return to.empty();
        }
        var map = from.getMap(input);
        if (map.isSuccess()) {
            Map<String, T> out = new LinkedHashMap<>();
            map.getOrThrow().forEach((key, value) -> out.put(key, convert(from, to, value)));
            return to.createMap(out);
        }
        var list = from.getStream(input);
        if (list.isSuccess()) {
            return to.createList(list.getOrThrow().map(value -> convert(from, to, value)).toList().stream());
        }
        var string = from.getStringValue(input);
        if (string.isSuccess()) {
            return to.createString(string.getOrThrow());
        }
        var number = from.getNumberValue(input);
        return number.isSuccess() ? to.createNumeric(number.getOrThrow()) : to.empty();
    }
}
