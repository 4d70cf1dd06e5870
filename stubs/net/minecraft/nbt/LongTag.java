// Stand-in for Minecraft's LongTag: an NBT long.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    public static LongTag valueOf(long value) {
        // Always allocates a new tag, whereas Minecraft reuses cached tags for values from -128 to
        // 1024.
        return new LongTag(value);
    }

    public byte getId() {
        return TAG_LONG;
    }

    public LongTag copy() {
        return this;
    }

    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
