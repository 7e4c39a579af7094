// Stand-in for Minecraft 1.21.1's ByteTag: only the members this project calls.
package net.minecraft.nbt;

/** An immutable byte tag. */
public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    /**
     * Allocates anew; Minecraft reuses cached instances.
     */
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    String suffix() {
        return "b";
    }
}
