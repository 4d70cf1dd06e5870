// Stand-in for Minecraft's NumericTag: an NBT number.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();
}
