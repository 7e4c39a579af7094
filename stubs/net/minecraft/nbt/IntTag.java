// Stand-in for Minecraft 1.21.1's IntTag: only the members this project calls.
package net.minecraft.nbt;

/** An immutable int tag. */
public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    String suffix() {
        return "";
    }
}
