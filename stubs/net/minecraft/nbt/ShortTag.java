// Stand-in for Minecraft 1.21.1's ShortTag: only the members this project calls.
package net.minecraft.nbt;

/** An immutable short tag. */
public final class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) {
        this.value = value;
    }

    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    @Override
    public byte getId() {
        return TAG_SHORT;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    String suffix() {
        return "s";
    }
}
