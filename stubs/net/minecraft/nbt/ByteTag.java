// Stand-in for Minecraft's ByteTag: an NBT byte.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    public static ByteTag valueOf(byte value) {
        // Always allocates a new tag, whereas Minecraft hands out a cached tag for each of the 256
        // byte values.
        return new ByteTag(value);
    }

    public byte getId() {
        return TAG_BYTE;
    }

    public ByteTag copy() {
        return this;
    }

    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
