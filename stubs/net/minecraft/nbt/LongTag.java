// Stand-in for Minecraft 1.21.1's LongTag: only the members this project calls.
package net.minecraft.nbt;

/** An immutable long tag. */
public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    String suffix() {
        return "L";
    }
}
