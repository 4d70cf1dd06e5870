// Stand-in for Minecraft's ListTag: an ordered list of NBT values.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> values = new ArrayList<>();

    public byte getId() {
        return TAG_LIST;
    }

    public ListTag copy() {
        ListTag copy = new ListTag();
        values.forEach(value -> copy.values.add(value.copy()));
        return copy;
    }

    @Override
    public Tag get(int index) {
        return values.get(index);
    }

    @Override
    public Tag set(int index, Tag value) {
        return values.set(index, value);
    }

    @Override
    public void add(int index, Tag value) {
        values.add(index, value);
    }

    @Override
    public Tag remove(int index) {
        return values.remove(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    public Optional<CompoundTag> getCompound(int index) {
        // A negative index throws IndexOutOfBoundsException in this stub, unlike Minecraft's
        // ListTag, which gives an empty Optional for any index out of range.
        return index < size() && get(index) instanceof CompoundTag compound ? Optional.of(compound) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return getCompound(index).orElseGet(CompoundTag::new);
    }
}
