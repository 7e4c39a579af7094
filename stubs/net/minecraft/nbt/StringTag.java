// Stand-in for Minecraft 1.21.1's StringTag: only the members this project calls.
package net.minecraft.nbt;

/** An immutable string tag. */
public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }

    static String quote(String s) {
        // Always double-quotes; the game picks single quotes when the text holds a double quote.
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
