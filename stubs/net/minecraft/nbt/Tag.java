// Stand-in for Minecraft 1.21.1's Tag: only the members this project calls.
package net.minecraft.nbt;

/** A node of the NBT tree; the ids are the game's type numbers. */
public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    /** Matches any numeric tag in {@link CompoundTag#contains(String, int)}. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    /** A deep copy; immutable tags may return themselves. */
    Tag copy();

    String getAsString();
}
