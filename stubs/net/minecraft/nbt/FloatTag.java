// Stand-in for Minecraft's FloatTag: an NBT float.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float value) {
        // Always allocates a new tag, whereas Minecraft returns its shared ZERO tag for 0.
        return new FloatTag(value);
    }

    public byte getId() {
        return TAG_FLOAT;
    }

    public FloatTag copy() {
        return this;
    }

    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
