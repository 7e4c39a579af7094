// Stand-in for Minecraft 1.21.1's CompoundTag: only the members this project calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;

/**
 * A string-keyed map of tags. Typed getters return zero, "" or an empty tag when the key is missing or holds
 * another type; getCompound and getList hand out the stored (live) tag when there is one.
 */
public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here; the game's map is a HashMap, so its getAllKeys order is
     * unspecified.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /** Whether {@code key} holds a tag of type {@code type}; {@link Tag#TAG_ANY_NUMERIC} accepts any number. */
    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && (tag.getId() == type || type == TAG_ANY_NUMERIC && tag instanceof NumericTag);
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    @Nullable
    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag n ? n : IntTag.valueOf(0);
    }

    public byte getByte(String key) {
        return number(key).getAsByte();
    }

    public int getInt(String key) {
        return number(key).getAsInt();
    }

    public long getLong(String key) {
        return number(key).getAsLong();
    }

    public float getFloat(String key) {
        return number(key).getAsFloat();
    }

    public double getDouble(String key) {
        return number(key).getAsDouble();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0];
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list at {@code key} if its elements have type {@code type} (or it is empty), else a new empty list. */
    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
    }

    public void putByte(String key, byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, DoubleTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        putByte(key, (byte) (value ? 1 : 0));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    /** Stored as four ints, most significant first, as the game does. */
    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits();
        long l = id.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4;
    }

    /** @throws IllegalArgumentException when {@code key} holds no UUID (check {@link #hasUUID} first) */
    public UUID getUUID(String key) {
        if (!hasUUID(key)) {
            throw new IllegalArgumentException("No UUID at " + key);
        }
        int[] a = getIntArray(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** Copies {@code other}'s entries in, merging nested compounds key by key. */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) {
                mine.merge(c);
            } else {
                tags.put(e.getKey(), e.getValue().copy());
            }
        }
        return this;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // The game's SNBT output sorts the keys; this prints them in insertion order.
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            String k = e.getKey();
            b.append(b.length() > 1 ? "," : "").append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k))
                    .append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }
}
