// Stand-in for Minecraft 1.21.1's ListTag: only the members this project calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all share one type, fixed by the first element added. */
public class ListTag extends AbstractList<Tag> implements Tag {
    /**
     * set and remove fall back to AbstractList and throw here; the game's ListTag supports both.
     */
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    /** The id of the elements' type, or {@link Tag#TAG_END} while the list has never held any. */
    public byte getElementType() {
        return type;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag);
        list.add(index, tag);
    }

    private void check(Tag tag) {
        if (type != TAG_END && tag.getId() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        type = tag.getId();
    }

    /** The compound at {@code index}, or a fresh empty one when out of range or of another type. */
    public CompoundTag getCompound(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public double getDouble(int index) {
        return index >= 0 && index < size() && get(index) instanceof NumericTag n ? n.getAsDouble() : 0;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.add(tag.copy());
        }
        copy.type = type;
        return copy;
    }

    @Override
    public String getAsString() {
        return toString();
    }
}
