// Stand-in for Minecraft's DoubleTag: an NBT double.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    public static DoubleTag valueOf(double value) {
        // Always allocates a new tag, whereas Minecraft returns its shared ZERO tag for 0.
        return new DoubleTag(value);
    }

    public byte getId() {
        return TAG_DOUBLE;
    }

    public DoubleTag copy() {
        return this;
    }

    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
