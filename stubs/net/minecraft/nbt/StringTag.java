// Stand-in for Minecraft's StringTag: an NBT string.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    public byte getId() {
        return TAG_STRING;
    }

    public StringTag copy() {
        return this;
    }

    @Override
    public String toString() {
        // Always uses double quotes, whereas Minecraft may use single quotes when the text holds a
        // double quote.
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
