// Stand-in for Minecraft 1.21.1's DoubleTag: only the members this project calls.
package net.minecraft.nbt;

/** An immutable double tag. */
public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    String suffix() {
        return "d";
    }
}
